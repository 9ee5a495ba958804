package graph.util.queue;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import graph.Graph;
import graph.Node;

/**
 * A queue of nodes that yields the node with the smallest key first; among
 * equal keys, the one with the smallest index.
 */
public class NodePriorityQueue {
	private final Map<Node, Double> keys = new HashMap<Node, Double>();
	/**
	 * The order reads keys, so a node's key must not change while it is in the set.
	 */
	private final TreeSet<Node> queue = new TreeSet<Node>((a, b) -> {
		int c = Double.compare(keys.get(a), keys.get(b));
		// The index breaks ties; a TreeSet treats a compare of 0 as a duplicate and would drop the
		// node.
		return c != 0 ? c : Integer.compare(a.index(), b.index());
	});

	/** An empty queue for nodes of <tt>graph</tt>. */
	public NodePriorityQueue(Graph graph) {
	}

	public void insert(Node v, double key) {
		// v must not be queued already: changing its key while in the set breaks the order.
		keys.put(v, key);
		queue.add(v);
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	/** Removes and returns the node with the smallest key. */
	public Node extractMin() {
		// null when the queue is empty.
		return queue.pollFirst();
	}

	/** Gives <tt>v</tt> the new key; does nothing for a node not in the queue. */
	public void decreaseKey(Node v, double key) {
		// Removal runs with the old key still in keys, so it finds the node; a larger key works
		// too.
		if (queue.remove(v)) {
			insert(v, key);
		}
	}
}
