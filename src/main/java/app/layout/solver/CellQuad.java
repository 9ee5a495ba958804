package app.layout.solver;

import java.awt.geom.Rectangle2D;

/**
 * The spacing cells of a node box: a leading, a middle and a trailing cell on each side. Sides
 * are numbered clockwise, 0 north, 1 east, 2 south and 3 west, and each runs clockwise (see
 * SpacingCell). All cells start empty.
 */
public class CellQuad {
   private final Rectangle2D box;
   /**
    * Side s uses cells 3s, 3s+1 and 3s+2; for example, south (2) uses 6, 7 and 8.
    */
   private final SpacingCell[] cells = new SpacingCell[12];

   public CellQuad(Rectangle2D box) {
      this.box = box;

      for(int side = 0; side < 4; ++side) {
         this.cells[3 * side] = new SpacingCell(box, side, false);
         this.cells[3 * side + 1] = new SpacingCell(box, side, false);
         // Only this cell measures back from the side's end corner.
         this.cells[3 * side + 2] = new SpacingCell(box, side, true);
      }

   }

   public SpacingCell getLeadingCell(int side) {
      return this.cells[3 * side];
   }

   public SpacingCell getMiddleCell(int side) {
      return this.cells[3 * side + 1];
   }

   public SpacingCell getTrailingCell(int side) {
      return this.cells[3 * side + 2];
   }

   /**
    * The box's width for sides 0 and 2, its height for sides 1 and 3.
    */
   public double getSideLength(int side) {
      // Even sides are horizontal, odd sides vertical.
      return side % 2 == 0?this.box.getWidth():this.box.getHeight();
   }
}
