package tools.floating;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import graph.Edge;
import graph.EdgeCursor;
import graph.Graph;
import graph.Node;
import graph.NodeCursor;
import graph.NodeMap;

/**
 * A graph with geometry for its nodes and edges, a node selection and the canvases showing it.
 */
public class Graph2D extends Graph {
    /** The geometry of a node; made on first use. */
    public BoundedShape getNodeRealizer(Node v) {
        // The same instance comes back for a node on every call, so changes to it persist.
        BoundedShape r = m_nodeRealizers.get(v);
        if (r == null) {
            r = new BoundedShape(v);
            m_nodeRealizers.put(v, r);
        }
        return r;
    }

    /** The geometry of an edge; made on first use, without bends. */
    public BoundsProvider getEdgeRealizer(Edge e) {
        BoundsProvider r = m_edgeRealizers.get(e);
        if (r == null) {
            r = new BoundsProvider(this, e);
            m_edgeRealizers.put(e, r);
        }
        return r;
    }

    /** World point where the edge meets its source port. */
    public Point2D.Double getSourcePoint(Edge e) {
        // Creates the realizer when it is missing, so this never fails for lack of one.
        final BoundsProvider r = getEdgeRealizer(e);
        return new Point2D.Double(r.getSourceLocator().locateX(r.getSourceShape()),
                                  r.getSourceLocator().locateY(r.getSourceShape()));
    }

    /** World point where the edge meets its target port. */
    public Point2D.Double getTargetPoint(Edge e) {
        final BoundsProvider r = getEdgeRealizer(e);
        return new Point2D.Double(r.getTargetLocator().locateX(r.getTargetShape()),
                                  r.getTargetLocator().locateY(r.getTargetShape()));
    }

    public boolean isSelected(Node v) {
        return m_selected.contains(v);
    }

    public void setSelected(Node v, boolean selected) {
        // The selection is a set: selecting twice keeps one entry.
        if (selected) m_selected.add(v);
        else m_selected.remove(v);
    }

    /** An empty list for bends. */
    public BendList createBendLayer() {
        return new BendList();
    }

    /** The data provider registered under key, or null. */
    public NodeMap getNodeMap(Object key) {
        return getDataProvider(key);
    }

    /**
     * Starts a change: the views are repainted once, when the outermost change ends.
     */
    public void beginChange() {
        // Calls pair with endChange; only the endChange that brings the depth back to 0 repaints.
        m_changeDepth++;
    }

    public void endChange() {
        if (--m_changeDepth == 0) repaintViews();
    }

    /**
     * This graph knows a single change mode, so the value is not kept.
     */
    public void setChangeMode(byte mode) {
    }

    /**
     * Hides the edges from display only: they stay in the graph, in {@link #edges()}, with their
     * geometry, until the next {@link #updateViews()}.
     */
    public void hideEdges(EdgeCursor ec) {
        // The loop consumes the cursor, leaving it past the end.
        for (; ec.ok(); ec.next()) m_hidden.add(ec.edge());
        // Repaints at once outside a change, otherwise when the outermost change ends.
        changed();
    }

    /**
     * Hides the nodes from display only, like {@link #hideEdges(EdgeCursor)}.
     */
    public void hideNodes(NodeCursor nc) {
        for (; nc.ok(); nc.next()) m_hidden.add(nc.node());
        changed();
    }

    /**
     * Nodes and edges share one set.
     */
    boolean isHidden(Object nodeOrEdge) {
        return m_hidden.contains(nodeOrEdge);
    }

    /**
     * Shows the hidden nodes and edges again and repaints every canvas showing this graph.
     */
    public void updateViews() {
        // Repaints at once, even inside a change, without waiting for endChange.
        m_hidden.clear();
        repaintViews();
    }

    void addView(Canvas view) {
        m_views.add(view);
    }

    private void changed() {
        if (m_changeDepth == 0) repaintViews();
    }

    private void repaintViews() {
        // Each view ends its lockView and then repaints or notifies its listeners.
        for (Canvas view : m_views) view.graphUpdated();
    }

    private final Map<Node, BoundedShape> m_nodeRealizers = new HashMap<>();
    private final Map<Edge, BoundsProvider> m_edgeRealizers = new HashMap<>();
    private final Set<Node> m_selected = new HashSet<>();
    private final Set<Object> m_hidden = new HashSet<>();
    private final List<Canvas> m_views = new ArrayList<>();
    private int m_changeDepth;
}
