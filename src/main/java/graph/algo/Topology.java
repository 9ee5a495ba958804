package graph.algo;

import graph.Edge;
import graph.Graph;
import graph.Node;
import graph.NodeCursor;
import graph.NodeLayer;

/**
 * Topological order, acyclicity and in-degree counts of directed graphs.
 */
public class Topology {
	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private Topology() {}

	/**
	 * Returns a new layer holding every node of the acyclic graph `g',
	 * each before all of its successors.
	 */
	public static NodeLayer topologicalOrder(Graph g) {
		// On a cyclic graph the result lacks the nodes on or behind a cycle.
		return sort(g, new int[g.nodeIndexBound()]);
	}

	/**
	 * Checks that `g' has no directed cycle (a self loop is one). `inDegree'
	 * has one slot per node index and is used as working space.
	 */
	public static boolean checkAcyclic(Graph g, int[] inDegree) {
		// Afterwards inDegree is nonzero exactly at the nodes left out.
		return sort(g, inDegree).size() == g.nodeCount();
	}

	/**
	 * Stores the in-degree of every node in `out' at the node's index.
	 */
	public static void computeInDegrees(Graph g, int[] out) {
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			out[nc.node().index()] = nc.node().inDegree();
		}
	}

	// Kahn's order: a node is taken once all its in-edges are counted down.
	// Nodes on or behind a cycle are left out.
	private static NodeLayer sort(Graph g, int[] left) {
		computeInDegrees(g, left);
		NodeLayer queue = new NodeLayer();
		NodeLayer result = new NodeLayer();
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			// Seeded in node order; the FIFO queue takes ready nodes in the order they became
			// ready.
			if (left[nc.node().index()] == 0) queue.addLast(nc.node());
		}
		while (!queue.isEmpty()) {
			Node v = queue.poll();
			result.addLast(v);
			for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
				// Parallel edges count down separately, matching the in-degree. A self loop keeps
				// its node above 0, so it is left out.
				if (--left[e.target().index()] == 0) queue.addLast(e.target());
			}
		}
		return result;
	}
}
