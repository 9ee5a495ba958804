package tools.floating;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import graph.EdgeCursor;
import graph.NodeCursor;

import tools.event.CanvasEvent;
import tools.event.CanvasListener;
import tools.event.EventSource;

/**
 * Shows a {@link Graph2D}: one canvas component fills this panel and paints the graph and the
 * added painters in world coordinates. World point (x, y) lies at pixel
 * ((x - originX) * zoom, (y - originY) * zoom) of the canvas component.
 */
public class Canvas extends JPanel implements EventSource {
    /**
     * Registers with the graph so that its updates reach graphUpdated; nothing here unregisters
     * it.
     */
    public Canvas(Graph2D graph) {
        super(new BorderLayout());
        m_graph = graph;
        m_component = new CanvasComponent();
        add(m_component, BorderLayout.CENTER);
        graph.addView(this);
    }

    public Graph2D getGraph2D() {
        return m_graph;
    }

    /** The component that paints the graph and gets the mouse events. */
    public JComponent getCanvasComponent() {
        return m_component;
    }

    /**
     * Installs a tool: the previous one is deactivated and unhooked, the new one gets this view,
     * the canvas component's mouse events (wheel events too if it listens to them) and is
     * activated. Null leaves no tool.
     */
    public void setTool(Tool tool) {
        // The old tool is deactivated before it loses its listeners, and the new one gets its view
        // and listeners before it is activated, so activate can already use both.
        if (m_tool != null) {
            m_tool.activate(false);
            m_component.removeMouseListener(m_tool);
            m_component.removeMouseMotionListener(m_tool);
            if (m_tool instanceof MouseWheelListener) m_component.removeMouseWheelListener((MouseWheelListener) m_tool);
        }
        m_tool = tool;
        if (tool != null) {
            tool.setActiveView(this);
            m_component.addMouseListener(tool);
            m_component.addMouseMotionListener(tool);
            // Wheel events reach only tools that implement MouseWheelListener.
            if (tool instanceof MouseWheelListener) m_component.addMouseWheelListener((MouseWheelListener) tool);
            tool.activate(true);
        }
    }

    /** Pixels per world unit. */
    public double getZoom() {
        return m_zoom;
    }

    /** Sets the zoom and keeps the world point at the centre of the view. */
    public void setZoom(double zoom) {
        // The centre is read at the old zoom. Example: width 200, origin 0, zoom 1 gives centre
        // 100, and at zoom 2 the origin becomes 100 - 200/4 = 50. Listeners get type 4 from
        // setCenter before type 3.
        final Point2D center = getCenter();
        m_zoom = zoom;
        setCenter(center.getX(), center.getY());
        fireCanvasEvent(3);
    }

    /** The world point at the centre of the visible area. */
    public Point2D getCenter() {
        // Uses this panel's size, which the canvas component fills as its only child at CENTER.
        return new Point2D.Double(m_originX + getWidth() / (2 * m_zoom), m_originY + getHeight() / (2 * m_zoom));
    }

    /** Scrolls so that the world point (x, y) is at the centre of the visible area. */
    public void setCenter(double x, double y) {
        m_originX = x - getWidth() / (2 * m_zoom);
        m_originY = y - getHeight() / (2 * m_zoom);
        fireCanvasEvent(4);
    }

    /** World x to canvas component pixel. */
    public int toViewX(double x) {
        // Rounded to the nearest pixel, so toWorldX of the result can differ from x by up to half
        // a pixel.
        return (int) Math.round((x - m_originX) * m_zoom);
    }

    public int toViewY(double y) {
        return (int) Math.round((y - m_originY) * m_zoom);
    }

    /** Canvas component pixel to world x. */
    public double toWorldX(int x) {
        return m_originX + x / m_zoom;
    }

    public double toWorldY(int y) {
        return m_originY + y / m_zoom;
    }

    /**
     * 0 shows the graph; 3 is for dragging: the hidden nodes and edges, which are the moving ones,
     * are painted on top of the rest.
     */
    public void setViewMode(int mode) {
        m_viewMode = mode;
        // While locked, the mode is still stored and shows at the next updateView.
        if (!m_locked) updateView();
    }

    /**
     * Freezes the display until the next {@link #updateView()}: the repaints that setViewMode and
     * updateWorldRect ask for in between are skipped.
     */
    public void lockView() {
        m_locked = true;
    }

    /** Repaints the whole view. */
    public void updateView() {
        m_locked = false;
        m_component.repaint();
    }

