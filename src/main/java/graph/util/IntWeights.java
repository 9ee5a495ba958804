package graph.util;

import graph.NodeMap;

/**
 * A map whose int values are computed by {@link #getInt(Object)}.
 */
public abstract class IntWeights extends NodeMap {
	/**
	 * Only getInt is computed; get and getDouble still read the empty base map and give null and
	 * 0.0.
	 */
	public abstract int getInt(Object key);
}
