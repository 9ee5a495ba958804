/*
 * Drives an orthogonal edge edit mode with synthetic mouse gestures and checks how moving selected
 * nodes or bends reshapes edge routes. Edges count as orthogonal through the ortho map. edge fills
 * that map in every test, but install registers it under ORTHOGONAL_ROUTING_DPKEY only when asked,
 * before making the mode the canvas tool. The anonymous mode logs each start point, each
 * incremental move delta and the total delta at the end. route prints the source point, bends and
 * target point as truncated integers. assertOrthogonal requires each pair of neighbouring points
 * on a flagged edge to share an x or a y.
 */
package tools.floating;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.junit.Test;

import graph.Edge;
import graph.EdgeCursor;
import graph.Node;
import graph.NodeValues;

public class OrthogonalEdgeEditModeTest {
	Graph2D g = new Graph2D();
	Canvas canvas = new Canvas(g);
	NodeValues ortho = new NodeValues();
	List<String> log = new ArrayList<>();
	OrthogonalEdgeEditMode mode = new OrthogonalEdgeEditMode(canvas) {
		protected void onEditingStarted(double x, double y) { log.add("start " + x + " " + y); }
		protected void onMoved(double dx, double dy, double x, double y) { log.add("moved " + dx + " " + dy); }
		protected void onEditEnded(double dx, double dy, double x, double y) { log.add("ended " + dx + " " + dy); }
	};

	void install(boolean withMap) {
		if (withMap) g.addDataProvider(GraphKeys.ORTHOGONAL_ROUTING_DPKEY, ortho);
		canvas.setTool(mode);
	}

	Node node(double x, double y) {
		Node v = g.newNode();
		g.getNodeRealizer(v).setCenter(x, y);
		return v;
	}

	Edge edge(Node s, Node t, boolean orth, double... bends) {
		Edge e = g.addEdge(s, t);
		ortho.setBool(e, orth);
		for (int i = 0; i < bends.length; i += 2) g.getEdgeRealizer(e).addBend(bends[i], bends[i + 1]);
		return e;
	}

