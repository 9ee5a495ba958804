package graph.util;

import graph.Edge;
import graph.EdgeNodeMap;
import graph.Node;
import graph.NodeValues;

/**
 * Maps that are views over arrays, indexed by the element's index.
 */
public class NodeMapFactory {
	private NodeMapFactory() {}

	/** Int values of nodes, kept in <tt>values</tt>. */
	public static NodeValues fromIntArray(final int[] values) {
		return new NodeValues() {
			public int getInt(Object key) {
				// Only getInt and setInt use the array; get, set and the other typed methods still
				// use the hash map. Keys must be Nodes with an index inside the array.
				return values[((Node) key).index()];
			}

			public void setInt(Object key, int value) {
				values[((Node) key).index()] = value;
			}
		};
	}

	/** Boolean values of nodes, kept in <tt>values</tt>. */
	public static NodeValues wrapBooleans(final boolean[] values) {
		return new NodeValues() {
			public boolean getBool(Object key) {
				// Only getBool and setBool use the array; keys must be Nodes with an index inside
				// it.
				return values[((Node) key).index()];
			}

			public void setBool(Object key, boolean value) {
				values[((Node) key).index()] = value;
			}
		};
	}

	/** Values of edges, kept in <tt>values</tt>; unset edges read as null. */
	public static EdgeNodeMap createIndexEdgeMap(final Object[] values) {
		return new EdgeNodeMap() {
			public Object get(Object key) {
				// Keys must be Edges with an index inside the array.
				return values[((Edge) key).index()];
			}

			public void set(Object key, Object value) {
				values[((Edge) key).index()] = value;
			}
		};
	}
}
