package tools.floating;

/**
 * Places the port of an edge end on its node: at the centre of the node's shape.
 */
public class PortLocator {
    /** World x of the port on the given node shape. */
    public double locateX(BoundedShape shape) {
        // Every edge end on this node gets the same point, the shape's centre.
        return shape.getCenterX();
    }

    /** World y of the port on the given node shape. */
    public double locateY(BoundedShape shape) {
        // Same rule as locateX, so both coordinates come from one point.
        return shape.getCenterY();
    }
}
