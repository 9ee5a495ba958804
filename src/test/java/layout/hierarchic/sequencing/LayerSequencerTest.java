package layout.hierarchic.sequencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import graph.Edge;
import graph.EdgeCursor;
import graph.Node;
import graph.NodeCursor;
import graph.NodeLayer;
import graph.NodeValues;
import layout.hierarchic.LayoutGraph;
import layout.hierarchic.LayoutKeys;
import layout.hierarchic.PortConstraintInfo;
import org.junit.Test;

public class LayerSequencerTest {
    private LayoutGraph g;
    private NodeValues layerOf;
    private Node[] v;
    private Edge[] e;
    private int numLayers;
    private int[] pos;

    // Node i gets layer layers[i]; edges are pairs of node numbers.
    private void build(int[] layers, int... edges) {
        g = new LayoutGraph();
        layerOf = g.newNodeValues();
        v = new Node[layers.length];
        e = new Edge[edges.length / 2];
        numLayers = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] = g.createNode();
            layerOf.setInt(v[i], layers[i]);
            // One past the highest layer, e.g. layers {0, 0, 1} give 2; no nodes give 0.
            numLayers = Math.max(numLayers, layers[i] + 1);
        }
        for (int i = 0; i < e.length; i++) {
            e[i] = g.addEdge(v[edges[2 * i]], v[edges[2 * i + 1]]);
        }
    }

    // Runs s; every node must come back once, in its own layer. pos[i] is node i's place.
    private int run(LayerSequencer s) {
        NodeLayer[] result = s.sequence(g, layerOf, numLayers);
        // One NodeLayer per layer, even when a layer has no nodes.
        assertEquals(numLayers, result.length);
        pos = new int[v.length];
        int count = 0;
        for (int l = 0; l < numLayers; l++) {
            int p = 0;
            for (NodeCursor nc = result[l].nodes(); nc.ok(); nc.next(), p++, count++) {
                assertEquals(l, layerOf.getInt(nc.node()));
                pos[nc.node().index()] = p;
            }
        }
        // Each node is counted once, so the total must equal the node count.
        assertEquals(v.length, count);
        // The sequencer's own figure, which the tests compare with crossings().
        return s.getResultCost();
    }

    // Pairs of edges between the same two layers whose ends stand in opposite orders.
    private int crossings() {
        // Strict comparisons skip edges sharing a source or a target. Target layers are not
        // compared, so every edge must run from one layer to the next, as in all graphs here. In
        // path()'s given order, 0->4 and 1->3 give the one crossing.
        int c = 0;
        for (EdgeCursor a = g.edges(); a.ok(); a.next()) {
            for (EdgeCursor b = g.edges(); b.ok(); b.next()) {
                Node s0 = a.edge().source(), s1 = b.edge().source();
                if (layerOf.getInt(s0) == layerOf.getInt(s1) && pos[s0.index()] < pos[s1.index()]
                        && pos[a.edge().target().index()] > pos[b.edge().target().index()]) {
                    c++;
                }
            }
        }
        return c;
    }

    private void groups(Integer... ids) {
        NodeValues map = g.newNodeValues();
        for (int i = 0; i < ids.length; i++) {
            // A null id leaves the node ungrouped, and nodes past the end of ids get no entry.
            map.set(v[i], ids[i]);
        }
        g.addDataProvider(LayerSequencer.groupKey, map);
    }

    // The path 1-3-0-4-2: the given order 0 1 2 / 3 4 has a crossing, 1 0 2 / 3 4 none.
    private void path() {
        build(new int[] {0, 0, 0, 1, 1}, 0, 3, 0, 4, 1, 3, 2, 4);
    }

    @Test
    public void minimizesCrossingsInBothCostModes() {
        for (byte mode : new byte[] {LayerSequencer.MODE_BARYCENTER, LayerSequencer.MODE_MEDIAN}) {
            path();
            LayerSequencer s = new LayerSequencer();
            s.setCostMode(mode);
            s.setTimeLimit(100);
            assertEquals(0, run(s));
            assertEquals(0, crossings());
        }
    }

    @Test
    public void strongEastAndWestSidesOrderTheNeighbours() {
        // 0 -> 3 leaves east, 0 -> 4 west; 1 -> 5 enters east, 2 -> 5 west. Source key, target key, both.
        for (int keys = 1; keys <= 3; keys++) {
            build(new int[] {0, 0, 0, 1, 1, 1}, 0, 3, 0, 4, 1, 5, 2, 5);
            NodeValues source = g.newNodeValues();
            NodeValues target = g.newNodeValues();
            source.set(e[0], PortConstraintInfo.create((byte) 4, true));
            source.set(e[1], PortConstraintInfo.create((byte) 8, true));
            target.set(e[2], PortConstraintInfo.create((byte) 4, true));
            target.set(e[3], PortConstraintInfo.create((byte) 8, true));
            if ((keys & 1) != 0) g.addDataProvider(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, source);
            if ((keys & 2) != 0) g.addDataProvider(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY, target);
            LayerSequencer s = new LayerSequencer();
            s.setTimeLimit(100);
            assertEquals(0, run(s));
            // A west end must stand left of an east end: target 4 before 3, and for entering ends
            // source 2 before 1.
            assertTrue((keys & 1) == 0 || pos[4] < pos[3]);
            assertTrue((keys & 2) == 0 || pos[2] < pos[1]);
        }
    }

    // One run without restarts; checks the cost and that nodes a and b (one group) are neighbours.
    private void assertGrouped(int cost, int a, int b) {
        LayerSequencer s = new LayerSequencer();
        s.setMaxIterations(0);
        assertEquals(cost, run(s));
        assertEquals(cost, crossings());
        // Neighbours means the places differ by exactly one.
        assertEquals(1, Math.abs(pos[a] - pos[b]));
    }

    @Test
    public void groupsStayTogether() {
        // 2 3 4 has no crossing but splits group 0 {2, 4}; together they cost one crossing.
        build(new int[] {0, 0, 1, 1, 1}, 0, 2, 0, 3, 1, 3, 1, 4);
        groups(null, null, 0, 1, 0);
        assertGrouped(1, 2, 4);

        // Node 2 has no group, so it may stand apart from group 0 {4, 5}: 2 3 4 5 has no crossing.
        build(new int[] {0, 0, 1, 1, 1, 1}, 0, 2, 0, 3, 1, 3, 1, 4, 1, 5);
        groups(null, null, null, 1, 0, 0);
        assertGrouped(0, 4, 5);

        // A single foreign node (1) leaves group 0 {0, 2} to the side its crossings favour: 0 2 1.
        build(new int[] {0, 0, 0, 1, 1}, 0, 3, 1, 4, 2, 4);
        groups(0, null, 0);
        assertGrouped(0, 0, 2);

        // Of two foreign nodes inside group 0 {4, 7}, 5 belongs left of it and 6 right: 5 4 7 6.
        build(new int[] {0, 0, 0, 0, 1, 1, 1, 1}, 0, 4, 0, 5, 1, 5, 2, 6, 3, 6, 3, 7);
        groups(null, null, null, null, 0, null, null, 0);
        assertGrouped(0, 4, 7);
    }

    @Test
    public void postOptimizationReportsTheCostOfTheReturnedOrder() {
        build(new int[] {0, 1, 1, 1, 2, 3, 4, 1, 2, 3, 1},
                0, 7, 7, 8, 8, 5, 4, 9, 9, 6, 0, 10, 10, 4, 0, 1, 0, 2, 0, 3, 1, 8, 2, 4);
        // weak source sides: 1 north, 2 south, 4 east, 8 west (-1: none)
        int[] sides = {-1, 2, -1, 1, -1, 4, 2, 4, -1, -1, -1, 8};
        NodeValues source = g.newNodeValues();
        for (int i = 0; i < sides.length; i++) {
            // The one-argument create gives the weak constraints named above.
            if (sides[i] >= 0) source.set(e[i], PortConstraintInfo.create((byte) sides[i]));
        }
        g.addDataProvider(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, source);
        LayerSequencer s = new LayerSequencer();
        s.setPostOptimize(true);
        s.setMaxIterations(0);
        int cost = run(s);

        // An out-edge leaving north or west crosses each sibling on its left that leaves lower or
        // east; one leaving lower crosses each east sibling on its left.
        int real = crossings();
        for (int i = 0; i < e.length; i++) {
            for (int j = 0; j < e.length; j++) {
                if (e[i].source() == e[j].source() && pos[e[i].target().index()] < pos[e[j].target().index()]
                        && rank(sides[i]) > rank(sides[j])) {
                    real++;
                }
            }
        }
        assertEquals(real, cost);
    }

    @Test
    public void groupsStayTogetherUnderPostOptimization() {
        // q p r / d c b1 a1 / b2 a2 / y x, with group 7 {b2, a2}; then the same upside down.
        int[] edges = {2, 6, 2, 5, 6, 8, 5, 7, 8, 10, 7, 9, 1, 4, 1, 3, 0, 4, 0, 3};
        for (int flip = 0; flip < 2; flip++) {
            int[] layers = {0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3};
            for (int i = 0; i < layers.length; i++) {
                layers[i] = flip == 0 ? layers[i] : 3 - layers[i];
            }
            // edges is swapped in place, so the flipped pass relies on flip 0 having used it
            // unswapped. The layers array is rebuilt each pass.
            for (int i = 0; flip == 1 && i < edges.length; i += 2) {
                int t = edges[i];
                edges[i] = edges[i + 1];
                edges[i + 1] = t;
            }
            // Flipping both the layers and the edge directions keeps every edge running one layer
            // down, e.g. 2->6 (0 to 1) becomes 6->2 (2 to 3).
            build(layers, edges);
            groups(null, null, null, null, null, null, null, 7, 7);
            LayerSequencer s = new LayerSequencer();
            s.setPostOptimize(true);
            assertEquals(1, run(s));
            assertEquals(1, crossings());
            assertEquals(1, Math.abs(pos[7] - pos[8]));
        }
    }

    @Test
    public void parallelEdgesWithPortConstraintsOnOneSide() {
        // a q p / c d with a -> c twice; p -> d leaves or enters east, weakly, under one key at a time.
        for (Object key : new Object[] {LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, LayoutKeys.TARGET_PORT_CONSTRAINT_KEY}) {
            // e[0] and e[1] both run 0->3; e[3] is p -> d.
            build(new int[] {0, 0, 0, 1, 1}, 0, 3, 0, 3, 1, 4, 2, 4);
            NodeValues constraints = g.newNodeValues();
            constraints.set(e[3], PortConstraintInfo.create((byte) 4));
            g.addDataProvider(key, constraints);
            assertEquals(0, run(new LayerSequencer()));
            assertEquals(0, crossings());
        }
    }

    /**
     * North and west rank 0, east 2, and south or unconstrained (-1) 1 between them.
     */
    private static int rank(int side) {
        return side == 4 ? 2 : side == 1 || side == 8 ? 0 : 1;
    }

    @Test
    public void settingsChangeTheRun() {
        // Without time the traversal order comes back unswept.
        path();
        LayerSequencer s = new LayerSequencer();
        s.setTimeLimit(-1);
        // path()'s given order 0 1 2 / 3 4 has the crossing of 0->4 and 1->3.
        assertEquals(1, run(s));
        assertEquals(1, crossings());

        // One run ends in a local minimum; the restarts find the order without crossings.
        build(new int[] {0, 0, 0, 1, 1, 1}, 0, 5, 0, 4, 0, 3, 1, 5, 2, 3);
        s = new LayerSequencer();
        s.setMaxIterations(0);
        assertEquals(1, run(s));
        assertEquals(0, run(new LayerSequencer()));

        // Compacting layers (transposing neighbours) saves a crossing here.
        build(new int[] {0, 0, 1, 1, 1, 2, 2, 2}, 0, 2, 1, 4, 1, 3, 2, 7, 2, 6, 3, 6, 4, 5, 4, 7);
        s = new LayerSequencer();
        s.setMaxIterations(0);
        assertEquals(1, run(s));
        // s keeps its other settings, including no restarts.
        s.setCompactLayers(false);
        assertEquals(2, run(s));

        LayerSequencer a = new LayerSequencer();
        a.setPostOptimize(true);
        a.setCompactLayers(false);
        a.setGroupingEnabled(true);
        a.setTimeLimit(5);
        a.setCostMode(LayerSequencer.MODE_MEDIAN);
        LayerSequencer b = new LayerSequencer();
        b.copySettings(a);
        assertTrue(b.isPostOptimize());
        assertFalse(b.isCompactLayers());
        assertTrue(b.isGroupingEnabled());
        assertEquals(5, b.getTimeLimit());
        assertEquals(LayerSequencer.MODE_MEDIAN, b.getCostMode());
    }

    @Test
    public void emptyGraphGivesEmptyLayers() {
        build(new int[0]);
        // An empty build gives no layers, so two are asked for, and both must come back empty.
        numLayers = 2;
        assertEquals(0, run(new LayerSequencer()));
        assertEquals(0, crossings());
    }
}
