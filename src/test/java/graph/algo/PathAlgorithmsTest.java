/*
 * Exercises PathAlgorithms on small graphs given as node-index pairs, comparing the found edges or
 * nodes as strings such as 0>2. It covers directed and undirected search, longest distances with
 * unusable edges, reachability bound to a node order, marking edges between two nodes, and
 * splitting a graph into paths. Some calls add helper nodes and edges, which must be gone
 * afterwards.
 */
package graph.algo;

import static graph.algo.TestGraphs.build;
import static graph.algo.TestGraphs.str;
import static org.junit.Assert.*;

import graph.EdgeCursor;
import graph.EdgeList;
import graph.EdgeNodeMap;
import graph.Graph;
import graph.Node;
import graph.NodeLayer;
import graph.NodeValues;
import org.junit.Test;

public class PathAlgorithmsTest {
	@Test
	public void findPathAndDiameter() {
		Graph g = new Graph();
		// The edges are 0>1, 0>2, 2>3 and 4>2, so 4 can be reached from 0 only against the
		// direction of 4>2.
		Node[] v = build(g, 5, 0, 1, 0, 2, 2, 3, 4, 2);
		assertEquals("0>2 2>3", str(PathAlgorithms.findPath(g, v[0], v[3], true)));
		// unreachable target: an empty list
		assertTrue(PathAlgorithms.findPath(g, v[0], v[4], true).isEmpty());
		// Undirected, the path takes 4>2 backwards.
		assertEquals("0>2 4>2", str(PathAlgorithms.findPath(g, v[0], v[4], false)));
		// leaf to leaf: 3-2-0-1
		assertEquals("2>3 0>2 0>1", str(PathAlgorithms.findDiameterPath(g)));
	}

	@Test
	public void longestDistancesAndPaths() {
		// 0->1->2->3, 0->2, and 4->3, which 0 does not reach
		Graph g = new Graph();
		Node[] v = build(g, 5, 0, 1, 1, 2, 0, 2, 2, 3, 4, 3);
		EdgeNodeMap w = g.newEdgeNodeMap();
		EdgeNodeMap usable = g.newEdgeNodeMap();
		// Weights and usable flags are read by edge index, in creation order: 0>1, 1>2, 0>2, 2>3,
		// 4>3.
		int[] weights = {1, 1, 5, 1, 200};
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
			w.setInt(ec.edge(), weights[ec.edge().index()]);
			// Only 0>2, with weight 5, is unusable, so 2 is reached over 1 at distance 2, and 3 at
			// distance 3.
			usable.setBool(ec.edge(), ec.edge().index() != 2);
		}
		NodeValues dist = g.newNodeValues();
		PathAlgorithms.computeLongestDistances(g, v[0], w, dist, usable);
		double[] d = new double[5];
		for (int i = 0; i < 5; i++) d[i] = dist.getDouble(v[i]);
		// 4 is unreached and does not raise 3
		assertArrayEquals(new double[] {0, 1, 2, 3, -100}, d, 0);

		EdgeList path = PathAlgorithms.findShortestPath(g);
		assertEquals("0>1 1>2 2>3", str(path));
		assertEquals("0 1 2 3", str(PathAlgorithms.getPathVertices(path)));
		assertEquals("4>3", str(PathAlgorithms.findShortestWeightedPath(g, w)));
		// the helper nodes and edges are gone again
		assertEquals(5, g.nodeCount());
		assertEquals("0>1 1>2 0>2 2>3 4>3", str(g.edges()));
		// a path whose first edge runs backwards starts at that edge's target
		EdgeList back = new EdgeList();
		// v[2]'s first in-edge is 1>2, and it is followed by 0>1.
		back.add(v[2].firstInEdge());
		back.add(path.first());
		assertEquals("2 1 0", str(PathAlgorithms.getPathVertices(back)));
	}

	@Test
	public void reachabilityAlongOrderAndSourceSinkEdges() {
		// 0->1->2, 3->1, 2->4
		Graph g = new Graph();
		Node[] v = build(g, 5, 0, 1, 1, 2, 3, 1, 2, 4);
		EdgeNodeMap valid = g.newEdgeNodeMap();
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) valid.setBool(ec.edge(), true);
		NodeLayer order = new NodeLayer();
		NodeLayer late = new NodeLayer();
		for (int i : new int[] {0, 1, 2}) order.add(v[i]);
		for (int i : new int[] {1, 0, 2}) late.add(v[i]);
		assertTrue(PathAlgorithms.isReachableAlongOrder(g, order, v[0], v[2], valid));
		// 1 takes its turn before 0 reaches it
		assertFalse(PathAlgorithms.isReachableAlongOrder(g, late, v[0], v[2], valid));
		// 1>2 is 1's only out-edge, so disabling it cuts 0 off from 2 even in the good order.
		valid.setBool(v[1].firstOutEdge(), false);
		assertFalse(PathAlgorithms.isReachableAlongOrder(g, order, v[0], v[2], valid));

		EdgeNodeMap flags = g.newEdgeNodeMap();
		// In edge order, the flags mark 0>1 and 1>2, the edges from 0 to 2; 3>1 and 2>4 stay
		// unmarked.
		PathAlgorithms.markSourceSinkEdges(g, v[0], v[2], flags);
		StringBuilder b = new StringBuilder();
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) b.append(flags.getBool(ec.edge()) ? 1 : 0);
		assertEquals("1100", b.toString());
	}

	@Test
	public void decomposeIntoPaths() {
		// 0->1<-2->3: 1 has two in-edges, 2 two out-edges; and the cycle 4->5->6->4
		Graph g = new Graph();
		build(g, 7, 0, 1, 2, 1, 2, 3, 4, 5, 5, 6, 6, 4);
		// Without directions, 0>1, 2>1 and 2>3 form one path through 1 and 2, and the cycle forms
		// the other.
		assertEquals("[0>1 2>1 2>3] [4>5 5>6 6>4]", str(PathAlgorithms.decomposeIntoPaths(g, false)));
		// with directions only the cycle's nodes are inner nodes; its closing edge is listed once
		assertEquals("[4>5 5>6 6>4]", str(PathAlgorithms.decomposeIntoPaths(g, true)));
	}
}
