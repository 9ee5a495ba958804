/*
 * Lets Swing components that are drawn under an AffineTransform on the canvas receive mouse input
 * and repaint correctly, while passing everything they do not consume to an optional delegate
 * Tool. Each mouse handler first re-resolves the hover target through findTarget, then delivers a
 * re-targeted copy of the event through MouseTarget and dispatchMouse, updates the cursor, and
 * forwards the original event to the delegate unless the copy was consumed. m_hoverTarget,
 * m_pressTarget and the press counter m_pressed carry the state between events. On activation a
 * RepaintManagerWrapper is installed, which maps dirty rectangles of components inside a floating
 * component onto the canvas component; deactivation clears the state and restores the previous
 * manager.
 */
package tools.floating;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

final class FloatingTool extends Tool implements MouseWheelListener {

    public FloatingTool() {
        this(null);
    }

    /**
     * The delegate gets every event a floating component does not consume; focus grabbing is
     * switched off both for it and for this tool.
     */
    public FloatingTool(Tool tool) {
        m_delegate = tool;
        if (m_delegate != null) m_delegate.setGrabFocusEnabled(false);
        setGrabFocusEnabled(false);
    }

    public void addFloatingComponent(JComponent component, AffineTransform viewTransform) {
        m_components.add(new FloatingComponent(component, viewTransform));
    }

    public void removeFloatingComponent(JComponent component) {
        // The FloatingComponent is found through the client property it set on the component; the
        // property is cleared only when that instance really was in the list, so a component that
        // was never added is left as it is.
        FloatingComponent comp = (FloatingComponent) component.getClientProperty(FloatingComponent.INSTANCE_KEY);
        if (m_components.remove(comp)) component.putClientProperty(FloatingComponent.INSTANCE_KEY, null);
    }

