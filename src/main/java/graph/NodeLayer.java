package graph;

/**
 * A list of nodes.
 */
public class NodeLayer extends NodeList {
	public NodeLayer() {
	}

	/** A cursor over the nodes, in list order. */
	public NodeCursor cursor() {
		return new NodesCursor();
	}

	/** Alias of {@link #cursor()}. */
	public NodeCursor nodes() {
		return cursor();
	}

	/** Alias of {@link #cursor()}. */
	public NodeCursor nodeCursor() {
		return cursor();
	}

	/** The first node. */
	public Node firstNode() {
		// The list must not be empty, and its first element must be a Node.
		return (Node) first();
	}

	/** The last node. */
	public Node last() {
		return (Node) super.last();
	}

	/** Removes the first node and returns it, as a queue does. */
	public Node poll() {
		return (Node) pop();
	}

	/**
	 * Reuses the list's cell walk and only casts, so every element of the layer must be a Node.
	 */
	private class NodesCursor extends CellCursor implements NodeCursor {
		public Node current() {
			return (Node) super.current();
		}
	}
}
