package graph.algo;

import static graph.algo.TestGraphs.build;
import static graph.algo.TestGraphs.str;
import static org.junit.Assert.*;

import graph.Graph;
import graph.Node;
import graph.NodeLayer;
import graph.NodeValues;
import org.junit.Test;

public class GraphAlgorithmsTest {
	@Test
	public void chainsOfTreeLikeGraph() {
		// 2 has two parents, so it stops the count-down: 0 keeps one in-edge, 2 none. 0 has a loop.
		Graph g = new Graph();
		// Edges 3->2, 2->0, 2->1, 4->0 and the loop 0->0, as source-target pairs.
		build(g, 5, 3, 2, 2, 0, 2, 1, 4, 0, 0, 0);
		NodeLayer[] chains = GraphAlgorithms.splitIntoChains(g);
		assertEquals("[0 4] [2 3]", str(chains));
		// each chain edge once, the loop left out
		assertEquals("[4>0] [3>2]", str(GraphAlgorithms.edgeSetsFromChains(g, chains)));
		// Same result as splitting into chains and taking their edge sets.
		assertEquals("[4>0] [3>2]", str(GraphAlgorithms.decomposeToEdgeSets(g)));
	}

	@Test
	public void mergeChains() {
		Graph g = new Graph();
		// The chain 0->1->2->3.
		build(g, 4, 0, 1, 1, 2, 2, 3);
		// 1's chain is handed on to 2, so it is listed once
		assertEquals("[2 3 0 1]", str(GraphAlgorithms.mergeChains(g)));
	}

	@Test
	public void pathAndForestChecks() {
		// in-tree: 1->0, 2->0, 3->1
		Graph g = new Graph();
		Node[] v = build(g, 4, 1, 0, 2, 0, 3, 1);
		assertTrue(GraphAlgorithms.isPathLike(g));
		// Node 0 has two in-edges, so a bound of 2 holds and 1 fails.
		assertTrue(GraphAlgorithms.isBoundedBy(g, 2));
		assertFalse(GraphAlgorithms.isBoundedBy(g, 1));
		assertTrue(GraphAlgorithms.isTraversalPath(g));
		assertTrue(GraphAlgorithms.isForestLike(g));
		// 3->2 closes the cycle 0-1-3-2-0 when directions are ignored.
		g.addEdge(v[3], v[2]);
		assertFalse(GraphAlgorithms.isPathLike(g));
		assertFalse(GraphAlgorithms.isTraversalPath(g));
		assertFalse(GraphAlgorithms.isForestLike(g));
		// counts and out-degrees fit, but 0<->1 and 2 are not connected: a non-tree edge
		Graph h = new Graph();
		// Three nodes and two edges, with node 2 isolated.
		build(h, 3, 0, 1, 1, 0);
		assertFalse(GraphAlgorithms.isPathLike(h));
		assertFalse(GraphAlgorithms.isTraversalPath(h));
	}

	@Test
	public void endpointsRootsAndSplitVertex() {
		// path 4->3->2->1->0
		Graph g = new Graph();
		Node[] v = build(g, 5, 1, 0, 2, 1, 3, 2, 4, 3);
		assertSame(v[0], GraphAlgorithms.findUniqueEndpoint(g));
		assertEquals("4", str(GraphAlgorithms.collectEdges(g, true)));
		assertEquals("0 4", str(GraphAlgorithms.collectEdges(g, false)));
		assertSame(v[2], GraphAlgorithms.findSplitVertex(g));
		NodeValues comp = g.newNodeValues();
		assertSame(v[2], GraphAlgorithms.findHeaviestVertex(g, comp));
		int[] pairs = new int[5];
		for (int i = 0; i < 5; i++) pairs[i] = comp.getInt(v[i]);
		assertArrayEquals(new int[] {0, 3, 4, 3, 0}, pairs);
		// The queries above leave the edges as they were.
		assertEquals("1>0 2>1 3>2 4>3", str(g.edges()));
		assertSame(v[2], GraphAlgorithms.findDefaultRoot(g));
		// from 0, every edge is turned to point away from it
		assertEquals(4, GraphAlgorithms.pathEdgesToEndpoint(g).size());
		assertEquals("0>1 1>2 2>3 3>4", str(g.edges()));
		// After this the edges between 0 and 2 point towards 0 again.
		assertEquals("1>0 2>1", str(GraphAlgorithms.pathEdgesTo(g, v[2])));
		assertEquals(0, v[2].inDegree());
	}

	@Test
	public void nextVertexAlongPath() {
		for (boolean directed : new boolean[] {false, true}) {
			// tree 0-1, 1-2, 1-3, 3-4; undirected steps follow out-edges, directed ones in-edges
			Graph g = new Graph();
			// The same tree both times, with every edge the other way round.
			Node[] v = directed ? build(g, 5, 0, 1, 1, 2, 1, 3, 3, 4) : build(g, 5, 1, 0, 2, 1, 3, 1, 4, 3);
			NodeLayer path = new NodeLayer();
			// An empty path gives null.
			assertNull(GraphAlgorithms.nextVertexAlongPath(g, v[0], directed, path));
			path.add(v[2]);
			path.add(v[4]);
			assertSame(v[1], GraphAlgorithms.nextVertexAlongPath(g, v[0], directed, path));
			path.add(v[0]);
			assertSame(v[0], GraphAlgorithms.nextVertexAlongPath(g, v[0], directed, path));
		}
	}
}
