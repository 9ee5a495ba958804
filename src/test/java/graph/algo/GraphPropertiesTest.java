/*
 * Checks the GraphProperties predicates on a directed triangle, then on a small in-tree that gains
 * a parallel edge, a loop and an isolated node, each change flipping the predicates it touches.
 */
package graph.algo;

import static graph.algo.TestGraphs.build;
import static graph.algo.GraphProperties.*;
import static org.junit.Assert.*;

import graph.Graph;
import graph.Node;
import org.junit.Test;

public class GraphPropertiesTest {
	@Test
	public void triangle() {
		Graph g = new Graph();
		build(g, 3, 0, 1, 1, 2, 2, 0);
		// The odd cycle rules out both acyclic and bipartite, and one in-edge and one out-edge per
		// node make the graph regular.
		assertFalse(isAcyclic(g));
		assertTrue(hasCycle(g));
		assertFalse(isBipartite(g));
		assertTrue(isLoopFree(g));
		assertTrue(hasNoLoopEdges(g));
		assertTrue(isStronglyConnected(g));
		assertTrue(isWeaklyConnected(g));
		assertTrue(isRegular(g));
		assertTrue(hasUniqueInEdgeColors(g));
		assertTrue(hasUniqueOutEdgeColors(g));
		// n != m + 1, and no node without an out-edge
		assertFalse(hasUniqueInEdgeLabels(g));
		assertFalse(hasUniqueOutEdgeLabels(g));
		assertFalse(hasUniqueEdgeLabels(g));
	}

	@Test
	public void inTreeThenParallelEdgeAndLoop() {
		// 1->0, 2->0
		Graph g = new Graph();
		Node[] v = build(g, 3, 1, 0, 2, 0);
		assertTrue(isAcyclic(g));
		assertFalse(hasCycle(g));
		assertTrue(isBipartite(g));
		assertFalse(isStronglyConnected(g));
		assertTrue(isWeaklyConnected(g));
		assertFalse(isRegular(g));
		assertTrue(isProperlyColored(g, 2));
		assertFalse(isProperlyColored(g, 1));
		assertTrue(hasUniqueInEdgeLabels(g));
		assertTrue(hasUniqueOutEdgeLabels(g));
		assertTrue(hasUniqueEdgeLabels(g));

		// Repeating 1->0 makes in-edge and out-edge colours non-unique but keeps the graph
		// bipartite.
		g.addEdge(v[1], v[0]);
		assertFalse(hasUniqueInEdgeColors(g));
		assertFalse(hasUniqueOutEdgeColors(g));
		assertTrue(isBipartite(g));
		// A loop on 2 is a cycle of its own and joins 2 to itself, so acyclic and bipartite both
		// fail.
		g.addEdge(v[2], v[2]);
		assertFalse(isLoopFree(g));
		assertFalse(hasNoLoopEdges(g));
		assertFalse(isBipartite(g));
		assertFalse(isAcyclic(g));
		// A new node without edges is split off from the rest.
		g.newNode();
		assertFalse(isWeaklyConnected(g));
	}
}