    public void activate(boolean activated) {
        super.activate(activated);
        if (activated) {
            // RepaintManager.setCurrentManager is global in Swing, so the wrapper affects all
            // repaints until it is uninstalled again.
            m_repaintWrapper = RepaintManagerWrapper.install(view.getCanvasComponent());
        } else {
            /* reset remembered state */
            m_hoverTarget = null;
            m_pressTarget = null;
            m_cursor = null;
            m_pressed = 0;
            /* revert to original repaint manager
               since we are inactive */
            if (m_repaintWrapper != null) {
                m_repaintWrapper.uninstall(view.getCanvasComponent());
                m_repaintWrapper = null;
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
        // Hover is resolved before dispatching, so the old and new targets receive their synthetic
        // exit and enter events before the move itself.
        updateHover(e);
        if (m_hoverTarget != null) m_hoverTarget.dispatch(e);
        updateCursor();
        if (m_delegate != null && !e.isConsumed()) m_delegate.mouseMoved(e);
    }

    public void mouseReleased(MouseEvent e) {
        updateHover(e);
        // m_pressed counts the buttons held down; a release without a matching press is not
        // dispatched, and the press target is kept until the last button is released.
        if (m_pressed > 0) {
            if (m_pressTarget != null) m_pressTarget.dispatch(e);

            --m_pressed;
            if (m_pressed == 0) m_pressTarget = null;
        }
        updateCursor();
        if (m_delegate != null && !e.isConsumed()) m_delegate.mouseReleased(e);
    }

    public void mouseDragged(MouseEvent e) {
        updateHover(e);
        // Drags go only to the component that took the press, even when the pointer has left it,
        // so a drag started on a floating component stays with it.
        if (m_pressTarget != null) m_pressTarget.dispatch(e);

        updateCursor();
        if (m_delegate != null && !e.isConsumed()) m_delegate.mouseDragged(e);
    }

    public void mousePressed(MouseEvent e) {
        updateHover(e);
        // When m_pressed is above zero, m_pressTarget was set by an earlier press, so it is not
        // null at the dispatch below.
        if (m_hoverTarget != null || m_pressed > 0) {
            // Only the first press picks the target, so later buttons during a drag go to the same
            // component even if the hover target has changed or is gone.
            if (m_pressed == 0) m_pressTarget = m_hoverTarget;

            ++m_pressed;
            m_pressTarget.dispatch(e);
        }
        updateCursor();
        if (m_delegate != null && !e.isConsumed()) m_delegate.mousePressed(e);
    }

    public void mouseClicked(MouseEvent e) {
        updateHover(e);
        // A click normally arrives after the release, when m_pressed is back to zero and
        // m_pressTarget is null, so it usually reaches the hover target; the press target is used
        // only while another button is still held.
        if (m_pressTarget != null) m_pressTarget.dispatch(e);
        else if (m_hoverTarget != null) m_hoverTarget.dispatch(e);

        updateCursor();
        if (m_delegate != null && !e.isConsumed()) m_delegate.mouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {
        updateHover(e);
        updateCursor();
        // Enter and exit events are always passed to the delegate, whether or not a floating
        // component consumed them.
        if (m_delegate != null) m_delegate.mouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        /* completely ignore when dispatching */
        if (m_dispatching) return;

        // The pointer has left the canvas, so the hovered component gets the exit, the tooltip it
        // set is cleared, and the hover target is dropped; the press target is kept.
        if (m_hoverTarget != null) {
            m_hoverTarget.dispatch(e);
            view.setToolTipText(null);
            m_hoverTarget = null;
        }
        updateCursor();
        if (m_delegate != null) m_delegate.mouseExited(e);
    }

    private void updateCursor() {
        Cursor tmp;
        // The press target's cursor wins over the hover target's; with neither, null is passed to
        // setViewCursor.
        if (m_pressTarget != null) tmp = m_pressTarget.getCursor();
        else if (m_hoverTarget != null) tmp = m_hoverTarget.getCursor();
        else tmp = null;
        // Cursors are compared by reference, so setViewCursor is called only when the cursor
        // object actually changes.
        if (tmp != m_cursor) {
            view.setViewCursor(tmp);
            m_cursor = tmp;
        }
    }

    private MouseTarget findTarget(MouseEvent e, MouseTarget current_target) {
        /* find the current hover target; the current one is
           reused if it still points to the same component */
        if (m_components.isEmpty()) return null;

        // Components are checked in list order, and the first one holding a component at the
        // translated point wins, so an earlier entry covers a later one where they overlap.
        for (int i = 0; i < m_components.size(); ++i) {
            final FloatingComponent comp = (FloatingComponent) m_components.get(i);
            final JComponent target = comp.findComponentAt(translateX(e.getX()), translateY(e.getY()));

            if (target != null) {
                // The current target is returned as the same object when it still points to the
                // same JComponent, so updateHover sees no change and sends no exit and enter pair.
                if (current_target instanceof ComponentTarget && current_target.getTarget() == target) {
                    return current_target;
                } else {
                    return new ComponentTarget(comp, target);
                }
            }
        }

        return null;
    }

    static final JComponent componentAt(JComponent component, int x, int y) {
        Component parent = component;
        Component result;

        while (true) {
            // getComponentAt returns the parent itself when no child lies at the point, and null
            // when the point is outside it; that ends the descent.
            result = parent.getComponentAt(x, y);
            if (parent == result) {
                if (parent instanceof JComponent) return (JComponent) parent;

                return null;
            } else if (result == null) return null;

            // The point is made relative to the child before descending into it; for example,
            // (50,30) in the parent with a child at (40,20) becomes (10,10) in the child.
            x -= result.getX();
            y -= result.getY();
            parent = result;
        }
    }

    private void updateHover(MouseEvent e) {
        final MouseTarget tmp = findTarget(e, m_hoverTarget);
        if (tmp != m_hoverTarget) {
            if (m_hoverTarget != null) {
                // The outgoing target receives the current event re-sent with the MOUSE_EXITED id,
                // and the new target receives it with MOUSE_ENTERED.
                m_hoverTarget.dispatchEvent(e, MouseEvent.MOUSE_EXITED);
            }

            /* Get rid of any currently visible tooltip */
            view.setToolTipText(null);

            m_hoverTarget = tmp;
            if (m_hoverTarget != null) {
                m_hoverTarget.dispatchEvent(e, MouseEvent.MOUSE_ENTERED);
            }
        }
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        if (m_dispatching) return; // ignore when dispatching

        // Wheel events go only to the hovered floating component and are never passed to the
        // delegate.
        if (m_hoverTarget != null) m_hoverTarget.dispatch(e);
    }

    public void setActiveView(Canvas view) {
        super.setActiveView(view);
        // The delegate is kept on the same canvas as this tool.
        if (m_delegate != null) m_delegate.setActiveView(view);
    }

    // used by MouseTarget
    protected void dispatchMouse(Component target, MouseEvent event, int newx, int newy, int id) {
        // The previous flag is saved and restored in finally, so nested dispatches work and the
        // flag is reset even when the target throws; while it is set, mouseExited and
        // mouseWheelMoved ignore the events that reach them.
        final boolean dispatching = m_dispatching;
        m_dispatching = true;

        try {
            MouseEvent eventtodispatch;
            if (event instanceof MouseWheelEvent) {
                final MouseWheelEvent we = (MouseWheelEvent) event;
                // The copy takes the target as its source and the given id and coordinates, but
                // keeps the time, modifiers, click count and popup flag; a wheel event also keeps
                // its scroll type, amount and rotation.
                eventtodispatch = new MouseWheelEvent(
                        target, id, event.getWhen(),
                        event.getModifiers(),
                        newx, newy, event.getClickCount(),
                        event.isPopupTrigger(),
                        we.getScrollType(),
                        we.getScrollAmount(),
                        we.getWheelRotation());
            } else {
                eventtodispatch =
                        new MouseEvent(target, id,
                                event.getWhen(),
                                event.getModifiers(),
                                newx, newy, event.getClickCount(),
                                event.isPopupTrigger());
            }
            target.dispatchEvent(eventtodispatch);
            // After a move or enter, the tooltip the target gives for that exact event is shown on
            // the canvas view.
            if (id == MouseEvent.MOUSE_MOVED
                    || id == MouseEvent.MOUSE_ENTERED) {
                if (target instanceof JComponent) {
                    final String tip =
                            ((JComponent) target).getToolTipText(eventtodispatch);
                    view.setToolTipText(tip);
                }
            }

            // Passing consumption back is what stops the mouse handlers from forwarding the
            // original event to the delegate.
            if (eventtodispatch.isConsumed() && !event.isConsumed()) event.consume();
        } finally {
            m_dispatching = dispatching;
        }
    }

    /**
     * Binds a JComponent to the way event coordinates are turned into its local coordinates;
     * subclasses decide the mapping, and all delivery goes through dispatchMouse.
     */
    abstract class MouseTarget {
        MouseTarget(JComponent target) {
            m_target = target;
        }

        public JComponent getTarget() {
            return m_target;
        }

        public abstract Cursor getCursor();

        public void dispatch(MouseEvent e) {
            // The event's own id is reused; updateHover calls dispatchEvent directly to send the
            // same event as an enter or exit.
            dispatchEvent(e, e.getID());
        }

        public abstract void dispatchEvent(MouseEvent e, int id);

        protected void dispatchTo(Component target, MouseEvent event, int newx, int newy, int id) {
            dispatchMouse(target, event, newx, newy, id);
        }

        private JComponent m_target;

    }

    final class ComponentTarget extends MouseTarget {
        ComponentTarget(FloatingComponent floatingComp, JComponent target) {
            super(target);
            m_fcomponent = floatingComp;
        }

        public void dispatchEvent(MouseEvent event, int id) {
            final double newx = translateX(event.getX());
            final double newy = translateY(event.getY());
            final Point point = new Point();

            // When the transform cannot be inverted, or the target is no longer inside the
            // floating component, nothing is dispatched and the event stays unconsumed.
            if (m_fcomponent.inverseTransformPoint(getTarget(), newx, newy, point)) {
                super.dispatchTo(getTarget(), event, point.x, point.y, id);
            }
        }

        public Cursor getCursor() {
            return getTarget().getCursor();
        }

        private final FloatingComponent m_fcomponent;
    }

    final class ShapeTarget extends MouseTarget {
        ShapeTarget(JComponent boundary, JComponent target, BoundedShape shape) {
            super(target);
            m_boundary = boundary;
            m_shape = shape;
        }

        public void dispatchEvent(MouseEvent event, int id) {
            // The translated point is made relative to the shape's position, then relative to each
            // ancestor of the target up to the boundary component.
            int tmpx = (int) (translateX(event.getX()) - m_shape.getX());
            int tmpy = (int) (translateY(event.getY()) - m_shape.getY());

            Component comp = getTarget();
            // Invisible targets receive nothing.
            if (!comp.isVisible()) return;

            while (comp != m_boundary && comp != null) {
                tmpx -= comp.getX();
                tmpy -= comp.getY();
                comp = comp.getParent();
            }

            // comp is null only when the boundary was not an ancestor of the target; the event is
            // then dropped.
            if (comp != null) {
                super.dispatchTo(getTarget(), event, tmpx, tmpy, id);
            }
        }

        public Cursor getCursor() {
            return getTarget().getCursor();
        }

        private final BoundedShape m_shape;
        private final JComponent m_boundary;
    }

    static final class FloatingComponent {
        public FloatingComponent(JComponent component, AffineTransform transform) {
            m_component = component;
            // Storing itself as a client property lets removeFloatingComponent and
            // RepaintManagerWrapper.addDirtyRegion get from the JComponent back to this object.
            m_component.putClientProperty(INSTANCE_KEY, this);
            m_transform = transform;
        }

        public AffineTransform getTransform() {
            return m_transform;
        }

        public JComponent getComponent() {
            return m_component;
        }

        public void computeBounds(Rectangle2D.Double dest) {
            // The bounds are those of the component's full rectangle after the transform, so a
            // rotated component gets a larger axis-aligned box.
            transformRect(new Rectangle2D.Double(0., 0., m_component.getWidth(), m_component.getHeight()), dest);
        }

        // bounds of src after applying the transform -> dest
        public void transformRect(Rectangle2D src, Rectangle2D dest) {
            // The four corners are packed as x,y pairs, (minX,minY), (minX,maxY), (maxX,minY) and
            // (maxX,maxY), transformed in place, and bounded; for example, a 90-degree rotation
            // (x,y)->(-y,x) of (0,0,10,20) gives corners (0,0), (-20,0), (0,10) and (-20,10), so
            // dest is (-20,0,20,10).
            double x[] = new double[8];
            x[0] = x[2] = src.getX();
            x[1] = x[5] = src.getY();
            x[3] = x[7] = src.getMaxY();
            x[4] = x[6] = src.getMaxX();
            m_transform.transform(x, 0, x, 0, 4);
            double maxx = Math.max(Math.max(x[0], x[2]), Math.max(x[4], x[6]));
            double minx = Math.min(Math.min(x[0], x[2]), Math.min(x[4], x[6]));
            double maxy = Math.max(Math.max(x[1], x[3]), Math.max(x[5], x[7]));
            double miny = Math.min(Math.min(x[1], x[3]), Math.min(x[5], x[7]));
            dest.setFrame(minx, miny, maxx - minx, maxy - miny);
        }

        public void translateToComponent(JComponent component, int x, int y, Point2D.Double result) {
            Component currentcomp = component;
            // Each ancestor's offset is added until m_component is reached, so component must lie
            // inside m_component.
            while (currentcomp != m_component) {
                x += currentcomp.getX();
                y += currentcomp.getY();
                currentcomp = currentcomp.getParent();
            }
            // -> canvas
            result.setLocation(x, y);
            // -> world
            m_transform.transform(result, result);
        }

        public JComponent findComponentAt(double wx, double wy) {
            /* world -> path */
            final double tmp[] = new double[2];
            tmp[0] = wx;
            tmp[1] = wy;
            try {
                // The inverse transform maps the translated point back into the coordinates of the
                // floating component.
                m_transform.inverseTransform(tmp, 0, tmp, 0, 1);
            } catch (NoninvertibleTransformException ex) {
                /* no component can be hit */
                return null;
            }

            // path -> comp
            int xtmp = (int) tmp[0];
            // The cast truncates toward zero, so 12.7 becomes 12.
            int ytmp = (int) tmp[1];

            // check inside bounds of component
            if ((xtmp < 0) || (ytmp < 0)
                    || (xtmp >= m_component.getWidth())
                    || (ytmp >= m_component.getHeight())) {
                // The test is half-open: for a width of 100, x values 0 to 99 hit and 100 misses.
                return null;
            }

            return componentAt(m_component, xtmp, ytmp);
        }

        public boolean inverseTransformPoint(JComponent component, double wx, double wy, Point result) {
            // world -> path
            double tmp[] = new double[2];
            tmp[0] = wx;
            tmp[1] = wy;
            try {
                m_transform.inverseTransform(tmp, 0, tmp, 0, 1);
            } catch (NoninvertibleTransformException ex) {
                return false;
            }

            // path -> component
            int xtmp = (int) tmp[0];
            int ytmp = (int) tmp[1];
            // This is the reverse of translateToComponent: each ancestor's offset is subtracted
            // until m_component is reached.
            Component currentcomp = component;
            while ((currentcomp != m_component) && (currentcomp != null)) {
                xtmp -= currentcomp.getX();
                ytmp -= currentcomp.getY();
                currentcomp = currentcomp.getParent();
            }
            if (currentcomp == null) {
                /* not inside the floating component */
                return false;
            }

            result.x = xtmp;
            result.y = ytmp;
            return true;
        }

        private JComponent m_component;
        private AffineTransform m_transform;
        final static String INSTANCE_KEY = "FloatingJComponent.Instance";
    }

    final static class RepaintManagerWrapper extends RepaintManager {

        protected RepaintManagerWrapper(RepaintManager wrapped) {
            m_wrapped = wrapped;
        }

        public static RepaintManagerWrapper install(JComponent comp) {
            final RepaintManager original = RepaintManager.currentManager(comp);
            // When the current manager is already a wrapper, it is reused rather than wrapped
            // again, so wrappers never nest.
            if (original.getClass() != RepaintManagerWrapper.class) {
                final RepaintManagerWrapper wrapper = new RepaintManagerWrapper(original);
                comp.putClientProperty(INSTANCE_KEY, wrapper);
                RepaintManager.setCurrentManager(wrapper);
                return wrapper;
            } else return (RepaintManagerWrapper) original;
        }

        public void uninstall(JComponent comp) {
            // The previous manager is restored only if this wrapper is still current, so a manager
            // installed later is not overwritten.
            if (RepaintManager.currentManager(comp) == this) {
                comp.putClientProperty(INSTANCE_KEY, null);
                RepaintManager.setCurrentManager(m_wrapped);
            }
        }

        public Image getOffscreenBuffer(Component c, int proposedWidth, int proposedHeight) {
            return m_wrapped.getOffscreenBuffer(c, proposedWidth, proposedHeight);
        }

        public Image getVolatileOffscreenBuffer(Component c, int proposedWidth, int proposedHeight) {
            return m_wrapped.getVolatileOffscreenBuffer(c, proposedWidth, proposedHeight);
        }

        public void setDoubleBufferingEnabled(boolean aFlag) {
            m_wrapped.setDoubleBufferingEnabled(aFlag);
        }

        public void setDoubleBufferMaximumSize(Dimension d) {
            m_wrapped.setDoubleBufferMaximumSize(d);
        }

        public void removeInvalidComponent(JComponent component) {
            m_wrapped.removeInvalidComponent(component);
        }

        /**
         * Components carrying a ParentMarker under "JCOMPONENT_PARENT_KEY" are handled here
         * instead of by the wrapped manager, because their screen position depends on the floating
         * transform.
         */
        public void markCompletelyDirty(JComponent component) {
            /* components inside a floating component carry a parent marker */
            final ComponentLayer.ParentMarker parent = (ComponentLayer.ParentMarker) component.getClientProperty("JCOMPONENT_PARENT_KEY");
            // Marking completely dirty becomes a dirty rectangle over the whole component, so it
            // goes through the same transform as addDirtyRegion.
            if (parent != null) addDirtyRegion(component, 0, 0, component.getWidth(), component.getHeight());
            else m_wrapped.markCompletelyDirty(component);
        }

        public void addInvalidComponent(JComponent component) {
            /* components inside a floating component carry a parent marker */
            final ComponentLayer.ParentMarker parent = (ComponentLayer.ParentMarker) component.getClientProperty("JCOMPONENT_PARENT_KEY");
            if (parent != null) {
                /* walk up to the marker or a validate root, then invalidate the marker */
                JComponent current = component;
                while (current.getParent() != parent && !current.isValidateRoot())
                    current = (JComponent) current.getParent();
                // Only the marker is queued for validation, never the component inside it.
                m_wrapped.addInvalidComponent(parent);
            } else m_wrapped.addInvalidComponent(component);
        }

        public Rectangle getDirtyRegion(JComponent component) {
            /* components inside a floating component carry a parent marker */
            final ComponentLayer.ParentMarker parent = (ComponentLayer.ParentMarker) component.getClientProperty("JCOMPONENT_PARENT_KEY");
            // The wrapped manager holds no state for these components, so they report an empty
            // region and are never completely dirty, and marking them clean does nothing.
            if (parent != null) return new Rectangle();
            else return m_wrapped.getDirtyRegion(component);
        }

        public boolean isCompletelyDirty(JComponent component) {
            /* components inside a floating component carry a parent marker */
            final ComponentLayer.ParentMarker parent = (ComponentLayer.ParentMarker) component.getClientProperty("JCOMPONENT_PARENT_KEY");
            if (parent != null) return false;
            else return m_wrapped.isCompletelyDirty(component);
        }

        public void markCompletelyClean(JComponent component) {
            /* components inside a floating component carry a parent marker */
            final ComponentLayer.ParentMarker parent = (ComponentLayer.ParentMarker) component.getClientProperty("JCOMPONENT_PARENT_KEY");
            if (parent == null) m_wrapped.markCompletelyClean(component);
        }

        public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
            // Rectangles with a width or height below 1 are ignored.
            if (w < 1 || h < 1) return;

            // The marker itself is never marked dirty.
            if (component instanceof ComponentLayer.ParentMarker) {
                return;
            }

            final ComponentLayer.ParentMarker parent = (ComponentLayer.ParentMarker) component.getClientProperty("JCOMPONENT_PARENT_KEY");
            if (parent != null) {
                /* if there is a parent marker we are inside a floating component */

                /* search for floating parent */
                FloatingComponent fcomp = (FloatingComponent) component.getClientProperty(FloatingComponent.INSTANCE_KEY);

                // The walk climbs toward the marker, adding each component's offset, until it
                // meets a component that has a FloatingComponent; if it reaches the marker first,
                // fcomp stays null and nothing is added.
                while (fcomp == null && component != parent) {
                    x += component.getX();
                    y += component.getY();
                    component = (JComponent) component.getParent();
                    fcomp = (FloatingComponent) component.getClientProperty(FloatingComponent.INSTANCE_KEY);
                }
                if (fcomp != null) {
                    /* transform dirty rectangle of floating component
                 via its local AffineTransform bounds is bounds of transformed
                 Rectangle */
                    final Rectangle2D.Double rawdirtyrect = new Rectangle2D.Double();
                    fcomp.transformRect(new Rectangle(x, y, w, h), rawdirtyrect);

                    // The marker's parent is taken as the canvas component and that component's
                    // parent as the Canvas, so the marker must sit at exactly that depth.
                    final JComponent canvasComponent   = (JComponent) parent.getParent();
                    final Canvas canvas                = (Canvas) canvasComponent.getParent();
                    int                dirtyregionx             = canvas.toViewX(rawdirtyrect.x);
                    int                dirtyregiony             = canvas.toViewY(rawdirtyrect.y);
                    // The width and height are scaled by the zoom and rounded up, so a fractional
                    // size still covers a whole pixel.
                    int                dirtyregionw             = (int) Math.ceil(rawdirtyrect.width*canvas.getZoom());
                    int                dirtyregionh             = (int) Math.ceil(rawdirtyrect.height*canvas.getZoom());

                    /* clip dirty region to canvas */
                    if (dirtyregionx < 1) {
                        dirtyregionw += dirtyregionx;
                        dirtyregionx = 1;
                    }
                    if (dirtyregiony < 1) {
                        dirtyregionh += dirtyregiony;
                        dirtyregiony = 1;
                    }

                    /* add to parent as dirty, with a margin of one pixel */
                    m_wrapped.addDirtyRegion(canvasComponent, dirtyregionx-1, dirtyregiony-1, dirtyregionw+2, dirtyregionh+2);
                }
            } else {
                /* not inside a floating component */
                m_wrapped.addDirtyRegion(component, x, y, w, h);
            }
        }

        public void validateInvalidComponents() {
            m_wrapped.validateInvalidComponents();
        }

        public String toString() {
            return "Wrapped : " + m_wrapped.toString();
        }

        public void paintDirtyRegions() {
            m_wrapped.paintDirtyRegions();
        }

        public Dimension getDoubleBufferMaximumSize() {
            return m_wrapped.getDoubleBufferMaximumSize();
        }

        public boolean isDoubleBufferingEnabled() {
            return m_wrapped.isDoubleBufferingEnabled();
        }

        private final RepaintManager m_wrapped;
        final static String INSTANCE_KEY = "CustomRepaintManager.Instance";
    }

    private Tool m_delegate;
    /**
     * Holds FloatingComponent instances; their order decides which one wins in findTarget.
     */
    private List m_components = new ArrayList();
    private RepaintManagerWrapper m_repaintWrapper;

    private boolean m_dispatching; // while dispatching to a floating component
    private MouseTarget m_hoverTarget;
    private MouseTarget m_pressTarget;
    /**
     * The number of buttons held down; it is zero when no press target is held.
     */
    private int m_pressed;
    private Cursor m_cursor;

}
