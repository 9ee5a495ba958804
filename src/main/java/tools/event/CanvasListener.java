package tools.event;

/**
 * Receives the events a canvas fires.
 *
 * @see CanvasEvent
 */
public interface CanvasListener {

    /**
     * Canvas calls this on the thread that changed it, in the order listeners were added.
     */
    void handleEvent(CanvasEvent event);
}
