package tools.floating;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import graph.Edge;

/**
 * The geometry of an edge: its bends from source to target, and a port at each end.
 */
public class BoundsProvider {
    /**
     * Made through Graph2D.getEdgeRealizer, which keeps one per edge.
     */
    BoundsProvider(Graph2D graph, Edge edge) {
        m_graph = graph;
        m_edge = edge;
    }

    public int bendCount() {
        return m_bends.size();
    }

    /** The bends in source to target order. */
    public EdgeBendIterator bendCursor() {
        return new EdgeBendIterator(m_bends);
    }

    /** Position of the bend in {@link #bendCursor()} order, or -1. */
    public int getBendIndex(BendHandle bend) {
        // BendHandle does not override equals, so this matches by identity; a bend of another edge
        // gives -1.
        return m_bends.indexOf(bend);
    }

    BendHandle getBend(int index) {
        return m_bends.get(index);
    }

    /** The first bend, or null when there is none. */
    public BendHandle getSourceBend() {
        return m_bends.isEmpty() ? null : m_bends.get(0);
    }

    /** The last bend, or null when there is none. */
    public BendHandle getTargetBend() {
        return m_bends.isEmpty() ? null : m_bends.get(m_bends.size() - 1);
    }

    /** Appends a bend at (x, y), next to the target. */
    public BendHandle addBend(double x, double y) {
        final BendHandle bend = new BendHandle(m_edge, x, y);
        m_bends.add(bend);
        return bend;
    }

    /**
     * Inserts a bend at (x, y) next to ref: before it (source side) when where is 1, after it
     * (target side) when where is 0.
     */
    public BendHandle addBend(double x, double y, BendHandle ref, int where) {
        final BendHandle bend = new BendHandle(m_edge, x, y);
        // A ref not on this edge makes indexOf -1, so the bend goes to the front for either where.
        // Any where other than 1 inserts after ref.
        m_bends.add(m_bends.indexOf(ref) + (where == 1 ? 0 : 1), bend);
        return bend;
    }

    void removeBend(BendHandle bend) {
        // An absent bend leaves the list unchanged.
        m_bends.remove(bend);
    }

    public BoundedShape getSourceShape() {
        // Looked up on every call, so it follows the node's current shape.
        return m_graph.getNodeRealizer(m_edge.source());
    }

    public BoundedShape getTargetShape() {
        return m_graph.getNodeRealizer(m_edge.target());
    }

    public PortLocator getSourceLocator() {
        return m_sourceLocator;
    }

    public PortLocator getTargetLocator() {
        return m_targetLocator;
    }

    /**
     * This view draws a single layer, so the layer is not kept.
     */
    public void setLayer(byte layer) {
    }

    /** Sets r to the world bounds of the edge's polyline. */
    public void calcBounds(Rectangle2D r) {
        r.setRect(getPath().getBounds2D());
    }

    /** The polyline from the source port through the bends to the target port. */
    Path2D.Double getPath() {
        final Path2D.Double path = new Path2D.Double();
        // Ports are located on every call, so the path follows nodes that have moved since the
        // last call.
        path.moveTo(m_sourceLocator.locateX(getSourceShape()), m_sourceLocator.locateY(getSourceShape()));
        for (BendHandle b : m_bends) path.lineTo(b.getX(), b.getY());
        path.lineTo(m_targetLocator.locateX(getTargetShape()), m_targetLocator.locateY(getTargetShape()));
        return path;
    }

    private final Graph2D m_graph;
    private final Edge m_edge;
    private final List<BendHandle> m_bends = new ArrayList<>();
    /**
     * The getters hand out these same instances, so a change made through one applies to this
     * edge.
     */
    private final PortLocator m_sourceLocator = new PortLocator();
    private final PortLocator m_targetLocator = new PortLocator();
}
