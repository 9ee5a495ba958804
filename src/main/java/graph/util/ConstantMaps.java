package graph.util;

import graph.NodeMap;

/**
 * Maps that give every element the same value.
 */
public class ConstantMaps {
	private ConstantMaps() {}

	/** A map that reads <tt>value</tt> for every element. */
	public static NodeMap constant(final Object value) {
		return new NodeMap() {
			public Object get(Object key) {
				// The typed reads of NodeMap go through get, so they see value too.
				return value;
			}
		};
	}
}
