package graph;

/**
 * A list of edges.
 */
public class EdgeList extends NodeList {
	public EdgeList() {
	}

	/** A cursor over the edges, in list order. */
	public EdgeCursor cursor() {
		return new EdgesCursor();
	}

	/** Alias of {@link #cursor()}. */
	public EdgeCursor edgeCursor() {
		return cursor();
	}

	private class EdgesCursor extends CellCursor implements EdgeCursor {
		public Edge current() {
			// A list holding anything but edges throws ClassCastException here.
			return (Edge) super.current();
		}
	}
}
