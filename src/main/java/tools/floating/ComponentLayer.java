package tools.floating;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Puts Swing components over the graph of a {@link Canvas}. The components sit under a
 * {@link ParentMarker} inside the canvas component and are painted with the graph, each through
 * its AffineTransform; a {@link FloatingTool} around the canvas's current tool passes them the
 * mouse events, and the events they do not consume go on to that tool.
 */
public class ComponentLayer {

    /**
     * Installs the floating tool on the canvas, around the tool the canvas has now.
     */
    public ComponentLayer(Canvas canvas) {
        m_canvas = canvas;
        // The marker keeps a size of 0 x 0, so that the window never sends mouse events straight to
        // the components under it: they get them only through the floating tool.
        m_marker = new ParentMarker();
        canvas.getCanvasComponent().add(m_marker);
        // The canvas's tool may be null here. A later setTool on the canvas replaces the floating
        // tool, and the components then get no mouse events.
        m_tool = new FloatingTool(canvas.getTool());
        canvas.setTool(m_tool);
        canvas.addPainter(m_painter);
    }

    /**
     * Shows the component over the graph. The transform maps the component's own pixels to world
     * coordinates. Components added earlier lie on top. A component without a size gets its
     * preferred size.
     */
    public void add(JComponent component, AffineTransform transform) {
        // Only a zero width or height is replaced; a size the caller set is kept.
        if (component.getWidth() == 0 || component.getHeight() == 0) component.setSize(component.getPreferredSize());
        // Appended to the marker, so it is painted before the earlier components and lies under
        // them.
        m_marker.add(component);
        // Lays out the component's children at its new size.
        component.validate();
        // Only the children present now are tagged; children added later carry no marker.
        setParentKey(component, m_marker);
        m_transforms.put(component, transform);
        m_tool.addFloatingComponent(component, transform);
        m_canvas.updateView();
    }

    public void remove(JComponent component) {
        // Undoes add in reverse order.
        m_tool.removeFloatingComponent(component);
        m_transforms.remove(component);
        setParentKey(component, null);
        m_marker.remove(component);
        m_canvas.updateView();
    }

    /** Tags the component and every JComponent inside it with the marker (null removes the tag). */
    private static void setParentKey(Component component, ParentMarker marker) {
        if (component instanceof JComponent) ((JComponent) component).putClientProperty(PARENT_KEY, marker);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) setParentKey(child, marker);
        }
    }

    /**
     * Paints the components in world coordinates, the last added first, so that earlier ones lie on
     * top as they do for the hit test.
     */
    private class ComponentPainter implements Paintable {
        public void paint(Graphics2D g) {
            // Index 0 is the earliest added; painting from the end draws it last, on top.
            for (int i = m_marker.getComponentCount() - 1; i >= 0; --i) {
                final JComponent component = (JComponent) m_marker.getComponent(i);
                final Graphics2D g2 = (Graphics2D) g.create();
                try {
                    // Applied after the world transform already on g, so component pixels land in
                    // world coordinates.
                    g2.transform(m_transforms.get(component));
                    component.paint(g2);
                } finally {
                    g2.dispose();
                }
            }
        }

        /** The union of the transformed component rectangles; empty (negative size) without any. */
        public Rectangle getBounds() {
            // Starts with a negative size so the first rectangle replaces it instead of being
            // unioned with (0,0).
            final Rectangle bounds = new Rectangle(0, 0, -1, -1);
            for (Component component : m_marker.getComponents()) {
                // getBounds of the transformed shape is rounded outward to whole units.
                final Rectangle r = m_transforms.get(component).createTransformedShape(
                        new Rectangle(0, 0, component.getWidth(), component.getHeight())).getBounds();
                if (bounds.width < 0) bounds.setBounds(r);
                else bounds.add(r);
            }
            return bounds;
        }
    }

    /**
     * The parent of the floating components inside the canvas component. Every JComponent inside
     * them carries it under the client property "JCOMPONENT_PARENT_KEY".
     */
    static class ParentMarker extends JComponent {
    }

    /**
     * Every JComponent inside the floating components carries the marker under this key; remove
     * sets it back to null.
     */
    private static final String PARENT_KEY = "JCOMPONENT_PARENT_KEY";

    private final Canvas m_canvas;
    private final ParentMarker m_marker;
    private final FloatingTool m_tool;
    private final Map<Component, AffineTransform> m_transforms = new HashMap<>();
    private final Paintable m_painter = new ComponentPainter();
}
