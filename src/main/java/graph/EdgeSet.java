package graph;

/**
 * A list of edges that holds each edge once: adding an edge that is already
 * there does nothing.
 */
public class EdgeSet extends EdgeList {
	public EdgeSet() {
	}

	public boolean add(Object o) {
		// For a duplicate, add returns false and the list stays unchanged.
		return !contains(o) && super.add(o);
	}
}
