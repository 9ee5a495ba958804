package layout.hierarchic;

import graph.EdgeNodeMap;
import graph.Edge;
import graph.Graph;
import graph.Node;
import graph.NodeCursor;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A graph with a box per node and absolute end points per edge, as the layout stages read and
 * write them. Data for the stages is registered as data providers under the keys of LayoutKeys.
 */
public class LayoutGraph extends Graph {
    private final Map<Object, Rectangle2D.Double> layouts = new HashMap<Object, Rectangle2D.Double>();
    private final Map<Edge, Point2D.Double> sourcePoints = new HashMap<Edge, Point2D.Double>();
    private final Map<Edge, Point2D.Double> targetPoints = new HashMap<Edge, Point2D.Double>();

    /**
     * Returns the box of the node, created empty at the origin on first request; callers set its
     * x, y, width and height on it.
     */
    public Rectangle2D.Double getLayout(Object node) {
        // The same box is returned each time, so edits to it persist.
        Rectangle2D.Double r = layouts.get(node);

        if (r == null) {
            r = new Rectangle2D.Double();
            layouts.put(node, r);
        }

        return r;
    }

    /**
     * Returns the absolute point where the edge leaves its source; the centre of the source's box
     * while none was set.
     */
    public Point2D.Double getSourcePoint(Edge e) {
        Point2D.Double p = sourcePoints.get(e);
        // A set point is returned as the stored object, so editing it changes the edge; the
        // default is a fresh point, so edits to it are lost.
        return p != null ? p : center(e.source());
    }

    /**
     * Returns the absolute point where the edge enters its target; the centre of the target's box
     * while none was set.
     */
    public Point2D.Double getTargetPoint(Edge e) {
        Point2D.Double p = targetPoints.get(e);
        return p != null ? p : center(e.target());
    }

    // Stores a copy, so one point object handed to several edges is not shared between them.
    public void setSourcePoint(Edge e, Point2D p) {
        sourcePoints.put(e, new Point2D.Double(p.getX(), p.getY()));
    }

    public void setTargetPoint(Edge e, Point2D p) {
        targetPoints.put(e, new Point2D.Double(p.getX(), p.getY()));
    }

    private Point2D.Double center(Node v) {
        // A node without a box gets an empty one at the origin, so the default point is then (0,
        // 0).
        Rectangle2D.Double r = getLayout(v);
        return new Point2D.Double(r.getCenterX(), r.getCenterY());
    }

    /**
     * Creates a node; it gets the next index.
     */
    public Node createNode() {
        return newNode();
    }

    /**
     * Removes the node with its edges.
     */
    public void removeNode(Node v) {
        // Edge end points set for this node's edges stay in their maps.
        layouts.remove(v);
        delNode(v);
    }

    /**
     * Tells the graph that the edge's points or data changed. Nothing here is derived from them,
     * so there is nothing to update.
     */
    public void updateEdge(Edge e) {
    }

    /**
     * Sorts the in-edge list of every node with inComparator and the out-edge list with
     * outComparator. The sort is stable and never fails on an inconsistent comparator; a null
     * comparator leaves that side as it is.
     */
    public void sortEdges(Comparator inComparator, Comparator outComparator) {
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            // Each side is checked per node, so a null comparator skips only that side.
            if (inComparator != null) {
                nc.node().sortInEdges(inComparator);
            }

            if (outComparator != null) {
                nc.node().sortOutEdges(outComparator);
            }
        }
    }

    /**
     * Releases an edge map that a stage made for this graph.
     */
    public void disposeEdgeMap(EdgeNodeMap map) {
        disposeMap(map);
    }
}
