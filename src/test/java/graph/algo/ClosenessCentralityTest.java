package graph.algo;

import static org.junit.Assert.assertEquals;

import graph.Graph;
import graph.Node;
import graph.NodeValues;
import org.junit.Test;

public class ClosenessCentralityTest {
	/**
	 * Graph a->b->c and a->c. Each node gets 1 / (sum of its distances);
	 * a node that cannot reach every other one gets 0.
	 */
	@Test
	public void closenessIsInverseDistanceSum() {
		Graph g = new Graph();
		Node a = g.newNode(), b = g.newNode(), c = g.newNode();
		// w holds edge weights, r the result per node.
		NodeValues w = new NodeValues(), r = new NodeValues();
		w.setDouble(g.addEdge(a, b), 1);
		w.setDouble(g.addEdge(b, c), 1);
		w.setDouble(g.addEdge(a, c), 3);
		ClosenessCentrality.computeCloseness(g, r, false);
		// Edges taken both ways: every node is 1 from the other two, 1 / (1 + 1).
		assertClose(r, a, 1 / 2.0, b, 1 / 2.0, c, 1 / 2.0);
		// weighted, a to c is cheaper over b
		ClosenessCentrality.computeWeightedCloseness(g, r, w, false);
		// c to a costs 2 over b instead of 3 direct: c gets 1 / (2 + 1).
		assertClose(r, a, 1 / 3.0, b, 1 / 2.0, c, 1 / 3.0);
		ClosenessCentrality.computeWeightedCloseness(g, r, w, true);
		// Along directions only a reaches both others; b and c miss a node and get 0.
		assertClose(r, a, 1 / 3.0, b, 0, c, 0);
		// b's row must not keep the distance to a found from a
		ClosenessCentrality.computeCloseness(g, r, true);
		assertClose(r, a, 1 / 2.0, b, 0, c, 0);
	}

	private static void assertClose(NodeValues r, Object... nodeAndValue) {
		for (int i = 0; i < nodeAndValue.length; i += 2) {
			assertEquals(((Number) nodeAndValue[i + 1]).doubleValue(), r.getDouble(nodeAndValue[i]), 1e-9);
		}
	}
}
