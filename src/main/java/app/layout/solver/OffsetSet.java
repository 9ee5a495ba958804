package app.layout.solver;

import java.awt.geom.Rectangle2D;

/**
 * Extra channels of a node, a leading, middle and trailing cell per side, that the sweep spaces
 * together with the node's own cells. Their edges are not moved by the sweep; it sets only their
 * spacing and start.
 */
public class OffsetSet extends CellQuad {
   public OffsetSet(Rectangle2D box) {
      // Gets the same twelve empty cells as CellQuad, measured on box.
      super(box);
   }
}
