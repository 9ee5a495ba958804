package graph;

/**
 * A cursor over edges.
 */
public interface EdgeCursor extends ElementCursor {
	Edge current();

	/** Alias of {@link #current()}. */
	default Edge edge() {
		// The same element as current(), typed as Edge.
		return current();
	}
}
