package graph.algo;

import java.util.HashSet;
import java.util.Set;

import graph.Edge;
import graph.Graph;
import graph.Node;
import graph.NodeCursor;
import graph.NodeValues;

/**
 * A depth-first traversal with hooks. Subclasses override the hooks they
 * need. Edges are followed in the nodes' current list order: the out-edges,
 * and in undirected mode then the in-edges; each edge is offered once.
 */
public class GraphTraversal {
	/** State of a node that is discovered and not yet finished. */
	protected static final Object GRAY = "gray";
	/** State of a finished node. */
	protected static final Object BLACK = "black";

	/** The state of each node: null while undiscovered, then GRAY, then BLACK. */
	protected NodeValues stateMap;

	/**
	 * By default only out-edges are followed and every node gets visited.
	 */
	private boolean directed = true;
	private boolean lookFurther = true;
	private Set<Edge> offered;
	private int count;

	public GraphTraversal() {
	}

	/** true: follow out-edges only; false: follow edges in both directions. */
	public void setDirectedMode(boolean directed) {
		this.directed = directed;
	}

	/** Whether to go on from undiscovered nodes once a start node is done. */
	public void setLookFurtherMode(boolean lookFurther) {
		this.lookFurther = lookFurther;
	}

	/** Starts at the first node of <tt>g</tt>. */
	public void start(Graph g) {
		start(g, g.firstNode());
	}

	/**
	 * Starts at <tt>root</tt>; in look-further mode it then starts again at
	 * each undiscovered node, in node order.
	 */
	public void start(Graph g, Node root) {
		// State is fresh on each start, so one traversal object can be run again.
		stateMap = g.newNodeValues();
		// Undirected mode sees each edge from both ends, and a self loop lies in both lists of its
		// node; this set offers it once.
		offered = new HashSet<Edge>();
		count = 0;
		// A null root goes straight to the look-further pass.
		if (root != null) {
			visit(root);
		}
		if (lookFurther) {
			for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
				Node v = nc.node();
				// Nodes reached from earlier starts are skipped.
				if (stateMap.get(v) == null) {
					lookFurther(v);
					visit(v);
				}
			}
		}
	}

	private void visit(Node v) {
		stateMap.set(v, GRAY);
		// Numbers run 0, 1, 2, ... across all starts.
		preVisit(v, count++);
		for (Edge e = v.firstOutEdge(), next; e != null; e = next) {
			// The successor is read before offering e, since the offer can recurse deep into the
			// graph before returning.
			next = e.nextOutEdge();
			offer(e, v);
		}
		if (!directed) {
			for (Edge e = v.firstInEdge(), next; e != null; e = next) {
				next = e.nextInEdge();
				offer(e, v);
			}
		}
		// A node stays GRAY while its edges are offered, so in directed mode a non-tree edge to a
		// GRAY node leads back to an ancestor.
		stateMap.set(v, BLACK);
	}

	private void offer(Edge e, Node v) {
		if (!offered.add(e)) {
			return;
		}
		Node w = e.opposite(v);
		// Decided before the hook runs, so preTraverse cannot change it.
		boolean treeEdge = stateMap.get(w) == null;
		preTraverse(e, w, treeEdge);
		if (treeEdge) {
			// Recursion depth grows with the longest chain of tree edges.
			visit(w);
			postTraverse(e, w);
		}
	}

	/** Called when <tt>v</tt> is first reached, with its depth-first number. */
	protected void preVisit(Node v, int dfsNumber) {
	}

	/**
	 * Called for each edge at the current node before it is followed;
	 * <tt>w</tt> is its other end, <tt>treeEdge</tt> whether w is undiscovered.
	 */
	protected void preTraverse(Edge e, Node w, boolean treeEdge) {
	}

	/** Called after the subtree reached through the tree edge <tt>e</tt> is done. */
	protected void postTraverse(Edge e, Node w) {
	}

	/** Called before each start node but the first. */
	protected void lookFurther(Node v) {
	}
}
