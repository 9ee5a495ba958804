/*
 * Merges the nodes of one layer list into another; the mode decides where the first source layer
 * lands in the target list and whether moved nodes go after or before those a target layer already
 * holds. applyAlignment turns the mode into a layer offset, and alignLayers prepends or appends
 * layers as needed, each new layer taking the type of the source layer it receives.
 */
package app.layout.solver;

import graph.ListCell;
import graph.Node;
import graph.NodeList;
import layout.hierarchic.LayoutGraph;

public class LayerAligner implements Alignable {
   private static final byte FLAG_ZERO = 0;
   private static final byte FLAG_ONE = 1;
   private static final byte FLAG_THREE = 3;
   private static final byte FLAG_TWO = 2;
   private static final byte FLAG_8 = 8;
   private static final byte FLAG_16 = 16;
   private static final byte FLAG_32 = 32;
   private static final byte FLAG_64 = 64;
   /**
    * The low two bits equal 3 only for the reversed variants: ALIGN_START is 18,
    * ALIGN_START_REVERSED 19.
    */
   private static final byte MODE_MASK = (byte)(FLAG_THREE);

   private static final byte ALL_FLAGS = (byte)(FLAG_64|FLAG_32|FLAG_16|FLAG_8);
   public static final byte ALIGN_NONE = 0;
   public static final byte ALIGN_FIRST = 1;
   public static final byte ALIGN_START = (byte)(FLAG_16|FLAG_TWO);
   public static final byte ALIGN_END = (byte)(FLAG_32|FLAG_TWO);
   public static final byte ALIGN_CENTER = (byte)(FLAG_64|FLAG_TWO);
   public static final byte ALIGN_START_REVERSED = (byte)(ALIGN_START|FLAG_THREE);
   public static final byte ALIGN_END_REVERSED = (byte)(ALIGN_END|FLAG_THREE);
   public static final byte ALIGN_CENTER_REVERSED = (byte)(ALIGN_CENTER|FLAG_THREE);
   private byte mode;

   public LayerAligner() {
      this(ALIGN_START);
   }

   public LayerAligner(byte mode) {
      this.mode = mode;
   }

   public byte getMode() {
      return this.mode;
   }

   public void setMode(byte mode) {
      this.mode = mode;
   }

   public void applyAlignment(LayoutGraph lg, CrossingMetrics metrics, LayerList allowedLayers, LayerList fixedLayers) {
      // Reversed modes pass false, putting moved nodes ahead of a layer's existing nodes.
      boolean sameOrder = (this.getMode() & MODE_MASK) != FLAG_THREE;
      switch(this.getMode()) {
      case ALIGN_FIRST:
         // An offset of minus the source count prepends one new layer per source layer, so none
         // merges into an existing layer.
         this.alignLayers(allowedLayers, fixedLayers, -allowedLayers.size(), true);
         break;
      case ALIGN_START:
      case ALIGN_START_REVERSED:
         this.alignLayers(allowedLayers, fixedLayers, 0, sameOrder);
         break;
      case ALIGN_END:
      case ALIGN_END_REVERSED:
         // With 5 fixed and 2 allowed layers the offset is 3, so they merge into layers 3 and 4;
         // more allowed than fixed layers gives a negative offset and new leading layers.
         this.alignLayers(allowedLayers, fixedLayers, fixedLayers.size() - allowedLayers.size(), sameOrder);
         break;
      case ALIGN_CENTER:
      case ALIGN_CENTER_REVERSED:
         // Integer division rounds toward zero: 5 and 2 give 1, while 2 and 5 give -1, one
         // prepended layer.
         this.alignLayers(allowedLayers, fixedLayers, (fixedLayers.size() - allowedLayers.size()) / 2, sameOrder);
         break;
      default:
         // Any other mode, ALIGN_NONE included, appends every source layer after the fixed ones.
         this.alignLayers(allowedLayers, fixedLayers, fixedLayers.size(), true);
      }

   }

   private void alignLayers(LayerList allowedLayers, LayerList fixedLayers, int offset, boolean sameOrder) {
      int toi = 0;

      // The k-th prepended layer goes to index k, keeping the allowed layers' order; each shifts
      // the existing ones down by one, so offset rises to 0.
      while(offset < 0) {
         fixedLayers.insertLayer(allowedLayers.getLayer(toi).getType(), toi);
         ++toi;
         ++offset;
      }

      int i;
      for(toi = 0; toi < allowedLayers.size(); ++toi) {
         Layer from = allowedLayers.getLayer(toi);
         i = toi + offset;

         // Appends layers of the source layer's type until index i exists.
         while(fixedLayers.size() <= i) {
            fixedLayers.insertLayer(from.getType(), fixedLayers.size());
         }

         Layer to = fixedLayers.getLayer(i);
         ListCell c;
         if(sameOrder) {
            for(c = from.getNodes().firstCell(); c != null; c = c.succ()) {
               to.add((Node)c.getInfo());
            }
         } else {
            // Nodes a, b, c walked as c, b, a end up as a, b, c ahead of the layer's earlier
            // nodes.
            NodeList toNodes = to.getNodes();

            // walk backwards and move each appended node to the front
            for(c = from.getNodes().lastCell(); c != null; c = c.pred()) {
               to.add((Node)c.getInfo());
               ListCell last = toNodes.lastCell();
               toNodes.removeCell(last);
               toNodes.addFirstCell(last);
            }
         }
      }

   }
}
