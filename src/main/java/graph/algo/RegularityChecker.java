package graph.algo;

import graph.Graph;
import graph.NodeCursor;

/**
 * Checks whether all nodes of a graph have the same degree.
 */
public class RegularityChecker {
	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private RegularityChecker() {}

	/**
	 * Returns true if every node has the same degree (in-degree plus
	 * out-degree). The empty graph is accepted.
	 */
	public static boolean check(Graph g) {
		// Needed before firstNode, which an empty graph cannot supply.
		if (g.isEmpty()) return true;
		// The loop checks the first node again, which always matches.
		int degree = g.firstNode().degree();
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			if (nc.node().degree() != degree) return false;
		}
		return true;
	}
}
