package graph.algo;

import graph.EdgeCursor;
import graph.Graph;
import graph.Node;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Shortest distances between nodes, indexed by node index. A pair with no
 * path between them gets Double.POSITIVE_INFINITY.
 */
class AllPairsDistances {
	/**
	 * Floyd-Warshall: matrix[i][j] becomes the least weight of a path from
	 * node i to node j, where weights[k] belongs to the k-th edge of
	 * g.edges(). Undirected mode uses each edge both ways.
	 */
	static void computeAll(Graph g, boolean directed, double[] weights, double[][] matrix) {
		// Every row of matrix must have at least n slots.
		int n = g.nodeIdBound();
		for (int i = 0; i < n; i++) {
			Arrays.fill(matrix[i], Double.POSITIVE_INFINITY);
			matrix[i][i] = 0;
		}
		int k = 0;
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next(), k++) {
			int s = ec.edge().source().index(), t = ec.edge().target().index();
			// min keeps the lightest of parallel edges.
			matrix[s][t] = Math.min(matrix[s][t], weights[k]);
			if (!directed) matrix[t][s] = Math.min(matrix[t][s], weights[k]);
		}
		// k must be the outer loop: after round k, paths through nodes 0..k are counted. Infinity
		// plus any finite weight stays infinity, so unreachable pairs stay unreachable.
		for (k = 0; k < n; k++) {
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n; j++) {
					matrix[i][j] = Math.min(matrix[i][j], matrix[i][k] + matrix[k][j]);
				}
			}
		}
	}

	/**
	 * Breadth-first search: row[i] becomes the number of edges on a
	 * shortest path from s to node i. Every slot is written.
	 */
	static void computeFrom(Graph g, Node s, boolean directed, double[] row) {
		// Nodes never reached keep infinity.
		Arrays.fill(row, Double.POSITIVE_INFINITY);
		row[s.index()] = 0;
		ArrayDeque<Node> queue = new ArrayDeque<Node>();
		queue.add(s);
		while (!queue.isEmpty()) {
			Node u = queue.poll();
			for (EdgeCursor ec = directed ? u.outEdges() : u.edges(); ec.ok(); ec.next()) {
				Node v = ec.edge().opposite(u);
				// The infinity test doubles as the visited flag; s is set to 0 first, so it is
				// never queued again.
				if (row[v.index()] == Double.POSITIVE_INFINITY) {
					row[v.index()] = row[u.index()] + 1;
					queue.add(v);
				}
			}
		}
	}
}
