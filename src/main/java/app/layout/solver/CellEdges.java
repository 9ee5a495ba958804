package app.layout.solver;

import graph.ListCell;
import graph.NodeList;

/**
 * Sweep data of a node: its type, the edges to split at a dummy during the sweep, and an optional
 * spacing hint. Only types 0, 12 and 13 get their end points placed.
 */
public class CellEdges {
   private final byte type;
   /**
    * The list is stored as given, so later changes to it show here.
    */
   private final NodeList edges;
   private final SpacingHint hint;

   /**
    * edges lists the edges to split (same-layer edges, no self-loops), each at both of its ends;
    * it must be a list of its own, not an adjacency list. hint may be null.
    */
   public CellEdges(byte type, NodeList edges, SpacingHint hint) {
      this.type = type;
      this.edges = edges;
      this.hint = hint;
   }

   /**
    * A plain node from CrossingMetrics has 0.
    */
   public int edgeCount() {
      return this.edges.size();
   }

   /**
    * The first cell of the edges to split, or null; the cells hold the edges.
    */
   public ListCell firstEdgeCell() {
      return this.edges.firstCell();
   }

   public byte getType() {
      return this.type;
   }

   public SpacingHint getSpacingHint() {
      return this.hint;
   }
}
