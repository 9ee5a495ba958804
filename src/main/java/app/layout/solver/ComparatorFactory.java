package app.layout.solver;

import graph.Edge;
import graph.EdgeCursor;
import graph.Node;
import layout.hierarchic.LayoutGraph;
import layout.hierarchic.PortConstraintInfo;

import java.util.Comparator;

/**
 * Comparators over the edges of one node, for CrossingSweeper. They read the sweep's arrays by
 * reference, so values written for one node are seen when the next is sorted. outSide and outSeq
 * hold the values of an edge's source end, inSide and inSeq those of its target end, all indexed
 * by Edge.index(). A side is -2 (still free), -1 (west), 0 (main: north for in-edges, south for
 * out-edges) or 1 (east); a sequence number is 0 while the end is unsequenced, else its 1-based
 * rank at its node. layer and pos hold each node's layer and position, indexed by Node.index();
 * the dummy of an edge split in layer li has layer -(li + 1) and pos -1.
 * <p>
 * An edge's near end is at the node whose edges are compared (an out-edge's source, an in-edge's
 * target), its far end at the other node. The far order runs from left to right: by the far
 * node's pos, then its layer. The two trailing bytes of create and createForOrder are flags for
 * the far order of the primary and of the secondary comparators respectively:
 * <ul>
 * <li>1: a dummy at the far end stands for the real node at the end of its other segment. The edge
 * goes before all edges to real far nodes if that node lies left of the near node, after them if
 * it lies right; among such edges the one whose node lies further right comes first, so that
 * their routes nest. Without this flag a dummy counts with its own pos and layer.</li>
 * <li>2: ties are broken by the far end's side, then by its sequence number.</li>
 * </ul>
 */
public class ComparatorFactory {
   private final int[] layer;
   private final int[] pos;
   private final byte[] outSide;
   private final int[] outSeq;
   private final byte[] inSide;
   private final int[] inSeq;
   private final boolean outFlag;
   private final boolean nearKeys;
   private final byte primaryFlags;
   private final byte secondaryFlags;

   private ComparatorFactory(int[] layer, int[] pos, byte[] outSide, int[] outSeq, byte[] inSide, int[] inSeq, boolean outFlag, boolean nearKeys, byte primaryFlags, byte secondaryFlags) {
      this.layer = layer;
      this.pos = pos;
      this.outSide = outSide;
      this.outSeq = outSeq;
      this.inSide = inSide;
      this.inSeq = inSeq;
      this.outFlag = outFlag;
      this.nearKeys = nearKeys;
      this.primaryFlags = primaryFlags;
      this.secondaryFlags = secondaryFlags;
   }

   /**
    * Comparators that sort a node's edges: the flag true selects out-edges, false in-edges. The
    * primary ones order by the near end's side, ascending from -2, then by its sequence number,
    * 0 first, then by the far order; the secondary ones by the far order alone. Seeds the side
    * arrays of every edge of lg from its constraints in metrics: -2 for an any-side end, -1 west,
    * 1 east, 0 for the rest (the main side, other sides, no constraint).
    */
   public static ComparatorFactory create(LayoutGraph lg, LayerList layers, CrossingMetrics metrics, int[] layer, int[] pos, byte[] outSide, int[] outSeq, byte[] inSide, int[] inSeq, byte primaryFlags, byte secondaryFlags) {
      // Every side entry is overwritten here before any sort, so no side survives from an earlier
      // sweep. The sequence arrays are not touched; they must start at 0. All arrays need room for
      // lg.edgeIndexBound() entries.
      for(EdgeCursor ec = lg.edges(); ec.ok(); ec.next()) {
         Edge e = ec.edge();
         PortInfo pi = metrics.getEdgeData(e);
         outSide[e.index()] = level(pi.getSourceConstraint());
         inSide[e.index()] = level(pi.getTargetConstraint());
      }

      // outFlag true means the flag true selects out-edges. nearKeys true gives the primary
      // comparators their near-end keys.
      return new ComparatorFactory(layer, pos, outSide, outSeq, inSide, inSeq, true, true, primaryFlags, secondaryFlags);
   }

