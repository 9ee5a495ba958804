package app.layout.solver;

import graph.Edge;
import graph.Node;
import graph.NodeList;

import java.util.HashMap;
import java.util.Map;

/**
 * Sweep data per node and per edge. A node without data is a plain node: type 0, no edges to
 * split, no spacing hint. An edge without data has no port constraints and is not reversed.
 */
public class CrossingMetrics {
   /**
    * Keys are the Node and Edge objects themselves, so data survives the index renumbering done by
    * hideEdge.
    */
   private final Map nodeData = new HashMap();
   private final Map edgeData = new HashMap();
   /**
    * One shared default for every node without data; changing its list would change it for all of
    * them.
    */
   private final CellEdges plain = new CellEdges((byte)0, new NodeList(), null);
   private final PortInfo free = new PortInfo(null, null, false);

   public CellEdges getNodeData(Node v) {
      CellEdges ce = (CellEdges)this.nodeData.get(v);
      return ce != null?ce:this.plain;
   }

   public PortInfo getEdgeData(Edge e) {
      PortInfo pi = (PortInfo)this.edgeData.get(e);
      return pi != null?pi:this.free;
   }

   public void setNodeData(Node v, CellEdges ce) {
      // Storing null makes getNodeData fall back to the plain default.
      this.nodeData.put(v, ce);
   }

   public void setEdgeData(Edge e, PortInfo pi) {
      this.edgeData.put(e, pi);
   }
}
