package graph;

/**
 * Walks the elements of a sequence. {@link #ok()} is false after stepping
 * past either end.
 */
public interface ElementCursor {
	/** Whether the cursor stands on an element. */
	boolean ok();

	/** Steps to the next element. */
	void next();

	/** Steps to the previous element. */
	void prev();

	/** Moves to the first element. */
	void toFirst();

	/** Moves to the last element. */
	void toLast();

	/** The element the cursor stands on. */
	Object current();
}
