package graph;

/**
 * A writable map for values of edges (and nodes).
 */
public class EdgeNodeMap extends NodeValues {
	/**
	 * Adds nothing to NodeValues; its methods are inherited unchanged.
	 */
	public EdgeNodeMap() {
	}
}
