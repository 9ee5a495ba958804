package tools.floating;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Something a {@link Canvas} paints on top of the graph, in world coordinates.
 */
public interface Paintable {
    /** Paints with a Graphics2D that is already set to world coordinates. */
    void paint(Graphics2D g);

    /** World bounds of what {@link #paint(Graphics2D)} draws. */
    Rectangle getBounds();
}
