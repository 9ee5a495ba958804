package graph.algo;

import graph.EdgeCursor;
import graph.Graph;
import graph.Node;
import graph.NodeCursor;
import graph.NodeLayer;
import graph.NodeList;

/**
 * Peels a graph from its end nodes inward to find its centre.
 */
public class PathSplitter {
	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private PathSplitter() {}

	/**
	 * Peels `g' from the nodes in `ends' inward, edge directions ignored.
	 * The first round is `ends' itself; each later round holds the nodes
	 * left with at most one edge to unpeeled nodes once the previous round
	 * is removed. Returns one layer per round, so on a tree the last node
	 * of the last round is a centre.
	 */
	public static NodeLayer[] split(Graph g, NodeLayer ends) {
		NodeList rounds = new NodeList();
		int[] degreeLeft = new int[g.nodeIndexBound()];
		boolean[] peeled = new boolean[g.nodeIndexBound()];
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			degreeLeft[nc.node().index()] = nc.node().degree();
		}
		for (NodeCursor nc = ends.cursor(); nc.ok(); nc.next()) {
			// Ends are marked first, so edges between them lower no count and none is taken again.
			peeled[nc.node().index()] = true;
		}
		// The first returned layer is ends itself.
		NodeLayer round = ends;
		while (!round.isEmpty()) {
			rounds.add(round);
			NodeLayer next = new NodeLayer();
			for (NodeCursor nc = round.cursor(); nc.ok(); nc.next()) {
				for (EdgeCursor ec = nc.node().edges(); ec.ok(); ec.next()) {
					Node w = ec.edge().opposite(nc.node());
					// The peeled test comes first, so peeled nodes are never counted down. Path
					// a-b-c with ends {a, c}: b drops from 2 to 1 via a and joins round two; the
					// edge from c then skips b.
					if (!peeled[w.index()] && --degreeLeft[w.index()] <= 1) {
						peeled[w.index()] = true;
						next.addLast(w);
					}
				}
			}
			round = next;
		}
		// Empty ends give an empty array.
		return rounds.toArray(new NodeLayer[rounds.size()]);
	}
}
