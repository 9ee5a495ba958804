import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import graph.Edge;
import graph.EdgeCursor;
import graph.Node;
import graph.NodeCursor;
import graph.NodeLayer;
import graph.NodeValues;
import graph.algo.FlowAlgorithms;
import graph.algo.GraphProperties;
import graph.algo.PathAlgorithms;
import layout.hierarchic.LayoutGraph;
import layout.hierarchic.sequencing.LayerSequencer;
import tools.floating.Canvas;
import tools.floating.Graph2D;
import tools.floating.OrthogonalEdgeEditMode;

/**
 * Runs a few graph algorithms and the layer sequencer on small graphs and prints the results;
 * unless the JVM is headless, it then shows the first graph in a window where the selected node
 * can be dragged.
 */
public class Example {
	/**
	 * Every index used below is a node's position in the graph; it matches the arrays here because
	 * nodes are only appended and none are removed.
	 */
	public static void main(String[] args) {
		// s -> a -> t, s -> b -> t and a -> b, drawn left to right
		Graph2D g = new Graph2D();
		String[] names = { "s", "a", "b", "t" };
		double[][] at = { { 50, 100 }, { 150, 50 }, { 150, 150 }, { 250, 100 } };
		Node[] v = new Node[names.length];
		for (int i = 0; i < v.length; i++) {
			v[i] = g.newNode();
			g.getNodeRealizer(v[i]).setCenter(at[i][0], at[i][1]);
		}
		// Each row is source, target and capacity, all as indices into v. With these capacities
		// the most s can send to t is 4: 1 via a, 1 via b and 2 via a->b.
		int[][] edges = { { 0, 1, 3 }, { 0, 2, 1 }, { 1, 3, 1 }, { 2, 3, 3 }, { 1, 2, 2 } };
		NodeValues capacity = g.newNodeValues();
		for (int[] e : edges) {
			capacity.setInt(g.addEdge(v[e[0]], v[e[1]]), e[2]);
		}

		StringBuilder path = new StringBuilder("path s-t:");
		for (EdgeCursor ec = PathAlgorithms.findPath(g, v[0], v[3], true).cursor(); ec.ok(); ec.next()) {
			// names is indexed by Node.index(), which equals the position in v because the nodes
			// were created in that order.
			path.append(' ').append(names[ec.edge().source().index()]).append("->").append(names[ec.edge().target().index()]);
		}
		System.out.println(path);
		System.out.println("has a cycle: " + GraphProperties.hasCycle(g));
		System.out.println("max flow s-t: " + FlowAlgorithms.computeMaxFlowValue(g, v[0], v[3], capacity, g.newEdgeNodeMap()));

		// two layers whose given order has one crossing
		LayoutGraph lg = new LayoutGraph();
		NodeValues layer = lg.newNodeValues();
		Node[] w = new Node[4];
		for (int i = 0; i < w.length; i++) {
			w[i] = lg.createNode();
			// i / 2 puts n0 and n1 in layer 0 and n2 and n3 in layer 1.
			layer.setInt(w[i], i / 2);
		}
		lg.addEdge(w[0], w[3]);
		lg.addEdge(w[1], w[2]);
		LayerSequencer sequencer = new LayerSequencer();
		NodeLayer[] layers = sequencer.sequence(lg, layer, 2);
		for (int i = 0; i < layers.length; i++) {
			StringBuilder order = new StringBuilder("layer " + i + ":");
			for (NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()) {
				order.append(" n").append(nc.node().index());
			}
			System.out.println(order);
		}
		System.out.println("crossings: " + sequencer.getResultCost());

		// Creating a JFrame in a headless JVM throws HeadlessException, so the window is skipped
		// there.
		if (!GraphicsEnvironment.isHeadless()) {
			// Swing components are built on the event dispatch thread.
			SwingUtilities.invokeLater(() -> {
				Canvas canvas = new Canvas(g);
				canvas.setTool(new OrthogonalEdgeEditMode(canvas));
				g.setSelected(v[1], true);
				JFrame frame = new JFrame("Drag the selected node a");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(canvas);
				frame.setSize(320, 240);
				frame.setVisible(true);
			});
		}
	}
}
