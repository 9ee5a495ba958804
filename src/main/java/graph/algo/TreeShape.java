package graph.algo;

import graph.Edge;
import graph.EdgeCursor;
import graph.Graph;
import graph.Node;

/**
 * Checks on the shape of a graph: trees, self loops and connectivity.
 */
public class TreeShape {
	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private TreeShape() {}

	/**
	 * Checks if the graph has one node more than edges and is connected
	 * when edge directions are ignored.
	 */
	public static boolean isTree(Graph g) {
		// A connected graph with n - 1 edges has no cycle, loops included. The empty graph fails
		// the count.
		return g.nodeCount() == g.edgeCount() + 1 && isWeaklyConnected(g);
	}

	/**
	 * Checks that no edge of the graph is a self loop.
	 */
	public static boolean isLoopFree(Graph g) {
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
			if (ec.edge().isLoop()) return false;
		}
		return true;
	}

	/**
	 * Checks that every node reaches every other node along the edge
	 * directions. The empty graph is accepted.
	 */
	public static boolean isStronglyConnected(Graph g) {
		// Every node reaches all others exactly when the first node reaches all and all reach it.
		return g.isEmpty()
				|| (reachCount(g, true, false) == g.nodeCount()
						&& reachCount(g, false, true) == g.nodeCount());
	}

	/**
	 * Checks that every node reaches every other node when edge directions
	 * are ignored. The empty graph is accepted.
	 */
	public static boolean isWeaklyConnected(Graph g) {
		return g.isEmpty() || reachCount(g, true, true) == g.nodeCount();
	}

	// counts the nodes reached from the first node along out-edges and/or in-edges
	private static int reachCount(Graph g, boolean out, boolean in) {
		boolean[] reached = new boolean[g.nodeIndexBound()];
		// Nodes are marked when pushed, so each is pushed once and nodeCount slots suffice.
		Node[] stack = new Node[g.nodeCount()];
		int size = 0;
		// Counts the first node, which is pushed already.
		int count = 1;
		stack[size++] = g.firstNode();
		reached[g.firstNode().index()] = true;
		while (size > 0) {
			Node v = stack[--size];
			// A null start skips a direction that is turned off.
			for (Edge e = out ? v.firstOutEdge() : null; e != null; e = e.nextOutEdge()) {
				if (!reached[e.target().index()]) {
					reached[e.target().index()] = true;
					stack[size++] = e.target();
					count++;
				}
			}
			for (Edge e = in ? v.firstInEdge() : null; e != null; e = e.nextInEdge()) {
				if (!reached[e.source().index()]) {
					reached[e.source().index()] = true;
					stack[size++] = e.source();
					count++;
				}
			}
		}
		return count;
	}
}
