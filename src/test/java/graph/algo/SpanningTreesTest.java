package graph.algo;

import static graph.algo.TestGraphs.build;
import static graph.algo.TestGraphs.str;
import static org.junit.Assert.*;

import graph.EdgeCursor;
import graph.EdgeNodeMap;
import graph.Graph;
import org.junit.Test;

public class SpanningTreesTest {
	// the flags of g's edges in edge order, as 0/1
	private static String flags(Graph g, EdgeNodeMap m) {
		StringBuilder b = new StringBuilder();
		// One digit per edge in the graph's edge order, e.g. "01" means only the second edge is
		// flagged.
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) b.append(m.getBool(ec.edge()) ? 1 : 0);
		return b.toString();
	}

	@Test
	public void spanningTrees() {
		// 2-cycle 0->1 (weight 2), 1->0 (weight 1)
		Graph g = new Graph();
		build(g, 2, 0, 1, 1, 0);
		EdgeNodeMap w = g.newEdgeNodeMap();
		// The first edge is 0->1, and node 0's only in-edge is 1->0.
		w.setDouble(g.edges().current(), 2);
		w.setDouble(g.firstNode().firstInEdge(), 1);
		EdgeNodeMap m = g.newEdgeNodeMap();
		// node 0 comes first, and its in-side is the lighter one
		SpanningTrees.computeMinimumSpanningTree(g, m, w);
		assertEquals("01", flags(g, m));
		// on a tie the out-edges of node 0 are taken
		SpanningTrees.computeUnweightedSpanningTree(g, m);
		assertEquals("10", flags(g, m));
	}

	@Test
	public void markBridges() {
		// in-degrees 1, 1, 2: marked where the number rises along the edge
		Graph g = new Graph();
		build(g, 3, 0, 1, 0, 2, 1, 2, 2, 0);
		EdgeNodeMap m = g.newEdgeNodeMap();
		SpanningTrees.markBridges(g, m);
		// 0->2 and 1->2 go from in-degree 1 to 2; 0->1 stays at 1 and 2->0 falls.
		assertEquals("0110", flags(g, m));
	}

	@Test
	public void findCycle() {
		// 0->1 leads into the cycle 1->2->3->1
		Graph g = new Graph();
		build(g, 4, 0, 1, 1, 2, 2, 3, 3, 1);
		assertEquals("1>2 2>3 3>1", str(SpanningTrees.findCycle(g, true)));
		// a tree has none, also when each edge could be walked both ways
		Graph t = new Graph();
		build(t, 3, 0, 1, 2, 1);
		assertTrue(SpanningTrees.findCycle(t, false).isEmpty());
		// A self-loop on node 0 is a cycle of one edge.
		t.addEdge(t.firstNode(), t.firstNode());
		assertEquals("0>0", str(SpanningTrees.findCycle(t, false)));
	}
}
