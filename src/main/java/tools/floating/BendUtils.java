package tools.floating;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Bend helpers for edges.
 */
public class BendUtils {
    /**
     * Removes the redundant bends of the edge: a bend is removed when it lies on the line through
     * the point before it (the source port or the last bend kept) and the point after it, which
     * includes a bend coinciding with either and a bend where the route doubles back.
     */
    public static void clearBends(BoundsProvider r) {
        // The bends are copied first because removeBend changes the list the cursor walks.
        final List<BendHandle> bends = new ArrayList<>();
        for (EdgeBendIterator it = r.bendCursor(); it.ok(); it.next()) bends.add(it.current());
        // t serves as the point after the last bend; p starts before the first and then follows
        // the last bend kept.
        final Point2D.Double t = RealizerUtils.port(r, true);
        final Point2D.Double p = RealizerUtils.port(r, false);
        for (int i = 0; i < bends.size(); i++) {
            final BendHandle b = bends.get(i);
            final double nx = i + 1 < bends.size() ? bends.get(i + 1).getX() : t.x;
            final double ny = i + 1 < bends.size() ? bends.get(i + 1).getY() : t.y;
            // Cross product test with exact equality, so a bend off the line by any rounding is
            // kept. Example: p (0,0), b (5,0), next (10,0) gives 5*0 == 0*10, and b goes.
            if ((b.getX() - p.x) * (ny - p.y) == (b.getY() - p.y) * (nx - p.x)) r.removeBend(b);
            else p.setLocation(b.getX(), b.getY());
        }
    }
}