    /** Repaints the pixels covering this world rectangle. */
    public void updateWorldRect(double x, double y, double w, double h) {
        // ceil and the extra pixel cover the pixel cut by rounding the corner. Example: w 10.2 at
        // zoom 1 repaints 12 pixels wide.
        if (!m_locked) m_component.repaint(toViewX(x), toViewY(y), (int) Math.ceil(w * m_zoom) + 1, (int) Math.ceil(h * m_zoom) + 1);
    }

    /** Sets the cursor of the canvas component; null shows this view's cursor. */
    public void setViewCursor(Cursor cursor) {
        m_component.setCursor(cursor);
    }

    /** The tip is shown over the canvas component. */
    public void setToolTipText(String text) {
        m_component.setToolTipText(text);
    }

    /** Adds a painter, painted after the graph. */
    public void addPainter(Paintable painter) {
        m_painters.add(painter);
    }

    public void removePainter(Paintable painter) {
        m_painters.remove(painter);
    }

    /** Paints the nodes and edges that are hidden or not, as asked. */
    private void paintGraph(Graphics2D g, boolean hidden) {
        for (EdgeCursor ec = m_graph.edges(); ec.ok(); ec.next()) {
            // Edges are drawn before nodes, so node outlines lie over the edge ends.
            if (m_graph.isHidden(ec.edge()) == hidden) g.draw(m_graph.getEdgeRealizer(ec.edge()).getPath());
        }
        for (NodeCursor nc = m_graph.nodes(); nc.ok(); nc.next()) {
            if (m_graph.isHidden(nc.node()) == hidden) {
                final BoundedShape s = m_graph.getNodeRealizer(nc.node());
                g.draw(new Rectangle2D.Double(s.getX(), s.getY(), s.getWidth(), s.getHeight()));
            }
        }
    }

    private class CanvasComponent extends JComponent {
        protected void paintComponent(Graphics g) {
            // A copy keeps the scale and translate off the caller's Graphics, and finally disposes
            // it even when a painter throws.
            final Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.setColor(getForeground());
                // Scale, then translate: a point is first shifted by the origin and then scaled,
                // as in toViewX.
                g2.scale(m_zoom, m_zoom);
                g2.translate(-m_originX, -m_originY);
                paintGraph(g2, false);
                // Hidden nodes and edges show only in mode 3, drawn after the rest so they lie on
                // top.
                if (m_viewMode == 3) paintGraph(g2, true);
                // Painters run last, in adding order, still in world coordinates.
                for (Paintable p : m_painters) p.paint(g2);
            } finally {
                g2.dispose();
            }
        }
    }

    private final Graph2D m_graph;
    private final JComponent m_component;
    private final List<Paintable> m_painters = new ArrayList<>();
    private Tool m_tool;
    private double m_zoom = 1;
    private double m_originX;
    private double m_originY;
    private int m_viewMode;
    private boolean m_locked;

    /** The tool installed last, or null. */
    public Tool getTool() {
        return m_tool;
    }

    public CanvasModel getModel() {
        return m_model;
    }

    /**
     * The listener gets this view's CanvasEvents: type 0 when the graph asks its views to update,
     * 3 after a zoom change and 4 after a centre change.
     */
    public void addCanvasListener(CanvasListener listener) {
        m_listeners.add(listener);
    }

    /**
     * Called when the graph asks its views to update; ends a {@link #lockView()}. Without
     * listeners the whole view is repainted; otherwise they get a type 0 event and do the repaint
     * (a DirtyRegionTracker repaints only the region that changed).
     */
    void graphUpdated() {
        // The lock is cleared even when listeners take over, so the repaint they ask for is not
        // skipped.
        m_locked = false;
        if (m_listeners.isEmpty()) updateView();
        else fireCanvasEvent(0);
    }

    /**
     * Whether this view is on screen. Together with {@link #isValid()} (laid out) it tells a
     * CanvasListener that the view can be relied on while it repaints.
     */
    public boolean isReady() {
        return isShowing();
    }

    private void fireCanvasEvent(int type) {
        final CanvasEvent event = new CanvasEvent(this, type);
        // Adding a listener from inside handleEvent would fail with
        // ConcurrentModificationException.
        for (CanvasListener listener : m_listeners) listener.handleEvent(event);
    }

    private final CanvasModel m_model = new CanvasModel();
    private final List<CanvasListener> m_listeners = new ArrayList<>();
}
