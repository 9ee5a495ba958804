package tools.floating;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Base of the tools a {@link Canvas} installs. The raw mouse events of the canvas component are
 * turned into world coordinates and the left button hooks; the hooks do nothing here.
 */
public class Tool implements MouseListener, MouseMotionListener {
    /** The view this tool works on. */
    protected Canvas view;

    /** A tool without a view; it gets one when a canvas installs it. */
    public Tool() {
    }

    /**
     * Binds the tool to view at once, without waiting for a canvas to install it.
     */
    public Tool(Canvas view) {
        this.view = view;
    }

    /** Called by the canvas when it installs (true) or removes (false) this tool. */
    public void activate(boolean active) {
    }

    /**
     * Later events are translated through this view, and getGraph2D reads this view's graph.
     */
    public void setActiveView(Canvas view) {
        this.view = view;
    }

    /** The graph shown by the view. */
    public Graph2D getGraph2D() {
        // Needs a view: a tool built without one has none until a canvas installs it or
        // setActiveView is called.
        return view.getGraph2D();
    }

    /** When enabled (the default), a press gives the keyboard focus to the canvas component. */
    public void setGrabFocusEnabled(boolean enabled) {
        m_grabFocus = enabled;
    }

    /**
     * Only stored here; isEditing reports it back.
     */
    public void setEditing(boolean editing) {
        m_editing = editing;
    }

    /** Whether an edit gesture is in progress. */
    public boolean isEditing() {
        return m_editing;
    }

    /** Sets the tool that {@link #reactivateParent()} gives the canvas back to. */
    public void setParent(Tool parent) {
        m_parent = parent;
    }

    /** Installs the parent tool on the view again; does nothing without a parent. */
    public void reactivateParent() {
        // The view's setTool takes this tool's place.
        if (m_parent != null) view.setTool(m_parent);
    }

    /** Turns snapping to a grid of 10 world units on or off. */
    public void setGridMode(boolean on) {
        m_gridMode = on;
    }

    public boolean isGridMode() {
        return m_gridMode;
    }

    /** x snapped to the nearest grid line in grid mode, otherwise x itself. */
    public double getGridX(double x) {
        // Math.round rounds halves up: 14.9 gives 10, 15 gives 20, -15 gives -10.
        return m_gridMode ? Math.round(x / GRID_SPACING) * GRID_SPACING : x;
    }

    /**
     * Same snapping as getGridX, on the y axis.
     */
    public double getGridY(double y) {
        return m_gridMode ? Math.round(y / GRID_SPACING) * GRID_SPACING : y;
    }

    /** Canvas component pixel to world x. */
    protected double translateX(int x) {
        return view.toWorldX(x);
    }

    protected double translateY(int y) {
        return view.toWorldY(y);
    }

    public void mousePressed(MouseEvent e) {
        // Only the left button is handled; other buttons do not take the focus either.
        if (e.getButton() != MouseEvent.BUTTON1) return;
        // Focus is requested before the hook runs, so the hook already sees the canvas focused.
        if (m_grabFocus) view.getCanvasComponent().requestFocus();
        // Shift is read at press and at release separately, so a press with Shift may end in the
        // plain release hook.
        if (e.isShiftDown()) mouseShiftPressedLeft(translateX(e.getX()), translateY(e.getY()));
        else mousePressedLeft(translateX(e.getX()), translateY(e.getY()));
    }

    public void mouseReleased(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) return;
        if (e.isShiftDown()) mouseShiftReleasedLeft(translateX(e.getX()), translateY(e.getY()));
        else mouseReleasedLeft(translateX(e.getX()), translateY(e.getY()));
    }

    /** A drag with the left button down, Shift or not. */
    public void mouseDragged(MouseEvent e) {
        // The held buttons are read from the extended modifiers, so this also fires when another
        // button is held as well; Shift is not passed on.
        if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) mouseDraggedLeft(translateX(e.getX()), translateY(e.getY()));
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /** Left press without Shift, in world coordinates. */
    public void mousePressedLeft(double x, double y) {
    }

    /** Left press with Shift, in world coordinates. */
    public void mouseShiftPressedLeft(double x, double y) {
    }

    public void mouseReleasedLeft(double x, double y) {
    }

    public void mouseShiftReleasedLeft(double x, double y) {
    }

    /** Drag with the left button down, in world coordinates. */
    public void mouseDraggedLeft(double x, double y) {
    }

    /** Snapping distance in world units when grid mode is on. */
    private static final double GRID_SPACING = 10;

    /**
     * On by default; setGrabFocusEnabled(false) leaves the focus where it is.
     */
    private boolean m_grabFocus = true;
    private boolean m_editing;
    private boolean m_gridMode;
    private Tool m_parent;
}