   /**
    * Comparators that tell which of two edges of one node has its far end further left (negative)
    * or right (positive): both give the far order alone. Unlike create's, the flag true selects
    * in-edges here, false out-edges. Seeds nothing.
    */
   public static ComparatorFactory createForOrder(int[] layer, int[] pos, byte[] outSide, int[] outSeq, byte[] inSide, int[] inSeq, byte primaryFlags, byte secondaryFlags) {
      // With outFlag false, the flag false selects out-edges. Without near keys both comparators
      // give the far order alone.
      return new ComparatorFactory(layer, pos, outSide, outSeq, inSide, inSeq, false, false, primaryFlags, secondaryFlags);
   }

   public Comparator getPrimaryComparator(boolean flag) {
      return new EdgeComparator(flag == this.outFlag, this.nearKeys, this.primaryFlags);
   }

   public Comparator getSecondaryComparator(boolean flag) {
      // Secondary comparators never use near-end keys.
      return new EdgeComparator(flag == this.outFlag, false, this.secondaryFlags);
   }

   private static byte level(PortConstraintInfo pc) {
      // Checked first so that any-side ends get -2 and sort before every fixed side.
      if(pc != null && pc.isAnySide()) {
         return -2;
      } else {
         // East (1) maps to 1 and west (3) to -1. Any other result, north and south included,
         // counts as the main side 0.
         switch(CrossingSweeper.sideOf(pc, 0)) {
         case 1:
            return 1;
         case 3:
            return -1;
         default:
            return 0;
         }
      }
   }

   // the real node at the end of the dummy's segment other than e
   private static Node behind(Node dummy, Edge e) {
      for(EdgeCursor ec = dummy.edges(); ec.ok(); ec.next()) {
         if(ec.edge() != e) {
            return ec.edge().opposite(dummy);
         }
      }

      // Reached only when e is the dummy's only segment. The dummy itself is then returned, and
      // the edge is grouped by the dummy's own pos.
      return dummy;
   }

   private class EdgeComparator implements Comparator {
      private final boolean out;
      private final boolean near;
      private final byte flags;

      EdgeComparator(boolean out, boolean near, byte flags) {
         this.out = out;
         this.near = near;
         this.flags = flags;
      }

      public int compare(Object o1, Object o2) {
         Edge e1 = (Edge)o1;
         Edge e2 = (Edge)o2;
         int c = 0;
         if(this.near) {
            byte[] side = this.out?outSide:inSide;
            int[] seq = this.out?outSeq:inSeq;
            // Ascending order puts free ends first, then west, main and east ends.
            c = Integer.compare(side[e1.index()], side[e2.index()]);
            if(c == 0) {
               // Unsequenced ends (0) come before all sequenced ones.
               c = Integer.compare(seq[e1.index()], seq[e2.index()]);
            }
         }

         // Stops at the first key that differs. If all five tie, 0 is returned, and the stable
         // node sorts keep the edges' earlier order.
         for(int k = 0; c == 0 && k < 5; ++k) {
            c = Integer.compare(this.farKey(e1, k), this.farKey(e2, k));
         }

         return c;
      }

      // key k of the far order: group (-1 left, 0 real, 1 right), position, layer, then side and
      // sequence of the far end (0 unless flag 2)
      private int farKey(Edge e, int k) {
         Node far = this.out?e.target():e.source();
         int group = 0;
         int p = pos[far.index()];
         // A negative layer marks a dummy.
         if((this.flags & 1) != 0 && layer[far.index()] < 0) {
            far = behind(far, e);
            // Only positions are compared. A real node at the same pos as the near node counts as
            // right.
            group = pos[far.index()] < pos[(this.out?e.source():e.target()).index()]?-1:1;
            // Negated so that, inside a group, the node further right comes first. For example,
            // pos 2 and pos 5 give keys -2 and -5, so pos 5 sorts first.
            p = -pos[far.index()];
         }

         switch(k) {
         case 0:
            return group;
         case 1:
            return p;
         case 2:
            // Once far has been replaced, this is the real node's layer, not the dummy's.
            return layer[far.index()];
         case 3:
            // The far end of an out-edge is its target, so its values live in the in-arrays, and
            // the other way round.
            return (this.flags & 2) == 0?0:(this.out?inSide:outSide)[e.index()];
         default:
            return (this.flags & 2) == 0?0:(this.out?inSeq:outSeq)[e.index()];
         }
      }
   }
}
