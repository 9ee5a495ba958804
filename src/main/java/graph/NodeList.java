package graph;

import java.util.AbstractCollection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list of cells, each holding any Object.
 * Cells can be removed, kept, and linked in again (also into another list).
 */
public class NodeList extends AbstractCollection<Object> {
	/**
	 * head and tail are null exactly when the list is empty; size counts the linked cells.
	 */
	private ListCell head;
	private ListCell tail;
	private int size;

	public NodeList() {
	}

	/** Appends <tt>o</tt>. */
	public boolean add(Object o) {
		addLast(o);
		return true;
	}

	/** Inserts <tt>o</tt> at the front and returns its new cell. */
	public ListCell addFirst(Object o) {
		ListCell c = new ListCell(o);
		addFirstCell(c);
		return c;
	}

	/** Appends <tt>o</tt> and returns its new cell. */
	public ListCell addLast(Object o) {
		ListCell c = new ListCell(o);
		addLastCell(c);
		return c;
	}

	/** Inserts <tt>o</tt> at the front, as a stack does. */
	public void push(Object o) {
		addFirst(o);
	}

	/** Removes the first cell and returns its element. */
	public Object pop() {
		// The list must not be empty; on an empty list head is null.
		ListCell c = head;
		removeCell(c);
		return c.info;
	}

	/** The first element. */
	public Object first() {
		return head.info;
	}

	/** The last element. */
	public Object last() {
		return tail.info;
	}

	/** The first cell, or null when the list is empty. */
	public ListCell firstCell() {
		return head;
	}

	/** The last cell, or null when the list is empty. */
	public ListCell lastCell() {
		return tail;
	}

	/**
	 * Unlinks <tt>c</tt> from this list. The cell keeps its own
	 * <tt>pred()</tt> and <tt>succ()</tt>, so a walk can go on from it.
	 */
	public void removeCell(ListCell c) {
		// c must be a cell of this list. Its own links are left as they are, so an iterator or
		// cursor standing on it can still step on.
		if (c.pred != null) {
			c.pred.succ = c.succ;
		} else {
			head = c.succ;
		}
		if (c.succ != null) {
			c.succ.pred = c.pred;
		} else {
			tail = c.pred;
		}
		size--;
	}

	/** Links the detached cell <tt>c</tt> in at the front. */
	public void addFirstCell(ListCell c) {
		// link overwrites c's old links, so c must not still be linked into a list that points to
		// it.
		if (head == null) {
			link(c, null, null);
		} else {
			insertCellBefore(c, head);
		}
	}

	/** Links the detached cell <tt>c</tt> in at the end. */
	public void addLastCell(ListCell c) {
		if (tail == null) {
			link(c, null, null);
		} else {
			insertCellAfter(c, tail);
		}
	}

	/** Links the detached cell <tt>c</tt> in right before <tt>ref</tt>. */
	public void insertCellBefore(ListCell c, ListCell ref) {
		link(c, ref.pred, ref);
	}

	/** Links the detached cell <tt>c</tt> in right after <tt>ref</tt>. */
	public void insertCellAfter(ListCell c, ListCell ref) {
		link(c, ref, ref.succ);
	}

	/**
	 * A null p makes c the head and a null s makes it the tail, so the same code serves empty,
	 * front, middle and end.
	 */
	private void link(ListCell c, ListCell p, ListCell s) {
		c.pred = p;
		c.succ = s;
		if (p != null) {
			p.succ = c;
		} else {
			head = c;
		}
		if (s != null) {
			s.pred = c;
		} else {
			tail = c;
		}
		size++;
	}

	public int size() {
		return size;
	}

	public void clear() {
		// Drops the cells without unlinking them, so cells held outside keep their old links.
		head = tail = null;
		size = 0;
	}

	public Iterator<Object> iterator() {
		return new Iterator<Object>() {
			private ListCell nextCell = head;
			private ListCell lastCell;

			public boolean hasNext() {
				return nextCell != null;
			}

			public Object next() {
				if (nextCell == null) {
					throw new NoSuchElementException();
				}
				lastCell = nextCell;
				nextCell = nextCell.succ;
				return lastCell.info;
			}

			public void remove() {
				// nextCell has already moved past lastCell, so unlinking lastCell does not disturb
				// the walk.
				removeCell(lastCell);
			}
		};
	}

	/** A cursor over the elements, in list order. */
	public ElementCursor cursor() {
		return new CellCursor();
	}

	/** Appends the elements of <tt>other</tt>, in order, and empties it. */
	public void splice(NodeList other) {
		// Copies the elements into new cells; the cells of other are not reused.
		for (ListCell c = other.head; c != null; c = c.succ) {
			addLast(c.info);
		}
		other.clear();
	}

	/**
	 * Sorts the elements by <tt>comparator</tt>. The sort is stable and
	 * never fails, even on an inconsistent comparator.
	 */
	public void sort(Comparator comparator) {
		// The sorted elements are written back into the existing cells in order, so cells keep
		// their places and only their info changes; a cell held outside may now hold another
		// element.
		Object[] items = toArray();
		mergeSort(items, new Object[items.length], 0, items.length, comparator);
		int i = 0;
		for (ListCell c = head; c != null; c = c.succ) {
			c.info = items[i++];
		}
	}

	private static void mergeSort(Object[] a, Object[] tmp, int from, int to, Comparator cmp) {
		// Works on the half-open range [from, to).
		if (to - from < 2) {
			return;
		}
		// The unsigned shift keeps the midpoint right even if from + to overflows int.
		int mid = (from + to) >>> 1;
		mergeSort(a, tmp, from, mid, cmp);
		mergeSort(a, tmp, mid, to, cmp);
		System.arraycopy(a, from, tmp, from, to - from);
		int i = from, j = mid, k = from;
		while (i < mid && j < to) {
			// The right element is taken only when strictly smaller, so equal elements keep their
			// order. Each step consumes one element, so an inconsistent comparator still ends with
			// every element placed once.
			a[k++] = cmp.compare(tmp[j], tmp[i]) < 0 ? tmp[j++] : tmp[i++];
		}
		while (i < mid) {
			a[k++] = tmp[i++];
		}
		while (j < to) {
			a[k++] = tmp[j++];
		}
	}

	/**
	 * A cursor that walks the cells of this list.
	 */
	class CellCursor implements ElementCursor {
		/**
		 * Starts at the head as it is when the cursor is made; on an empty list ok() is false at
		 * once.
		 */
		private ListCell cell = head;

		public boolean ok() {
			return cell != null;
		}

		public void next() {
			// Only valid while ok() is true.
			cell = cell.succ;
		}

		public void prev() {
			cell = cell.pred;
		}

		public void toFirst() {
			cell = head;
		}

		public void toLast() {
			cell = tail;
		}

		public Object current() {
			return cell.info;
		}
	}
}
