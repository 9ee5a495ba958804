package app.layout.solver;

import graph.Node;
import layout.hierarchic.LayoutGraph;

/**
 * Tells a CrossingSweeper which nodes have extra channels (an OffsetSet) that share their sides
 * with the node's own edge ends. This one gives none; a subclass that gives some overrides both
 * methods.
 */
public class Guidance {
   /**
    * Whether getOffsets gives an OffsetSet for the node; false here.
    */
   public boolean hasOffsets(Node v) {
      // getOffsets here gives null. A subclass answering true here must also override getOffsets.
      return false;
   }

   /**
    * The node's extra channels, all twelve cells present; null here.
    */
   public OffsetSet getOffsets(LayoutGraph lg, Node v) {
      return null;
   }
}
