/*
 * A mutable world position and a selection flag for one bend of an edge, created only inside this
 * package, as BoundsProvider.addBend does. The setters only change fields, so callers must ask the
 * canvas to repaint.
 */
package tools.floating;

import graph.Edge;

/**
 * A bend point of an edge, in world coordinates.
 */
public class BendHandle {
    BendHandle(Edge edge, double x, double y) {
        m_edge = edge;
        m_x = x;
        m_y = y;
    }

    /** The edge this bend belongs to. */
    public Edge getEdge() {
        return m_edge;
    }

    public double getX() {
        return m_x;
    }

    public double getY() {
        return m_y;
    }

    public void setX(double x) {
        m_x = x;
    }

    public void setY(double y) {
        m_y = y;
    }

    public void setLocation(double x, double y) {
        m_x = x;
        m_y = y;
    }

    /**
     * Shifts by the offset, so (5, 3) moved by (2, -1) becomes (7, 2).
     */
    public void moveBy(double dx, double dy) {
        m_x += dx;
        m_y += dy;
    }

    public boolean isSelected() {
        return m_selected;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    private final Edge m_edge;
    private double m_x;
    private double m_y;
    /**
     * Starts false.
     */
    private boolean m_selected;
}
