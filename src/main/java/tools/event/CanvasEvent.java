package tools.event;

import java.util.EventObject;

/**
 * An event fired by a canvas. Type 0: the graph asked its views to update. Type 3: the zoom
 * changed. Type 4: the view centre changed.
 */
public class CanvasEvent extends EventObject {

    /**
     * The type is not checked; values other than 0, 3 and 4 are kept as given.
     */
    public CanvasEvent(Object source, int type) {
        super(source);
        m_type = type;
    }

    public int getType() {
        return m_type;
    }

    private final int m_type;
}
