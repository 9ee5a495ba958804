package graph;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of nodes or edges, read by the element. An element without a value
 * reads as null, 0 or false.
 */
public class NodeMap {
	/**
	 * Package-visible so NodeValues can write into it.
	 */
	final Map<Object, Object> values = new HashMap<Object, Object>();

	public NodeMap() {
	}

	public Object get(Object key) {
		return values.get(key);
	}

	public int getInt(Object key) {
		Object v = get(key);
		// Missing keys and non-Number values read 0; a Double is truncated, so 2.7 reads 2.
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public double getDouble(Object key) {
		Object v = get(key);
		return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
	}

	public boolean getBool(Object key) {
		// Only Boolean.TRUE reads true; the String "true" reads false.
		return Boolean.TRUE.equals(get(key));
	}
}