	/**
	 * Every event reports BUTTON1, so the release in gesture differs from a drag only by its id
	 * and its empty modifier mask.
	 */
	void mouse(int id, int x, int y, int mods) {
		JComponent c = canvas.getCanvasComponent();
		c.dispatchEvent(new MouseEvent(c, id, 0, mods, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Presses at the first point, drags through the others and releases at the last one. */
	void gesture(int... xy) {
		mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1], InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 2; i < xy.length; i += 2) mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], 0);
	}

	String route(Edge e) {
		Point2D.Double s = g.getSourcePoint(e), t = g.getTargetPoint(e);
		StringBuilder sb = new StringBuilder((int) s.x + "," + (int) s.y);
		for (EdgeBendIterator it = g.getEdgeRealizer(e).bendCursor(); it.ok(); it.next())
			sb.append(" ").append((int) it.current().getX()).append(",").append((int) it.current().getY());
		return sb.append(" ").append((int) t.x).append(",").append((int) t.y).toString();
	}

	void assertOrthogonal() {
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
			if (!ortho.getBool(ec.edge())) continue;
			String[] p = route(ec.edge()).split(" ");
			for (int i = 1; i < p.length; i++) {
				String[] a = p[i - 1].split(","), b = p[i].split(",");
				assertTrue(route(ec.edge()), a[0].equals(b[0]) || a[1].equals(b[1]));
			}
		}
	}

	@Test
	public void draggedNodeMovesByGridStepsAndKeepsEdgesOrthogonal() {
		install(true);
		mode.setGridMode(true);
		Node a = node(0, 0), b = node(100, 100), c = node(200, 0), d = node(0, 200);
		Edge ab = edge(a, b, true, 100, 0), ac = edge(a, c, true), ad = edge(a, d, true);
		g.setSelected(a, true);
		gesture(2, 3, 12, 9, 31, 2);
		// The log shows grid steps of 10. The drag to (12,9) is 10,6 from the press and moves
		// 10,10. The drag to (31,2) is 29,-1 in total, rounded to 30,0, so it reports 20,-10 on
		// top of the first step.
		assertEquals("[start 2.0 3.0, moved 10.0 10.0, moved 20.0 -10.0, ended 30.0 0.0]", log.toString());
		assertFalse(mode.isEditing());
		assertOrthogonal();
		assertEquals("30,0 100,0 100,100", route(ab));
		// the two helper bends of the straight edge ended on its line and are removed
		assertEquals("30,0 200,0", route(ac));
		// The straight vertical edge gains two bends at y 100 that lead from the moved source back
		// to its target's x.
		assertEquals("30,0 30,100 0,100 0,200", route(ad));

		// the target end of the L-shaped edge
		g.setSelected(a, false);
		g.setSelected(b, true);
		gesture(100, 100, 121, 119);
		assertOrthogonal();
		// b's drag of 21,19 snaps to 20,20, and the bend at 100,0 follows in x so both segments
		// stay axis-parallel.
		assertEquals("30,0 120,0 120,120", route(ab));
	}

	@Test
	public void draggedBendOnOrthogonalEdgeTakesItsNeighboursAlongOneAxis() {
		install(true);
		Node a = node(0, 0), b = node(200, 100);
		Edge e = edge(a, b, true, 100, 0, 100, 100);
		g.getEdgeRealizer(e).getSourceBend().setSelected(true);
		gesture(100, 0, 120, 30);
		// two helper bends toward the unselected source: the second follows in y, the next bend in x
		assertEquals("0,0 50,0 50,30 120,30 120,100 200,100", route(e));
		assertOrthogonal();
	}

	@Test
	public void bendOfNonOrthogonalEdgeJustMovesAndNoMapMeansNoOrthogonalEdge() {
		install(true);
		Node a = node(0, 0), b = node(200, 100);
		Edge e = edge(a, b, false, 100, 0, 100, 100);
		g.getEdgeRealizer(e).getSourceBend().setSelected(true);
		gesture(100, 0, 120, 30);
		assertEquals("0,0 120,30 100,100 200,100", route(e));

		// A second test instance gives a fresh graph whose map is never registered, so its edges
		// are plain although flagged. The node moves the full 30,20 without a grid, and no bends
		// are added or moved.
		OrthogonalEdgeEditModeTest t = new OrthogonalEdgeEditModeTest();
		t.install(false);
		Node c = t.node(0, 0);
		Edge l = t.edge(c, t.node(100, 100), true, 100, 0), s = t.edge(c, t.node(200, 0), true);
		t.g.setSelected(c, true);
		t.gesture(0, 0, 30, 20);
		assertEquals("30,20 100,0 100,100", t.route(l));
		assertEquals("30,20 200,0", t.route(s));
	}

	@Test
	public void cancelEditingEndsTheEditAndReportsTheDisplacement() {
		install(true);
		g.setSelected(node(0, 0), true);
		mode.cancelEditing();
		// Cancelling when no edit is in progress reports nothing.
		assertEquals(0, log.size());
		// Shift presses and drags edit like plain ones
		mouse(MouseEvent.MOUSE_PRESSED, 5, 5, InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 25, 15, InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		assertTrue(mode.isEditing());
		// Cancelling mid-drag, with no release, ends the edit and reports the displacement so far.
		mode.cancelEditing();
		assertFalse(mode.isEditing());
		assertEquals("[start 5.0 5.0, moved 20.0 10.0, ended 20.0 10.0]", log.toString());
	}

	@Test
	public void firstDragSnapsASingleNodeOntoTheGrid() {
		install(true);
		mode.setGridMode(true);
		canvas.setZoom(2);
		Node a = node(13, 27);
		g.setSelected(a, true);
		// pixels are twice the world units
		gesture(100, 100, 104, 102, 142, 124);
		BoundedShape r = g.getNodeRealizer(a);
		assertEquals(30, r.getCenterX(), 0);
		assertEquals(40, r.getCenterY(), 0);
		// The first move snaps the centre from 13,27 to the grid point 10,30, reported as -3,3.
		// ended gives 20,10, the displacement after that snap, not 17,13, the sum of the moves.
		assertEquals("[start 50.0 50.0, moved -3.0 3.0, moved 20.0 10.0, ended 20.0 10.0]", log.toString());
	}
}
