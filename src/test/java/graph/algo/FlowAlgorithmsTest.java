package graph.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import graph.Edge;
import graph.EdgeCursor;
import graph.EdgeNodeMap;
import graph.Graph;
import graph.Node;
import graph.NodeCursor;
import graph.NodeMap;
import graph.NodeValues;
import org.junit.Test;

public class FlowAlgorithmsTest {
	private final Graph g = new Graph();
	/**
	 * JUnit 4 creates the class anew per test, so each test starts from these four bare nodes.
	 */
	private final Node[] v = { g.newNode(), g.newNode(), g.newNode(), g.newNode() };
	private final NodeValues cost = new NodeValues(), lo = new NodeValues(), hi = new NodeValues();
	private final NodeValues d = new NodeValues(), dual = new NodeValues();
	private final EdgeNodeMap flow = new EdgeNodeMap();

	/** Adds v[a] -> v[b] with the given cost and bounds. */
	private void edge(int a, int b, int c, int l, int h) {
		Edge e = g.addEdge(v[a], v[b]);
		cost.setInt(e, c);
		lo.setInt(e, l);
		hi.setInt(e, h);
	}

	/**
	 * Checks the flows, the bounds, that inflow - outflow = d at each node,
	 * and that no residual arc has a negative cost reduced by the potentials.
	 */
	private void check(NodeMap dem, int... expected) {
		int[] net = new int[v.length];
		int i = 0;
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			int f = flow.getInt(e);
			assertEquals(expected[i++], f);
			assertTrue(lo.getInt(e) <= f && f <= hi.getInt(e));
			// net ends as inflow minus outflow, the sign the demands use: negative for supply.
			net[e.source().index()] -= f;
			net[e.target().index()] += f;
			// Reduced cost of u->v: cost + dual(u) - dual(v).
			int reduced = cost.getInt(e) + dual.getInt(e.source()) - dual.getInt(e.target());
			// Flow below the upper bound needs reduced cost >= 0, or pushing more would lower the
			// cost.
			assertTrue(f == hi.getInt(e) || reduced >= 0);
			// Flow above the lower bound needs reduced cost <= 0, or pushing less would.
			assertTrue(f == lo.getInt(e) || reduced <= 0);
		}
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			assertEquals(dem.getInt(nc.node()), net[nc.node().index()]);
		}
	}

	/** Two routes s->a->t and s->a->b->t; the cut leaves t alone. */
	@Test
	public void maxFlowValueAndCut() {
		edge(0, 1, 0, 0, 5);
		edge(1, 2, 0, 0, 2);
		edge(1, 3, 0, 0, 2);
		edge(2, 3, 0, 0, 1);
		// 2 leave 1 directly and 1 over 2->3; 0->1 could carry 5 but only 3 get out of 1.
		assertEquals(3, FlowAlgorithms.computeMaxFlowValue(g, v[0], v[3], hi, flow));
		d.setInt(v[0], -3);
		d.setInt(v[3], 3);
		// Expected flows follow edge order: 0->1, 1->2, 1->3, 2->3.
		check(d, 3, 1, 2, 1);
		NodeValues reach = new NodeValues();
		// A fresh flow map, so the cut is computed without the flows found above.
		assertEquals(3, FlowAlgorithms.computeMaxFlowWithCut(g, v[0], v[3], hi, new EdgeNodeMap(), reach));
		assertTrue(reach.getBool(v[0]) && reach.getBool(v[1]) && reach.getBool(v[2]));
		assertFalse(reach.getBool(v[3]));
	}

	/** The cut also reaches u backwards along u->v, which carries flow. */
	@Test
	public void cutFollowsFlowBackwards() {
		Node s = v[0], t = v[3], w = g.newNode(), u = g.newNode();
		// Edge i runs from ends[2i] to ends[2i + 1]: s->w, w->v1, s->u, u->t, u->v1, v1->t.
		Node[] ends = { s, w, w, v[1], s, u, u, t, u, v[1], v[1], t };
		int[] caps = { 5, 5, 2, 1, 1, 1 };
		for (int i = 0; i < caps.length; i++) {
			hi.setInt(g.addEdge(ends[2 * i], ends[2 * i + 1]), caps[i]);
		}
		NodeValues reach = new NodeValues();
		// Only u->t and v1->t enter t, 1 unit each.
		assertEquals(2, FlowAlgorithms.computeMaxFlowWithCut(g, s, t, hi, flow, reach));
		assertTrue(reach.getBool(s) && reach.getBool(w) && reach.getBool(v[1]) && reach.getBool(u));
		assertFalse(reach.getBool(t));
	}

	/** 4 units from s; a->b->t is cheaper than a->t but holds only 3. */
	@Test
	public void maxFlowOfMinimumCost() {
		edge(0, 1, 0, 0, 4);
		edge(1, 3, 3, 0, 2);
		edge(1, 2, 1, 0, 4);
		edge(2, 3, 1, 0, 3);
		// 3 units over 1->2->3 at cost 2 each, 1 over 1->3 at cost 3: 9 in all, while the return
		// value is the amount sent, 4.
		assertEquals(4, FlowAlgorithms.computeMaxFlow(g, v[0], v[3], hi, cost, flow, dual));
		d.setInt(v[0], -4);
		d.setInt(v[3], 4);
		check(d, 4, 1, 3, 3);
	}

	/** Node x supplies 4, z keeps 1 and w takes 3; y->z has a lower bound. */
	@Test
	public void multiTerminalFlowWithDemands() {
		edge(0, 1, 1, 0, 2);
		edge(0, 2, 4, 1, 3);
		edge(1, 3, 1, 0, 3);
		edge(2, 3, 1, 0, 3);
		edge(1, 2, 1, 1, 2);
		d.setInt(v[0], -4);
		d.setInt(v[2], 1);
		d.setInt(v[3], 3);
		// Cost 2*1 + 2*4 + 1*1 + 2*1 + 1*1 = 14; 0->2 and 1->2 meet their lower bound 1.
		assertEquals(14, FlowAlgorithms.computeMultiTerminalFlow(g, d, cost, lo, hi, flow, dual));
		check(d, 2, 2, 1, 2, 1);
		// x can send at most 5, so 6 does not fit
		d.setInt(v[0], -6);
		d.setInt(v[3], 5);
		// Demands that cannot be met give Integer.MAX_VALUE instead of a cost.
		assertEquals(Integer.MAX_VALUE, FlowAlgorithms.computeMultiTerminalFlow(g, d, cost, lo, hi, flow, dual));
	}

	/**
	 * A circulation (all demands 0) with the cost and the two bounds
	 * cost, lo and hi. The cycle a->b->c->a costs -1
	 * a unit, so it carries all that b->c holds; b->a stays empty.
	 */
	@Test
	public void flowOverAllVertices() {
		edge(0, 1, 1, 2, 4);
		edge(1, 0, 3, 0, 3);
		edge(1, 2, 1, 0, 3);
		edge(2, 0, -3, 0, 3);
		// 3 units around the cycle: 3*1 + 3*1 + 3*(-3) = -3; 0->1 still meets its lower bound 2.
		assertEquals(-3, FlowAlgorithms.computeFlowOverAllVertices(g, cost, lo, hi, flow, dual));
		// An empty map: every node has to balance.
		check(new NodeMap(), 3, 0, 3, 3);
	}
}
