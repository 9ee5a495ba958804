/*
 * Checks how a tracker that listens to the canvas turns painted items into repaint requests. The
 * first update, any update while paused and the next update after a view change repaint the whole
 * view; other updates repaint the union of tracked bounds. The anonymous Canvas records each
 * updateView and updateWorldRect call in log, along with whether the model is locked, so each test
 * compares the exact sequence of repaints. The initializer block registers the painter before the
 * tracker starts listening, and JUnit builds a fresh instance, with its own graph and log, for
 * each test.
 */
package tools.floating;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import graph.Edge;
import graph.Node;
import tools.event.CanvasEvent;
import tools.event.EventSource;

public class DirtyRegionTrackerTest {
    List<String> log = new ArrayList<>();
    Graph2D g = new Graph2D();
    Canvas canvas = new Canvas(g) {
        public void updateView() {
            log.add("view " + getModel().isLocked());
        }

        public void updateWorldRect(double x, double y, double w, double h) {
            log.add("rect " + x + " " + y + " " + w + " " + h + (getModel().isLocked() ? " locked" : ""));
        }
    };
    DirtyRegionTracker tracker = new DirtyRegionTracker(canvas);
    /**
     * The painter's 10..20 square is tracked in every test. Grown by 10 on each side it gives the
     * repeated rect 0..30, even on updates where nothing has moved.
     */
    StyledShape painter = new StyledShape(new Rectangle(10, 10, 10, 10), Color.RED);

    {
        tracker.addPainter(painter);
        canvas.setSize(100, 100);
        canvas.setCenter(50, 50); // the view shows world 0..100 x 0..100
        canvas.addCanvasListener(tracker);
    }

    /** The graph's update repaints the union of old and new bounds, clipped, plus 10. */
    @Test
    public void repaintsWhereTrackedThingsWereAndAre() {
        final Node u = g.newNode();
        final Node w = g.newNode();
        final Edge e = g.addEdge(u, w);
        g.getNodeRealizer(u).setCenter(50, 50);
        g.getNodeRealizer(w).setCenter(20, 80);
        tracker.addShape(g.getNodeRealizer(u));
        tracker.addBoundsProvider(g.getEdgeRealizer(e));
        g.updateViews(); // first time: whole view
        painter.setShape(new Rectangle(70, 10, 10, 10));
        g.getNodeRealizer(u).setCenter(90, 50); // now 75..105 x 35..65, the edge 20..90 x 50..80
        g.updateViews(); // (10,10)-(105,80) clipped to (10,10)-(100,80)
        // The clip to the view happens before the margin of 10 is added, so the rect reaches 110 x
        // 90, past the 100 x 100 view.
        assertEquals(List.of("view false", "rect 0.0 0.0 110.0 90.0"), log);
    }

    /** Paused, or after a zoom or centre change, the whole view is repainted. */
    @Test
    public void pausedOrViewChangedRepaintsAll() {
        g.updateViews();
        g.updateViews();
        canvas.setCenter(40, 40); // type 4
        g.updateViews();
        g.updateViews();
        // This event, too, makes the next update repaint the whole view instead of a rect.
        tracker.handleEvent(new CanvasEvent(canvas, 3));
        g.updateViews();
        tracker.setPaused(true);
        g.updateViews();
        g.updateViews();
        assertEquals(List.of("view false", "rect 0.0 0.0 30.0 30.0", "view false", "rect 0.0 0.0 30.0 30.0",
                "view false", "view false", "view false"), log);
    }

    static EventSource source(boolean ready, boolean valid) {
        return new EventSource() {
            public boolean isReady() { return ready; }
            public boolean isValid() { return valid; }
        };
    }

    @Test
    public void modelLockedDuringRepaintOnlyForReadyValidSource() {
        // Only the second event, from a source that is ready and valid, locks the model around its
        // rect repaint. The paused one is logged as locked during its whole-view repaint.
        tracker.handleEvent(new CanvasEvent(source(false, true), 0));
        tracker.handleEvent(new CanvasEvent(source(true, true), 0));
        tracker.handleEvent(new CanvasEvent(source(true, false), 0));
        tracker.setPaused(true);
        tracker.handleEvent(new CanvasEvent(source(true, true), 0));
        // The lock is released after each repaint, so none is left once the events are handled.
        assertFalse(canvas.getModel().isLocked());
        assertEquals(List.of("view false", "rect 0.0 0.0 30.0 30.0 locked", "rect 0.0 0.0 30.0 30.0", "view true"), log);
    }
}
