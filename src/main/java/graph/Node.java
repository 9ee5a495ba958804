package graph;

import java.util.Comparator;

/**
 * A node of a {@link Graph}. It keeps its in-edges and its out-edges in two
 * lists, in the order the edges were added until they are sorted.
 */
public class Node {
	private final Graph graph;
	int index;
	ListCell cell;
	final EdgeList in = new EdgeList();
	/**
	 * Appended to by reinsertEdge and reverseEdge, so order is kept only until a sort.
	 */
	final EdgeList out = new EdgeList();

	Node(Graph graph) {
		this.graph = graph;
	}

	/** The position of this node in the graph's node sequence. */
	public int index() {
		return index;
	}

	/** Alias of {@link #index()}. */
	public int id() {
		return index;
	}

	/** The graph this node belongs to. */
	public Graph graph() {
		return graph;
	}

	public int inDegree() {
		return in.size();
	}

	public int outDegree() {
		return out.size();
	}

	/** The number of incident edges, in and out. */
	public int degree() {
		// A self-loop is in both lists and counts twice.
		return in.size() + out.size();
	}

	/** The first in-edge, or null. */
	public Edge firstInEdge() {
		return in.isEmpty() ? null : (Edge) in.first();
	}

	/** The first out-edge, or null. */
	public Edge firstOutEdge() {
		return out.isEmpty() ? null : (Edge) out.first();
	}

	/** The last in-edge, or null. */
	public Edge lastInEdge() {
		return in.isEmpty() ? null : (Edge) in.last();
	}

	/** The last out-edge, or null. */
	public Edge lastOutEdge() {
		return out.isEmpty() ? null : (Edge) out.last();
	}

	public EdgeCursor inEdges() {
		return in.cursor();
	}

	public EdgeCursor outEdges() {
		return out.cursor();
	}

	/** All incident edges: the in-edges, then the out-edges. */
	public EdgeCursor edges() {
		// A new list: later changes to the node's edges don't show in this cursor, and a self-loop
		// appears twice.
		EdgeList all = new EdgeList();
		all.addAll(in);
		all.addAll(out);
		return all.cursor();
	}

	/** The source of each in-edge. */
	public NodeCursor inNeighbours() {
		NodeLayer nodes = new NodeLayer();
		// A source appears once per parallel edge.
		for (ListCell c = in.firstCell(); c != null; c = c.succ()) {
			nodes.add(((Edge) c.getInfo()).source());
		}
		return nodes.cursor();
	}

	/** The target of each out-edge. */
	public NodeCursor outNeighbours() {
		NodeLayer nodes = new NodeLayer();
		for (ListCell c = out.firstCell(); c != null; c = c.succ()) {
			nodes.add(((Edge) c.getInfo()).target());
		}
		return nodes.cursor();
	}

	/** Sorts the in-edges, stably. */
	public void sortInEdges(Comparator comparator) {
		in.sort(comparator);
		// The sort may move elements between cells, so each inCell is set again; hideEdge and
		// nextInEdge read it.
		for (ListCell c = in.firstCell(); c != null; c = c.succ()) {
			((Edge) c.getInfo()).inCell = c;
		}
	}

	/** Sorts the out-edges, stably. */
	public void sortOutEdges(Comparator comparator) {
		out.sort(comparator);
		// Same as for in-edges: outCell must point at the edge's cell for hideEdge and
		// nextOutEdge.
		for (ListCell c = out.firstCell(); c != null; c = c.succ()) {
			((Edge) c.getInfo()).outCell = c;
		}
	}
}
