/*
 * Gives each node the reciprocal of the sum of its shortest-path distances, written into the given
 * NodeValues. The weighted variant builds a full node-by-node table through
 * AllPairsDistances.computeAll, while the unweighted one calls computeFrom once per node into a
 * shared array.
 */
package graph.algo;

import graph.EdgeCursor;
import graph.Graph;
import graph.Node;
import graph.NodeCursor;
import graph.NodeMap;
import graph.NodeValues;

/**
 * Closeness centrality helpers: each node gets the inverse of the sum of
 * its distances.
 */
public class ClosenessCentrality {
	public static void computeWeightedCloseness(Graph a, NodeValues closeness, NodeMap edgeWeights,
			boolean directedness) {
		// Weights are indexed by each edge's position in a.edges(), not by its id.
		double[] weights = new double[a.edgeIdBound()];
		int eid = 0;
		for (EdgeCursor ec = a.edges(); ec.ok(); ec.next()) {
			weights[eid++] = edgeWeights.getDouble(ec.current());
		}
		final int NODE_COUNT = a.nodeIdBound();
		double[][] shortestPaths = new double[NODE_COUNT][NODE_COUNT];
		AllPairsDistances.computeAll(a, directedness, weights, shortestPaths);
		// collect distances and sum the inverses
		NodeCursor nc = a.nodes();
		// Row i is paired with the node at the cursor's i-th position.
		for (int i = 0; i != NODE_COUNT; ++i) {
			double sum = 0;
			for (int j = 0; j != NODE_COUNT; ++j) {
				sum += shortestPaths[i][j];
			}
			// Distances 1, 2 and 3 give 1.0/6. A zero sum yields positive infinity under double
			// division.
			closeness.setDouble(nc.current(), 1.0 / sum);
			nc.next();
		}
	}

	public static void computeCloseness(Graph a, NodeValues closeness, boolean directedness) {
		double[] distances = new double[a.nodeIdBound()];
		NodeCursor nc = a.nodes();
		while (nc.ok()) {
			Node n = nc.current();
			double sum = 0;
			AllPairsDistances.computeFrom(a, n, directedness, distances);
			for (int j = 0; j != a.nodeIdBound(); ++j) {
				sum += distances[j];
			}
			closeness.setDouble(n, 1.0 / sum);
			nc.next();
		}
	}
}
