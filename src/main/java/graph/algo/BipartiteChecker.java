package graph.algo;

import graph.EdgeCursor;
import graph.Graph;
import graph.Node;
import graph.NodeCursor;
import graph.NodeLayer;

/**
 * Checks whether a graph can be coloured with two colours, edge directions
 * ignored.
 */
public class BipartiteChecker {
	/**
	 * Returns true if every edge joins nodes of different colours in some
	 * two-colouring of `g'. A self loop makes this false.
	 */
	public boolean check(Graph g) {
		// 0 = not coloured yet, else 1 or 2
		int[] colour = new int[g.nodeIndexBound()];
		NodeLayer queue = new NodeLayer();
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			// Each uncoloured node starts a new component, whose first colour is free.
			if (colour[nc.node().index()] != 0) continue;
			colour[nc.node().index()] = 1;
			queue.addLast(nc.node());
			while (!queue.isEmpty()) {
				Node v = queue.poll();
				for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
					Node w = ec.edge().opposite(v);
					if (colour[w.index()] == 0) {
						// 3 - c flips 1 to 2 and 2 to 1.
						colour[w.index()] = 3 - colour[v.index()];
						queue.addLast(w);
					} else if (colour[w.index()] == colour[v.index()]) {
						return false;
					}
				}
			}
		}
		return true;
	}
}
