/*
 * Checks how LayerAligner.applyAlignment merges a list of allowed layers into a list of fixed
 * ones, comparing both lists as text. Each align call starts a fresh graph, and fixed nodes take
 * the first indices, so allowed nodes stand out in the dump. The allowed list must come out
 * unchanged.
 */
package app.layout.solver;

import static org.junit.Assert.*;

import graph.ListCell;
import graph.Node;
import layout.hierarchic.LayoutGraph;
import org.junit.Test;

public class LayerAlignerTest {
   private LayoutGraph lg;

   // one layer per type, holding the given number of new nodes
   private LayerList layers(int[] types, int... sizes) {
      LayerList l = new LayerList();
      for(int i = 0; i < sizes.length; ++i) {
         Layer layer = l.insertLayer((byte)types[i], i);
         for(int k = 0; k < sizes[i]; ++k) {
            layer.add(lg.createNode());
         }
      }
      return l;
   }

   // "type:node,node type:node ..." by node index
   private static String dump(LayerList l) {
      StringBuilder sb = new StringBuilder();
      for(int i = 0; i < l.size(); ++i) {
         sb.append(i > 0 ? " " : "").append(l.getLayer(i).getType()).append(':');
         for(ListCell c = l.getLayer(i).getNodes().firstCell(); c != null; c = c.succ()) {
            sb.append(((Node)c.getInfo()).index()).append(c.succ() != null ? "," : "");
         }
      }
      return sb.toString();
   }

   // fixed layers are built first (nodes 0, 1, ...), then the allowed ones
   private String align(byte mode, int[] fixedSizes, int[] allowedTypes, int... allowedSizes) {
      lg = new LayoutGraph();
      // new int[n] is all zeros, so every fixed layer has type 0.
      LayerList fixed = layers(new int[fixedSizes.length], fixedSizes);
      LayerList allowed = layers(allowedTypes, allowedSizes);
      String before = dump(allowed);
      new LayerAligner(mode).applyAlignment(lg, new CrossingMetrics(), allowed, fixed);
      assertEquals(before, dump(allowed));
      return dump(fixed);
   }

   @Test
   public void alignsEachModeFamily() {
      byte[] modes = {LayerAligner.ALIGN_FIRST, LayerAligner.ALIGN_START, LayerAligner.ALIGN_START_REVERSED,
            LayerAligner.ALIGN_END, LayerAligner.ALIGN_END_REVERSED, LayerAligner.ALIGN_CENTER,
            LayerAligner.ALIGN_CENTER_REVERSED, LayerAligner.ALIGN_NONE};
      String[] want = {"7:4,5 8:6 0:0 0:1 0:2 0:3", "0:0,4,5 0:1,6 0:2 0:3", "0:4,5,0 0:6,1 0:2 0:3",
            "0:0 0:1 0:2,4,5 0:3,6", "0:0 0:1 0:4,5,2 0:6,3", "0:0 0:1,4,5 0:2,6 0:3",
            "0:0 0:4,5,1 0:6,2 0:3", "0:0 0:1 0:2 0:3 7:4,5 8:6"};
      // There are four one-node fixed layers and two allowed ones. FIRST and NONE add the allowed
      // layers as new layers, before or after, with their own types. START, END and CENTER fill
      // fixed layers 0-1, 2-3 and 1-2 (since (4 - 2) / 2 = 1), after the fixed node, or before it
      // when REVERSED.
      for(int m = 0; m < modes.length; ++m) {
         assertEquals(want[m], align(modes[m], new int[]{1, 1, 1, 1}, new int[]{7, 8}, 2, 1));
      }
   }

   @Test
   public void prependedLayersKeepTheirTypes() {
      int[] types = {7, 8, 9};
      // With one fixed layer, END lines the last allowed layer up with it and prepends the other
      // two with their types.
      assertEquals("7:1 8:2 9:3 0:0", align(LayerAligner.ALIGN_FIRST, new int[]{1}, types, 1, 1, 1));
      assertEquals("7:1 8:2 0:0,3", align(LayerAligner.ALIGN_END, new int[]{1}, types, 1, 1, 1));
      // (1 - 3) / 2 = -1: one layer prepended, one appended with its allowed layer's type
      assertEquals("7:1 0:0,2 9:3", align(LayerAligner.ALIGN_CENTER, new int[]{1}, types, 1, 1, 1));
   }
}
