package tools.event;

/**
 * A source of canvas events that can tell whether it is in a state to be relied on.
 */
public interface EventSource {

    /**
     * Canvas answers with isShowing and inherits isValid from Component, where it means laid out.
     */
    boolean isReady();

    boolean isValid();
}
