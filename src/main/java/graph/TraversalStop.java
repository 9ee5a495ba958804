package graph;

/**
 * Thrown by a traversal hook to end the traversal at once.
 */
public class TraversalStop extends RuntimeException {
	/**
	 * Unchecked, so hooks can throw it without declaring it.
	 */
	public TraversalStop(String message) {
		super(message);
	}
}
