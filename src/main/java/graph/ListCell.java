package graph;

/**
 * A cell of a {@link NodeList}: holds one element and links to its neighbours.
 * A cell removed from its list keeps its links, so a walk can go on from it.
 */
public class ListCell {
	Object info;
	/**
	 * Graph's renumbering loops rely on these links staying set after removal.
	 */
	ListCell pred;
	ListCell succ;

	ListCell(Object info) {
		this.info = info;
	}

	/** The element held by this cell. */
	public Object getInfo() {
		return info;
	}

	/** Replaces the element held by this cell. */
	public void setInfo(Object info) {
		// Cell fields in Node and Edge keep pointing at this cell after the element is replaced.
		this.info = info;
	}

	/** The next cell, or null after the last one. */
	public ListCell succ() {
		return succ;
	}

	/** The previous cell, or null before the first one. */
	public ListCell pred() {
		return pred;
	}

	/** Alias of {@link #getInfo()}. */
	public Object value() {
		return info;
	}

	/** Alias of {@link #getInfo()}. */
	public Object getItem() {
		return info;
	}

	/** Alias of {@link #succ()}. */
	public ListCell next() {
		return succ;
	}
}
