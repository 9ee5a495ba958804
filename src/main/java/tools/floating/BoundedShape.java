package tools.floating;

import java.awt.geom.Rectangle2D;

import graph.Node;

/**
 * The geometry of a node: a rectangle in world coordinates.
 */
public class BoundedShape {
    /**
     * A new shape is 30 by 30 with its corner at the origin; nothing here changes the size.
     */
    BoundedShape(Node node) {
        m_node = node;
    }

    /** The node this shape belongs to. */
    public Node getNode() {
        return m_node;
    }

    /** World x of the top left corner. */
    public double getX() {
        return m_x;
    }

    /** World y of the top left corner. */
    public double getY() {
        return m_y;
    }

    public double getWidth() {
        return m_width;
    }

    public double getHeight() {
        return m_height;
    }

    public double getCenterX() {
        return m_x + m_width / 2;
    }

    public double getCenterY() {
        return m_y + m_height / 2;
    }

    /** Moves the shape so that its centre is at (x, y). */
    public void setCenter(double x, double y) {
        // Example: width 30 and setCenter(100, 50) put the corner at (85, 35).
        m_x = x - m_width / 2;
        m_y = y - m_height / 2;
    }

    public void moveBy(double dx, double dy) {
        m_x += dx;
        m_y += dy;
    }

    /**
     * This view draws a single layer, so the layer is not kept.
     */
    public void setLayer(byte layer, boolean withEdges) {
    }

    /**
     * Unions the shape's world bounds into r; a rectangle with a negative width or height counts
     * as empty.
     */
    public void calcUnionRect(Rectangle2D r) {
        // An empty r is replaced rather than added to, since add would also take in r's own
        // position.
        if (r.getWidth() < 0 || r.getHeight() < 0) r.setRect(m_x, m_y, m_width, m_height);
        else r.add(new Rectangle2D.Double(m_x, m_y, m_width, m_height));
    }

    private final Node m_node;
    private double m_x;
    private double m_y;
    private double m_width = 30;
    private double m_height = 30;
}
