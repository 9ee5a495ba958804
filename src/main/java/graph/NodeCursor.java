package graph;

/**
 * A cursor over nodes.
 */
public interface NodeCursor extends ElementCursor {
	/**
	 * Returns the element under the cursor typed as a node.
	 */
	Node current();

	/** Alias of {@link #current()}. */
	default Node node() {
		return current();
	}
}
