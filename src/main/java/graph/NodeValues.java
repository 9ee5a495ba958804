/*
 * Adds writes to the inherited map: each typed setter boxes its value and stores it through set,
 * where the typed getters read it back.
 */
package graph;

/**
 * A {@link NodeMap} whose values can be written.
 */
public class NodeValues extends NodeMap {
	public NodeValues() {
	}

	public void set(Object key, Object value) {
		values.put(key, value);
	}

	public void setInt(Object key, int value) {
		set(key, Integer.valueOf(value));
	}

	public void setDouble(Object key, double value) {
		set(key, Double.valueOf(value));
	}

	public void setBool(Object key, boolean value) {
		set(key, Boolean.valueOf(value));
	}
}
