package graph.algo;

import graph.Edge;
import graph.Node;
import graph.TraversalStop;

/**
 * Undirected traversal that stops with a {@link TraversalStop} as soon as
 * it meets a non-tree edge or has to look further for another start node.
 */
class TraversalProbe extends GraphTraversal {
	TraversalProbe() {
		setDirectedMode(false);
	}
	protected void preTraverse(Edge e, Node n, boolean isNext) {
		if ( !isNext) throw new TraversalStop(null);
	}
	/**
	 * Needing another start node means one traversal could not reach every node.
	 */
	protected void lookFurther(Node next) {
		throw new TraversalStop(null);
	}
}
