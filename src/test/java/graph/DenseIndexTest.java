package graph;

import static org.junit.Assert.*;

import graph.algo.PathAlgorithms;
import org.junit.Test;

public class DenseIndexTest {
	@Test
	public void indicesStayDenseAfterDelete() {
		// path 0-1-2-3 plus 4->0; deleting 0 renumbers the rest
		Graph g = new Graph();
		Node[] v = new Node[5];
		for (int i = 0; i < 5; i++) v[i] = g.newNode();
		g.addEdge(v[4], v[0]);
		for (int i = 0; i < 3; i++) g.addEdge(v[i], v[i + 1]);
		// v[0] goes with its edges 4->0 and 0->1; 1->2 and 2->3 remain.
		g.delNode(v[0]);
		int i = 0;
		// The four remaining nodes are renumbered 0 to 3 in cursor order.
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) assertEquals(i++, nc.node().index());
		i = 0;
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) assertEquals(i++, ec.edge().index());
		// The bound shrinks with the renumbering instead of keeping the old 5.
		assertEquals(4, g.nodeIndexBound());
		// findDiameterPath sizes its table by nodeCount and reads it by index
		assertEquals(2, PathAlgorithms.findDiameterPath(g).size());
	}
}
