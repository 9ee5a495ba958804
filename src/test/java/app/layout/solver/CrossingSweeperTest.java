/*
 * Builds a three-layer LayoutGraph by hand, registers same-layer edges in CrossingMetrics, runs
 * CrossingSweeper.sweep twice and checks where edge ends land on node borders. The helpers share
 * one graph, layer list and metrics, so the second sweep, with damping 1, starts from what the
 * first one left.
 */
package app.layout.solver;

import static org.junit.Assert.*;

import graph.Edge;
import graph.Node;
import graph.NodeList;
import java.awt.geom.Point2D;
import layout.hierarchic.LayoutGraph;
import layout.hierarchic.PortConstraintInfo;
import org.junit.Test;

public class CrossingSweeperTest {
   private final LayoutGraph lg = new LayoutGraph();
   private final CrossingMetrics metrics = new CrossingMetrics();
   private final LayerList layers = new LayerList();

   /**
    * Nodes must be made from layer 0 upward, because a layer not yet in the list is inserted at
    * index layer with type 0.
    */
   private Node node(int layer, double x) {
      Node v = lg.createNode();
      lg.getLayout(v).setRect(x, 50 * layer, 10, 10);
      (layers.size() > layer ? layers.getLayer(layer) : layers.insertLayer((byte)0, layer)).add(v);
      return v;
   }

   // a same-layer edge, listed at both ends
   private Edge split(Node s, Node t, boolean reversed) {
      Edge e = lg.addEdge(s, t);
      NodeList l = new NodeList();
      l.add(e);
      metrics.setNodeData(s, new CellEdges((byte)0, l, null));
      metrics.setNodeData(t, new CellEdges((byte)0, l, null));
      metrics.setEdgeData(e, new PortInfo(null, null, reversed));
      return e;
   }

   private static void at(double x, double y, Point2D p) {
      assertEquals(x, p.getX(), 0.01);
      assertEquals(y, p.getY(), 0.01);
   }

   @Test
   public void sweepSpreadsEndsSplitsAndRestores() {
      // Layer 0 spans y 0 to 10, layer 1 starts at y 50 and layer 2 at y 100; s0, s1 and s2 cover
      // x 0 to 50.
      Node s0 = node(0, 0), s1 = node(0, 20), s2 = node(0, 40), v = node(1, 0);
      Node x0 = node(2, 0), x1 = node(2, 20);
      Edge[] in = {lg.addEdge(s0, v), lg.addEdge(s1, v), lg.addEdge(s2, v)};
      metrics.setEdgeData(in[1], new PortInfo(null, PortConstraintInfo.create((byte)0), false));
      Edge below = split(s0, s2, false), above = split(x0, x1, true);
      CrossingSweeper cs = new CrossingSweeper();
      cs.sweep(lg, layers, metrics, new Adjuster(lg, metrics));

      assertEquals(6, lg.nodeCount());
      assertEquals(5, lg.edgeCount());
      // width 10, 3 channels, factor 0.5: 1.67, 5, 8.33 along the north side
      at(1.67, 50, lg.getTargetPoint(in[0]));
      at(5, 50, lg.getTargetPoint(in[1]));
      at(8.33, 50, lg.getTargetPoint(in[2]));
      // s1 spans x 20 to 30, so this end sits mid-side on its bottom.
      at(25, 10, lg.getSourcePoint(in[1]));
      // the any-side end was given a weak north constraint
      PortConstraintInfo pc = metrics.getEdgeData(in[1]).getTargetConstraint();
      assertEquals(1, pc.getSide());
      assertFalse(pc.isStrong());
      // the edge below layer 0 leaves s0 right of s0->v and enters s2 left of s2->v
      at(7.5, 10, lg.getSourcePoint(below));
      at(42.5, 10, lg.getTargetPoint(below));
      at(2.5, 10, lg.getSourcePoint(in[0]));
      at(47.5, 10, lg.getSourcePoint(in[2]));
      // the reversed one runs above layer 2, both ends on the north side
      at(5, 100, lg.getSourcePoint(above));
      at(25, 100, lg.getTargetPoint(above));
      // The reversed flag does not turn the edge around: x0 stays its source.
      assertSame(x0, above.source());

      // Swept again with damping 1, the three ends at v move to quarters of the width (2.5, 5 and
      // 7.5), and below's source moves to 6.67.
      cs.setDamping(1);
      cs.sweep(lg, layers, metrics, new Adjuster(lg, metrics));
      assertEquals(6, lg.nodeCount());
      assertEquals(5, lg.edgeCount());
      at(2.5, 50, lg.getTargetPoint(in[0]));
      at(5, 50, lg.getTargetPoint(in[1]));
      at(7.5, 50, lg.getTargetPoint(in[2]));
      at(6.67, 10, lg.getSourcePoint(below));
   }
}
