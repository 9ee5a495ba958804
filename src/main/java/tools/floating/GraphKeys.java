package tools.floating;

/**
 * Keys under which a {@link Graph2D} holds its data providers.
 */
public class GraphKeys {
    /** A map that answers getBool(edge) with true for orthogonally routed edges. */
    public static final Object ORTHOGONAL_ROUTING_DPKEY = "GraphKeys.ORTHOGONAL_ROUTING_DPKEY";
}
