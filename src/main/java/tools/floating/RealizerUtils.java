package tools.floating;

import java.awt.geom.Point2D;

/**
 * Moves parts of an orthogonally routed edge so that every segment stays horizontal or vertical.
 */
public class RealizerUtils {
    /**
     * Moves bend index (in bendCursor order) to (x, y). A neighbouring bend follows along the
     * axis of their common segment; next to a port, where nothing can follow, a corner bend is
     * inserted if the segment would turn diagonal.
     */
    public static void setBendLocation(BoundsProvider r, int index, double x, double y) {
        // b keeps its old place until the end; follow and addCorner compare neighbours against it.
        final BendHandle b = r.getBend(index);
        final int last = r.bendCount() - 1;
        // A neighbour on b's old horizontal follows in y, one on its old vertical follows in x; a
        // neighbour aligned on neither axis stays put.
        if (index > 0) follow(r.getBend(index - 1), b, x, y);
        else addCorner(r, b, port(r, false), x, y, 1);
        if (index < last) follow(r.getBend(index + 1), b, x, y);
        else addCorner(r, b, port(r, true), x, y, 0);
        // Last on purpose: moving b first would make every neighbour compare against the new
        // place.
        b.setLocation(x, y);
    }

    /**
     * Makes the edge orthogonal again after the node at one end moved: at the target end when
     * atTarget is true, else at the source end. The bend next to that port moves along the
     * segment that continues from it; an edge without bends gets two bends that form a step.
     * The view is the one showing the edge.
     */
    public static void refreshEdge(Canvas view, BoundsProvider r, boolean atTarget) {
        // This is the port that moved; the other end is only read when there are no bends or just
        // one.
        final Point2D.Double p = port(r, atTarget);
        if (r.bendCount() == 0) {
            final Point2D.Double s = port(r, false);
            final Point2D.Double t = port(r, true);
            // Ports already on one line need no bends. Example: s (0, 0), t (40, 20) gives bends
            // (20, 0) and (20, 20).
            if (s.x != t.x && s.y != t.y) {
                r.addBend((s.x + t.x) / 2, s.y);
                r.addBend((s.x + t.x) / 2, t.y);
            }
            return;
        }
        final int last = r.bendCount() - 1;
        final BendHandle b = r.getBend(atTarget ? last : 0);
        // Still level with the port on one axis, so the first segment is already horizontal or
        // vertical.
        if (b.getX() == p.x || b.getY() == p.y) return;
        // c is the point after b, seen from the moved port
        final Point2D.Double c;
        // With a single bend, the point beyond it is the far port.
        if (last == 0) c = port(r, !atTarget);
        else {
            final BendHandle n = r.getBend(atTarget ? last - 1 : 1);
            c = new Point2D.Double(n.getX(), n.getY());
        }
        // b slides along its segment to c until it lines up with p; if b and c are aligned on
        // neither axis, b stays.
        if (b.getY() == c.y) b.setX(p.x);
        else if (b.getX() == c.x) b.setY(p.y);
    }

    /** n shares an axis with b: it follows b's move to (x, y) on the other axis. */
    private static void follow(BendHandle n, BendHandle b, double x, double y) {
        if (n.getY() == b.getY()) n.setY(y);
        else if (n.getX() == b.getX()) n.setX(x);
    }

    /** Inserts a corner between port p and b's new place (x, y) when they are not aligned. */
    private static void addCorner(BoundsProvider r, BendHandle b, Point2D.Double p, double x, double y, int where) {
        // Already level with the port on one axis: no corner needed.
        if (p.x == x || p.y == y) return;
        // Port and old b shared x, so the corner keeps the vertical leg from the port and turns
        // horizontal to (x, y).
        if (p.x == b.getX()) r.addBend(p.x, y, b, where);
        else r.addBend(x, p.y, b, where);
    }

    /**
     * The location the end's locator gives for the end's shape, for the target end when target is
     * true.
     */
    static Point2D.Double port(BoundsProvider r, boolean target) {
        final BoundedShape s = target ? r.getTargetShape() : r.getSourceShape();
        final PortLocator l = target ? r.getTargetLocator() : r.getSourceLocator();
        return new Point2D.Double(l.locateX(s), l.locateY(s));
    }
}
