package tools.floating;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Paints an arrow head in the current colour of the Graphics2D.
 */
public class ArrowStyle {

    /** A filled head 10 units long and 8 units wide. */
    public static final ArrowStyle DEFAULT = new ArrowStyle(10., 4.);

    /**
     * halfWidth is half the base, so DEFAULT's 4 gives the 8 unit wide head.
     */
    private ArrowStyle(double length, double halfWidth) {
        m_length = length;
        m_halfWidth = halfWidth;
    }

    /**
     * Paints the head with its tip at (x,y), pointing along the unit vector (dx,dy). A zero
     * direction paints nothing.
     */
    public void paintArrow(Graphics2D g, double x, double y, double dx, double dy) {
        if (dx == 0. && dy == 0.) return;
        // The base centre lies length units back from the tip and (-dy, dx) is perpendicular to
        // the direction. A direction that is not unit length scales the head with it.
        final double bx = x - dx * m_length;
        final double by = y - dy * m_length;
        final GeneralPath head = new GeneralPath();
        head.moveTo(x, y);
        head.lineTo(bx - dy * m_halfWidth, by + dx * m_halfWidth);
        head.lineTo(bx + dy * m_halfWidth, by - dx * m_halfWidth);
        head.closePath();
        g.fill(head);
    }

    private final double m_length;
    private final double m_halfWidth;
}
