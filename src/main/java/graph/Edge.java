package graph;

/**
 * A directed edge of a {@link Graph}.
 */
public class Edge {
	Node source;
	Node target;
	/**
	 * Set by Graph on insertion and lowered by one whenever an earlier edge is hidden.
	 */
	int index;
	ListCell cell;
	ListCell outCell;
	ListCell inCell;

	Edge(Node source, Node target) {
		this.source = source;
		this.target = target;
	}

	/** The position of this edge in the graph's edge sequence. */
	public int index() {
		return index;
	}

	public Node source() {
		return source;
	}

	public Node target() {
		return target;
	}

	/** Alias of {@link #source()}. */
	public Node from() {
		return source;
	}

	/** Alias of {@link #target()}. */
	public Node to() {
		return target;
	}

	/** The end that is not <tt>v</tt>; on a loop, <tt>v</tt> itself. */
	public Node opposite(Node v) {
		// Only source is compared: any node other than the source, incident or not, gets the
		// source back.
		return v == source ? target : source;
	}

	public boolean isLoop() {
		return source == target;
	}

	/** The next edge in the source's out-list, or null. */
	public Edge nextOutEdge() {
		// On a hidden edge the removed cell keeps its links, so this still gives its old
		// successor.
		return outCell.succ() == null ? null : (Edge) outCell.succ().getInfo();
	}

	/** The next edge in the target's in-list, or null. */
	public Edge nextInEdge() {
		return inCell.succ() == null ? null : (Edge) inCell.succ().getInfo();
	}

	/** Alias of {@link #nextOutEdge()}. */
	public Edge nextOut() {
		return nextOutEdge();
	}

	/** Alias of {@link #nextInEdge()}. */
	public Edge nextIn() {
		return nextInEdge();
	}
}
