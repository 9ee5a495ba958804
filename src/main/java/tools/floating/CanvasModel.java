package tools.floating;

/**
 * The model behind a canvas, as returned by {@link Canvas#getModel()}. It can be locked, for
 * example by a DirtyRegionTracker for the length of a repaint.
 */
public class CanvasModel {

    public boolean isLocked() {
        return m_locked;
    }

    /**
     * Only a flag: Canvas never reads it, and lockView is separate from it.
     */
    public void setLocked(boolean locked) {
        m_locked = locked;
    }

    private boolean m_locked;
}
