package tools.geom;

import java.awt.geom.Rectangle2D;

/**
 * Rectangle helpers. A rectangle with a width or height below 0 is empty.
 */
public final class GeometryUtil {

    /**
     * Only static helpers; no instances.
     */
    private GeometryUtil() {
    }

    /**
     * Writes the bounding box of a and b to dest, which may be a or b. An empty input is left out;
     * two empty inputs give an empty result.
     */
    public static void union(Rectangle2D a, Rectangle2D b, Rectangle2D dest) {
        // Checked first because Rectangle2D.union would grow the box to take in the empty
        // rectangle's corner. Width 0 counts as not empty.
        if (a.getWidth() < 0. || a.getHeight() < 0.) dest.setRect(b);
        else if (b.getWidth() < 0. || b.getHeight() < 0.) dest.setRect(a);
        else Rectangle2D.union(a, b, dest);
    }

    /**
     * Writes the overlap of a and b to dest, which may be a or b. No overlap, or an empty input,
     * gives a negative width or height.
     */
    public static void intersect(Rectangle2D a, Rectangle2D b, Rectangle2D dest) {
        // With no overlap the far edge lies before the near one: x ranges 0..10 and 20..30 give x
        // 20, width -10.
        Rectangle2D.intersect(a, b, dest);
    }
}
