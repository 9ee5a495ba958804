package graph;

import java.util.HashMap;
import java.util.Map;

/**
 * A directed graph. The indices of its nodes and of its edges are dense: a
 * node's index is its position in {@link #nodes()}, an edge's its position in
 * {@link #edges()}. Removing or hiding renumbers the rest.
 */
public class Graph {
	private final NodeLayer nodeList = new NodeLayer();
	private final EdgeList edgeList = new EdgeList();
	private final Map<Object, NodeMap> dataProviders = new HashMap<Object, NodeMap>();

	public Graph() {
	}

	/** Appends a new node. */
	public Node newNode() {
		Node v = new Node(this);
		// The size before appending is the new node's position.
		v.index = nodeList.size();
		v.cell = nodeList.addLast(v);
		return v;
	}

	/** Adds a new edge from <tt>source</tt> to <tt>target</tt>. */
	public Edge addEdge(Node source, Node target) {
		Edge e = new Edge(source, target);
		reinsertEdge(e);
		return e;
	}

	/** Removes <tt>v</tt> together with its edges. */
	public void delNode(Node v) {
		// hideEdge takes each edge out of both end lists, so both loops end. A self-loop goes in
		// the first loop.
		while (v.firstInEdge() != null) {
			hideEdge(v.firstInEdge());
		}
		while (v.firstOutEdge() != null) {
			hideEdge(v.firstOutEdge());
		}
		nodeList.removeCell(v.cell);
		// The removed cell keeps its links, so this walks exactly the nodes after v. That costs
		// time linear in the number of later nodes.
		for (ListCell c = v.cell.succ(); c != null; c = c.succ()) {
			((Node) c.getInfo()).index--;
		}
	}

	/**
	 * Takes <tt>e</tt> out of the graph: out of its ends' lists, the edge
	 * sequence and the counts. It keeps its source and target.
	 */
	public void hideEdge(Edge e) {
		e.source.out.removeCell(e.outCell);
		e.target.in.removeCell(e.inCell);
		edgeList.removeCell(e.cell);
		// Every hide renumbers all later edges, so any array indexed by Edge.index() goes stale.
		// Hiding many edges one by one is quadratic.
		for (ListCell c = e.cell.succ(); c != null; c = c.succ()) {
			((Edge) c.getInfo()).index--;
		}
	}

	/** Puts the hidden edge <tt>e</tt> back, as the last edge. */
	public void reinsertEdge(Edge e) {
		// The size before appending is the new index; this keeps indices dense.
		e.index = edgeList.size();
		e.cell = edgeList.addLast(e);
		// The edge goes to the end of its ends' lists, so any earlier sort order there is not kept
		// for it.
		e.outCell = e.source.out.addLast(e);
		e.inCell = e.target.in.addLast(e);
	}

	/**
	 * Swaps the source and the target of <tt>e</tt>. The edge keeps its
	 * index and becomes the last edge of its new ends' lists.
	 */
	public void reverseEdge(Edge e) {
		// Only the end lists change; the edge keeps its cell in the edge sequence and its index.
		e.source.out.removeCell(e.outCell);
		e.target.in.removeCell(e.inCell);
		Node s = e.source;
		e.source = e.target;
		e.target = s;
		e.outCell = e.source.out.addLast(e);
		e.inCell = e.target.in.addLast(e);
	}

	/** A cursor over all nodes, in index order. */
	public NodeCursor nodes() {
		return nodeList.cursor();
	}

	/** A cursor over all edges, in index order. */
	public EdgeCursor edges() {
		return edgeList.cursor();
	}

	public int nodeCount() {
		return nodeList.size();
	}

	public int edgeCount() {
		return edgeList.size();
	}

	/** Alias of {@link #edgeCount()}. */
	public int getEdgeCount() {
		return edgeCount();
	}

	/** Greater than every node index. */
	public int nodeIndexBound() {
		// Equals the count because indices are dense.
		return nodeList.size();
	}

	/** Greater than every edge index. */
	public int edgeIndexBound() {
		return edgeList.size();
	}

	/** Alias of {@link #nodeIndexBound()}. */
	public int nodeIdBound() {
		return nodeIndexBound();
	}

	/** Alias of {@link #edgeIndexBound()}. */
	public int edgeIdBound() {
		return edgeIndexBound();
	}

	/** Whether the graph has no nodes. */
	public boolean isEmpty() {
		return nodeList.isEmpty();
	}

	/** The first node, or null for an empty graph. */
	public Node firstNode() {
		// Checked first so that an empty graph gives null.
		return nodeList.isEmpty() ? null : nodeList.firstNode();
	}

	/** A new map for values of nodes. */
	public NodeValues newNodeValues() {
		return new NodeValues();
	}

	/** A new map for values of edges and nodes. */
	public EdgeNodeMap newEdgeNodeMap() {
		return new EdgeNodeMap();
	}

	/** Releases the values held by <tt>map</tt>. */
	public void disposeMap(NodeMap map) {
		map.values.clear();
	}

	/** The map registered under <tt>key</tt>, or null. */
	public NodeMap getDataProvider(Object key) {
		return dataProviders.get(key);
	}

	/** Registers <tt>map</tt> under <tt>key</tt>. */
	public void addDataProvider(Object key, NodeMap map) {
		// A second map under the same key replaces the first.
		dataProviders.put(key, map);
	}
}
