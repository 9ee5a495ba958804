package graph.algo;

import graph.Edge;
import graph.Graph;
import graph.Node;

/** Builds small graphs and prints node and edge lists for the tests. */
class TestGraphs {
	/** Adds n nodes and the edges ends[0]->ends[1], ends[2]->ends[3], ... */
	static Node[] build(Graph g, int n, int... ends) {
		Node[] v = new Node[n];
		// The tests print node v[i] as i, which holds for a graph that starts empty.
		for (int i = 0; i < n; i++) v[i] = g.newNode();
		// ends must have even length, or ends[i + 1] is out of bounds.
		for (int i = 0; i < ends.length; i += 2) g.addEdge(v[ends[i]], v[ends[i + 1]]);
		return v;
	}

	/** Nodes as "0 1", edges as "0>1 1>2", lists of them in brackets. */
	static String str(Iterable<?> items) {
		StringBuilder b = new StringBuilder();
		for (Object o : items) {
			if (b.length() > 0) b.append(' ');
			// Anything neither a Node nor an Edge must be Iterable, or the cast fails.
			if (o instanceof Node) b.append(((Node) o).index());
			else if (o instanceof Edge) b.append(((Edge) o).source().index()).append('>').append(((Edge) o).target().index());
			else b.append('[').append(str((Iterable<?>) o)).append(']');
		}
		return b.toString();
	}

	static String str(graph.ElementCursor c) {
		java.util.List<Object> items = new java.util.ArrayList<Object>();
		// toFirst rewinds, so a partly advanced cursor is still printed in full.
		for (c.toFirst(); c.ok(); c.next()) items.add(c.current());
		return str(items);
	}

	static String str(Object[] lists) {
		return str(java.util.Arrays.asList(lists));
	}
}
