package layout.hierarchic.sequencing;

import graph.Edge;
import graph.ElementCursor;
import graph.ListCell;
import graph.Node;
import graph.NodeCursor;
import graph.NodeLayer;
import graph.NodeList;
import graph.NodeMap;
import graph.NodeValues;
import graph.EdgeCursor;
import graph.EdgeNodeMap;
import graph.algo.GraphTraversal;
import graph.util.NodeMapFactory;
import layout.hierarchic.LayoutGraph;
import layout.hierarchic.LayoutKeys;
import layout.hierarchic.PortConstraintInfo;
import util.Random;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Orders the nodes within each layer so that the number of edge crossings
 * between neighbouring layers becomes small.
 */
public class LayerSequencer implements SequencerSettings {
    /**
     * Layer index of each node as supplied by the caller; values are used directly as indices into
     * layers, so they must lie in 0..numLayers-1.
     */
    private NodeValues layerNumbers;
    /**
     * Per node, the cell most recently appended for it to an open-edge buffer in edgeCrossings;
     * non-null means edges ending at that node are still open, and the entry is cleared once the
     * node is processed.
     */
    private ListCell[] nodeCells;
    /**
     * Index of each node within its layer, addressed by node index. Every comparator, weight and
     * crossing count reads it, and it must match the cell order of the layer lists whenever those
     * lists are walked.
     */
    int[] positions;
    /**
     * Scratch array of node-count length that holds one layer's nodes while it is sorted, permuted
     * or rewritten.
     */
    private Node[] scratchNodes;
    /**
     * Sort key per node for priorityComparator: barycenter or median weights during sweeps, random
     * values during restarts.
     */
    private float[] nodeWeights;
    /**
     * Holds the adjusted neighbour positions of one node for medianPosition; sized as the largest
     * in- or out-degree plus two, because one node fills at most one entry per edge on one side.
     */
    private float[] medianBuffer;
    private Comparator priorityComparator;
    private Comparator targetPortComparator;
    private Comparator sourcePortComparator;
    LayoutGraph graph;
    int layerCount;
    NodeLayer[] layers;
    /**
     * Fixed seed, so the same graph yields the same restart sequence.
     */
    private Random random;
    /**
     * Budget in milliseconds for one sequence call, measured from startTime.
     */
    private long timeLimit;
    private long startTime;
    /**
     * The two open-edge buffers of the layer-pair counters; which buffer plays al and which plays
     * ar swaps with the side being processed.
     */
    private NodeList leftBuffer;
    private NodeList rightBuffer;
    /**
     * One detached cell per edge, reused by portEdgeCrossings; a null info marks the edge as not
     * currently open.
     */
    private ListCell[] edgeCells;
    private int resultCost;
    /**
     * Selects the weight used by the sweeps; a value other than the two MODE constants leaves the
     * previous weight in place, and only the tie breaker is added to it.
     */
    private byte costMode;
    private boolean postOptimize;
    private boolean compactLayers;
    private boolean sweepFlag;
    private static final boolean debug = false;
    /**
     * Per-edge side rank at the source end, one of the RANK constants; null when the graph has no
     * source port constraints.
     */
    int[] sourcePortRank;
    int[] targetPortRank;
    /**
     * Per-edge position group at the source end: 0 for weak or missing constraints, otherwise the
     * 1-based rank of the port coordinate among the strong edges on the same side of that node.
     */
    int[] sourcePortGroup;
    int[] targetPortGroup;
    /**
     * Side order used by comparators and crossing counts; adding 2 maps a rank to an index 0..3 of
     * sideCounts, so RANK_LOW becomes index 1.
     */
    static final int RANK_MIN = -2;
    static final int RANK_LOW = -1;
    static final int RANK_MID = 0;
    static final int RANK_HIGH = 1;
    /**
     * Key of the data provider whose Number values assign nodes to groups; values are read with
     * intValue, so fractions are truncated.
     */
    public static final Object groupKey = "y.layout.hierarchic.ClassicLayerSequencer.GROUP_KEY";
    private boolean groupingEnabled;
    /**
     * Per layer, the ascending group ids that occur at least twice in that layer, or null when
     * none does; ascending order allows the binary search and fixes the order in which
     * optimizeGroup handles groups.
     */
    private int[][] duplicateGroups;
    /**
     * Group id per node, or Integer.MIN_VALUE when the node's id is missing or occurs only once in
     * its layer.
     */
    private int[] groupOfNode;
    /**
     * Comparator used to sort out-edges by target position; chosen in initialize, and port-aware
     * when target port groups exist.
     */
    Comparator sourceNodeComparator;
    /**
     * Comparator used to sort in-edges by source position; chosen in initialize, and port-aware
     * when source port groups exist.
     */
    Comparator targetNodeComparator;
    private Comparator leftSortComparator;
    private Comparator rightSortComparator;
    public static final byte MODE_BARYCENTER = 0;
    public static final byte MODE_MEDIAN = 1;
    int iterationCount;
    /**
     * Per-rank counts of the edges opened by the node being handled in portEdgeCrossings, indexed
     * by rank plus 2.
     */
    final int[] sideCounts;
    private static final int DIRECTION_FORWARD = 1;
    private static final int DIRECTION_BACKWARD = -1;
    /**
     * Lazily computed number of group ids; -1 means not yet computed.
     */
    private int cachedGroupCount;
    /**
     * Upper bound on the restart rounds that sequence runs after the first optimisation.
     */
    private int maxIterations;

    /**
     * Defaults: one second budget, barycenter weights, no post optimisation, neighbour swaps on,
     * grouping off until initialize checks for a provider, and 40 restart rounds.
     */
    public LayerSequencer() {
        timeLimit = 1000L;
        costMode = MODE_BARYCENTER;
        postOptimize = false;
        compactLayers = true;
        sweepFlag = false;
        groupingEnabled = false;
        sideCounts = new int[4];
        cachedGroupCount = -1;
        maxIterations = 40;
    }

    /**
     * When true, sweepDown and sweepUp also swap neighbours in the swept layer and sweepPass ends
     * with a swap pass over all layers.
     */
    public void setCompactLayers(boolean compact) {
        compactLayers = compact;
    }

    public boolean isCompactLayers() {
        return compactLayers;
    }

    /**
     * Expects MODE_BARYCENTER or MODE_MEDIAN.
     */
    public void setCostMode(byte mode) {
        costMode = mode;
    }

    public byte getCostMode() {
        return costMode;
    }

    /**
     * When true, minimizeCrossings also tries the chain alignment of alignGroupsUp and
     * alignGroupsDown after the sweeps.
     */
    public void setPostOptimize(boolean optimize) {
        postOptimize = optimize;
    }

    public boolean isPostOptimize() {
        return postOptimize;
    }

    /**
     * The budget is checked only at loop heads, so a pass that has started runs to its end even
     * after the budget is spent.
     */
    public void setTimeLimit(long millis) {
        timeLimit = millis;
    }

    /**
     * Crossing count of the order returned by the last sequence call, as measured by
     * countCrossings.
     */
    public int getResultCost() {
        return resultCost;
    }

    /**
     * Copies only from another LayerSequencer; other SequencerSettings are ignored, maxIterations
     * is not copied, and the grouping flag is replaced by initialize on the next run anyway.
     */
    public void copySettings(SequencerSettings settings) {
        if (settings instanceof LayerSequencer) {
            LayerSequencer ls = (LayerSequencer) settings;
            setPostOptimize(ls.isPostOptimize());
            setCompactLayers(ls.isCompactLayers());
            setGroupingEnabled(ls.isGroupingEnabled());
            setTimeLimit(ls.getTimeLimit());
            setCostMode(ls.getCostMode());
            setPostOptimize(ls.isPostOptimize());
        }
    }

    public NodeLayer[] sequence(LayoutGraph g, NodeValues p_layerNumbers, int numLayers) {
        // Starts the time budget and builds every working array, so it must come first.
        initialize(g, p_layerNumbers, numLayers);
        iterationCount = 0;

        // The traversal fills the layers, and buildGroupLists reads their contents, so this order
        // is required.
        sweepLayers(false);
        buildGroupLists();

        // minimizeCrossings leaves the positions at the cheapest order it found, so that state is
        // the first best.
        int cost = minimizeCrossings();

        // Restarts run only if time remains and at least one crossing is left.
        if (withinTimeLimit() && cost > 0) {
            // Snapshot of the best positions across all restarts.
            int[] bestState = copyOrder();
            for (int i = 0; i < maxIterations && cost > 0 && withinTimeLimit(); i++) {
                // Rounds cycle in fours: for example i = 0 and 1 give bits 0 and 1 and rebuild the
                // order from a shuffled traversal, i = 2 and 3 give bits 2 and 3 and use random
                // weights, and i = 4 starts the cycle again.
                int bits = i & 0x3;

                // two restarts from a new traversal order, then two from random weights
                if (bits < 2) {
                    sweepLayers(true);
                } else {
                    // Random weights followed by a stable sort of each layer give a random order
                    // of the same nodes, with positions rewritten by sortLayer.
                    for (int j = 0; j < nodeWeights.length; j++) {
                        nodeWeights[j] = random.nextFloat();
                    }

                    for (int j = 0; j < layers.length; j++) {
                        sortLayer(layers[j], priorityComparator);
                    }
                }

                int layoutCost = minimizeCrossings();

                // After each restart the positions already hold that restart's best order, so
                // saving them here captures exactly the cost just returned.
                if (layoutCost < cost) {
                    saveOrder(bestState);
                    cost = layoutCost;
                }
            }

            // The last restart may have been worse, so the best snapshot is written back and
            // syncCells rebuilds the layer lists from it.
            restoreOrder(bestState);
            syncCells();
        }

        // Stored before takeLayers releases the working state.
        resultCost = cost;
        return takeLayers();
    }

    // Collects per layer the group ids that occur more than once in that layer.
    void buildGroupLists() {
        // Does nothing unless initialize found a group provider. For example, ids 3, 5, 3 in one
        // layer give duplicateGroups {3} for that layer; both nodes with 3 get group 3, and the
        // node with 5 gets Integer.MIN_VALUE.
        if (groupingEnabled) {
            groupOfNode = new int[graph.nodeCount()];
            // nodes without a group value stay outside every group
            Arrays.fill(groupOfNode, Integer.MIN_VALUE);

            duplicateGroups = new int[layers.length][];

            for (int i = 0; i < layers.length; i++) {
                Set set = new HashSet();
                Set dupSet = new HashSet();
                NodeCursor nc = layers[i].nodes();

                while (nc.ok()) {
                    Object val = groupValue(nc.node());

                    if (val instanceof Number) {
                        Integer id = new Integer(((Number) val).intValue());

                        // A failed add means this id has already been seen in the layer.
                        if (!set.add(id)) dupSet.add(id);
                    }

                    nc.next();
                }

                if (dupSet.size() > 0) {
                    List tmp = new ArrayList(dupSet);
                    // Sorted so the second pass can use Arrays.binarySearch and optimizeGroup
                    // handles ids in ascending order.
                    Collections.sort(tmp);
                    duplicateGroups[i] = new int[tmp.size()];

                    for (int j = 0; j < tmp.size(); j++) {
                        duplicateGroups[i][j] = ((Integer) tmp.get(j)).intValue();
                    }
                }
            }

            // Second pass: only ids that repeat within a node's own layer count as groups for that
            // node.
            for (int i = 0; i < layers.length; i++) {
                NodeCursor nc = layers[i].nodes();

                while (nc.ok()) {
                    Node v = nc.node();
                    Object val = groupValue(v);

                    if (val instanceof Number) {
                        if (duplicateGroups[i] != null && (Arrays.binarySearch(duplicateGroups[i], ((Number) val).intValue()) >= 0)) {
                            groupOfNode[v.index()] = ((Number) val).intValue();
                        } else {
                            groupOfNode[v.index()] = Integer.MIN_VALUE;
                        }
                    }

                    nc.next();
                }
            }
        }
    }

    // Derives side ranks and position groups of the edges from the port constraints.
    private void computePortOrders() {
        // Cleared first, because comparator choice and crossing counts branch on whether these
        // arrays are null.
        targetPortRank = null;
        sourcePortRank = null;
        targetPortGroup = null;
        sourcePortGroup = null;
        NodeMap sourceSpcs = graph.getDataProvider(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY);

        NodeMap targetSpcs = graph.getDataProvider(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY);

        // Without either provider all four arrays stay null and plain position comparators are
        // used.
        if (sourceSpcs != null || targetSpcs != null) {
            // Shared sort buffer; each side list holds at most one node's edges, so the edge count
            // always suffices.
            Edge[] buffer = new Edge[graph.getEdgeCount()];
            ArrayList left = new ArrayList(31);
            ArrayList right = new ArrayList(31);
            ArrayList center = new ArrayList(31);
            ArrayList extLeft = new ArrayList(31);
            // Both port comparators are made once either side has constraints; countCrossings uses
            // them only when both rank arrays exist, because each one reads both sides.
            targetPortComparator = new TargetPortComparator();
            sourcePortComparator = new SourcePortComparator();

            if (sourceSpcs != null) {
                PortComparator xComparator = new PortComparator(true, true);
                PortComparator yComparator = new PortComparator(true, false);
                sourcePortRank = new int[graph.edgeCount()];
                sourcePortGroup = new int[graph.edgeCount()];
                NodeCursor np = graph.nodes();

                while (np.ok()) {
                    Node v = np.node();
                    left.clear();
                    right.clear();
                    center.clear();
                    extLeft.clear();

                    for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                        PortConstraintInfo pci = (PortConstraintInfo) sourceSpcs.get(e);

                        // Weak or missing constraints get a rank only; their group stays 0 from
                        // the array default, so they are never treated as grouped.
                        if (pci == null || !pci.isStrong()) {
                            if (pci == null) {
                                sourcePortRank[e.index()] = RANK_MID;
                            } else if (pci.isAtEast()) {
                                sourcePortRank[e.index()] = RANK_HIGH;
                            } else if (pci.isAtWest()) {
                                sourcePortRank[e.index()] = RANK_LOW;
                            } else if (pci.isAtNorth()) {
                                sourcePortRank[e.index()] = RANK_MIN;
                            } else
                                sourcePortRank[e.index()] = RANK_MID;

                            continue;
                        }

                        // Strong constraints get a rank and go into a side list: east into left,
                        // west into right, north into extLeft, and any other side into center.
                        if (pci.isAtEast()) {
                            sourcePortRank[e.index()] = RANK_HIGH;
                            left.add(e);
                        } else if (pci.isAtWest()) {
                            sourcePortRank[e.index()] = RANK_LOW;
                            right.add(e);
                        } else if (pci.isAtNorth()) {
                            sourcePortRank[e.index()] = RANK_MIN;
                            extLeft.add(e);
                        } else {
                            sourcePortRank[e.index()] = RANK_MID;
                            center.add(e);
                        }
                    }

                    // yComparator sorts in descending order, so this forward walk gives the
                    // highest y group 1; for example, y values 10, 10, 4 give groups 1, 1, 2.
                    if (left.size() > 0) {
                        left.toArray(buffer);
                        Arrays.sort(buffer, 0, left.size(), yComparator);
                        int currentGroup = 0;
                        double y = -Double.MAX_VALUE;

                        for (int i = 0; i < left.size(); i++) {
                            Edge e = buffer[i];
                            double pos = graph.getSourcePoint(e).y;

                            // The sentinel makes the first coordinate open group 1, and equal
                            // coordinates share a group.
                            if (pos != y) {
                                y = pos;
                                currentGroup++;
                            }

                            sourcePortGroup[e.index()] = currentGroup;
                        }
                    }

                    if (right.size() > 0) {
                        right.toArray(buffer);
                        Arrays.sort(buffer, 0, right.size(), yComparator);
                        int currentGroup = 0;
                        double y = -Double.MAX_VALUE;

                        // Walking the descending array backwards numbers ascending y, so the
                        // lowest y gets group 1.
                        for (int i = right.size() - 1; i >= 0; i--) {
                            Edge e = buffer[i];
                            double pos = graph.getSourcePoint(e).y;

                            if (pos != y) {
                                y = pos;
                                currentGroup++;
                            }

                            sourcePortGroup[e.index()] = currentGroup;
                        }
                    }

                    if (center.size() > 0) {
                        center.toArray(buffer);
                        Arrays.sort(buffer, 0, center.size(), xComparator);
                        int currentGroup = 0;
                        double x = -Double.MAX_VALUE;

                        // Backward walk over the descending x order: the smallest x gets group 1.
                        for (int i = center.size() - 1; i >= 0; i--) {
                            Edge e = buffer[i];
                            double pos = graph.getSourcePoint(e).x;

                            if (pos != x) {
                                x = pos;
                                currentGroup++;
                            }

                            sourcePortGroup[e.index()] = currentGroup;
                        }
                    }

                    if (extLeft.size() > 0) {
                        extLeft.toArray(buffer);
                        Arrays.sort(buffer, 0, extLeft.size(), xComparator);
                        int currentGroup = 0;
                        double x = -Double.MAX_VALUE;

                        // Forward walk over the descending x order: the largest x gets group 1.
                        for (int i = 0; i < extLeft.size(); i++) {
                            Edge e = buffer[i];
                            double pos = graph.getSourcePoint(e).x;

                            if (pos != x) {
                                x = pos;
                                currentGroup++;
                            }

                            sourcePortGroup[e.index()] = currentGroup;
                        }
                    }

                    np.next();
                }
            }

            // Target side mirrors the source side over in-edges, with south instead of north at
            // RANK_MIN and the east and west lists numbered in the opposite direction.
            if (targetSpcs != null) {
                PortComparator xComparator = new PortComparator(false, true);
                PortComparator yComparator = new PortComparator(false, false);
                targetPortRank = new int[graph.edgeCount()];
                targetPortGroup = new int[graph.edgeCount()];
                NodeCursor np = graph.nodes();

                while (np.ok()) {
                    Node v = np.node();
                    left.clear();
                    right.clear();
                    center.clear();
                    extLeft.clear();

                    for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                        PortConstraintInfo pci = (PortConstraintInfo) targetSpcs.get(e);

                        if (pci == null || !pci.isStrong()) {
                            if (pci == null) {
                                targetPortRank[e.index()] = RANK_MID;
                            } else if (pci.isAtEast()) {
                                targetPortRank[e.index()] = RANK_HIGH;
                            } else if (pci.isAtWest()) {
                                targetPortRank[e.index()] = RANK_LOW;
                            } else if (pci.isAtSouth()) {
                                targetPortRank[e.index()] = RANK_MIN;
                            } else
                                targetPortRank[e.index()] = RANK_MID;

                            continue;
                        }

                        if (pci.isAtEast()) {
                            targetPortRank[e.index()] = RANK_HIGH;
                            left.add(e);
                        } else if (pci.isAtWest()) {
                            targetPortRank[e.index()] = RANK_LOW;
                            right.add(e);
                        } else if (pci.isAtSouth()) {
                            targetPortRank[e.index()] = RANK_MIN;
                            extLeft.add(e);
                        } else {
                            targetPortRank[e.index()] = RANK_MID;
                            center.add(e);
                        }
                    }

                    if (left.size() > 0) {
                        left.toArray(buffer);
                        Arrays.sort(buffer, 0, left.size(), yComparator);
                        int currentGroup = 0;
                        double y = -Double.MAX_VALUE;

                        // Backward walk: on the target side the lowest y of the east list gets
                        // group 1.
                        for (int i = left.size() - 1; i >= 0; i--) {
                            Edge e = buffer[i];
                            double pos = graph.getTargetPoint(e).y;

                            if (pos != y) {
                                y = pos;
                                currentGroup++;
                            }

                            targetPortGroup[e.index()] = currentGroup;
                        }
                    }

                    if (right.size() > 0) {
                        right.toArray(buffer);
                        Arrays.sort(buffer, 0, right.size(), yComparator);
                        int currentGroup = 0;
                        double y = -Double.MAX_VALUE;

                        // Forward walk: on the target side the highest y of the west list gets
                        // group 1.
                        for (int i = 0; i < right.size(); i++) {
                            Edge e = buffer[i];
                            double pos = graph.getTargetPoint(e).y;

                            if (pos != y) {
                                y = pos;
                                currentGroup++;
                            }

                            targetPortGroup[e.index()] = currentGroup;
                        }
                    }

                    if (center.size() > 0) {
                        center.toArray(buffer);
                        Arrays.sort(buffer, 0, center.size(), xComparator);
                        int currentGroup = 0;
                        double x = -Double.MAX_VALUE;

                        for (int i = center.size() - 1; i >= 0; i--) {
                            Edge e = buffer[i];
                            double pos = graph.getTargetPoint(e).x;

                            if (pos != x) {
                                x = pos;
                                currentGroup++;
                            }

                            targetPortGroup[e.index()] = currentGroup;
                        }
                    }

                    if (extLeft.size() > 0) {
                        extLeft.toArray(buffer);
                        Arrays.sort(buffer, 0, extLeft.size(), xComparator);
                        int currentGroup = 0;
                        double x = -Double.MAX_VALUE;

                        for (int i = 0; i < extLeft.size(); i++) {
                            Edge e = buffer[i];
                            double pos = graph.getTargetPoint(e).x;

                            if (pos != x) {
                                x = pos;
                                currentGroup++;
                            }

                            targetPortGroup[e.index()] = currentGroup;
                        }
                    }

                    np.next();
                }
            }
        }
    }

    void initialize(LayoutGraph g, NodeValues p_layerNumbers, int numLayers) {
        startTime = System.currentTimeMillis();
        graph = g;
        layerNumbers = p_layerNumbers;
        leftBuffer = new NodeList();
        rightBuffer = new NodeList();
        layerCount = numLayers;

        // Returns only the sign of the float difference; casting the difference to int would turn
        // a difference such as 0.004 into 0 and tie it.
        priorityComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                float diff = nodeWeights[((Node) o1).index()] - nodeWeights[((Node) o2).index()];

                if (diff > 0.0F) {
                    return 1;
                } else if (diff < 0.0F) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };

        // Fixed seed, so restarts repeat exactly for the same graph.
        random = new Random(666L);
        layers = new NodeLayer[numLayers];

        for (int i = 0; i < layers.length; i++) {
            layers[i] = new NodeLayer();
        }

        // Sized by node count and indexed by node index, so node indices must stay below
        // nodeCount.
        positions = new int[graph.nodeCount()];
        scratchNodes = new Node[graph.nodeCount()];
        nodeWeights = new float[graph.nodeCount() + 1];
        int maxIncidence = 0;
        NodeCursor it = graph.nodes();

        while (it.ok()) {
            Node node = it.node();
            // The largest in- or out-degree sets the size of medianBuffer.
            maxIncidence = Math.max(maxIncidence, Math.max(node.inDegree(), node.outDegree()));
            it.next();
        }

        // one detached list cell per edge, reused while counting port crossings
        edgeCells = new ListCell[graph.getEdgeCount()];
        NodeList al = new NodeList();
        EdgeCursor ec = graph.edges();

        while (ec.ok()) {
            Edge e = ec.edge();
            // addFirst followed by pop leaves each cell unlinked with a null info;
            // portEdgeCrossings later links these cells into its buffers with addLastCell.
            ListCell lc = al.addFirst(e);
            lc.setInfo(null);
            edgeCells[e.index()] = lc;
            al.pop();
            ec.next();
        }

        medianBuffer = new float[maxIncidence + 2];
        nodeCells = new ListCell[graph.nodeCount()];
        leftSortComparator = new UniDirectionalNodeComparator(positions, (byte) 3);
        rightSortComparator = new UniDirectionalNodeComparator(positions, (byte) 4);
        // The grouping flag is replaced by whether the provider exists, so a value given to
        // setGroupingEnabled does not carry into a run.
        groupingEnabled = graph.getDataProvider(groupKey) != null;

        graph.sortEdges(rightSortComparator, leftSortComparator);
        // Must run before the comparator choice below, which depends on the port group arrays.
        computePortOrders();

        // With source port groups, in-edges are sorted by source position and then by source side
        // and group; otherwise a plain comparator over positions is used.
        if (sourcePortGroup == null) {
            targetNodeComparator = new UniDirectionalNodeComparator(positions, (byte) 1);
        } else {
            targetNodeComparator = new SourceNodeComparator();
        }

        // Likewise for out-edges and target port groups.
        if (targetPortGroup == null) {
            sourceNodeComparator = new UniDirectionalNodeComparator(positions, (byte) 0);
        } else {
            sourceNodeComparator = new TargetNodeComparator();
        }
    }

    /**
     * Drops references to the working arrays and hands the layers to the caller; afterwards the
     * object needs a new sequence call before it can be used again.
     */
    NodeLayer[] takeLayers() {
        layerNumbers = null;
        nodeCells = null;
        scratchNodes = null;
        nodeWeights = null;
        medianBuffer = null;
        priorityComparator = null;
        targetNodeComparator = null;
        sourceNodeComparator = null;
        graph = null;
        NodeLayer[] tmp = layers;
        layers = null;
        groupOfNode = null;
        leftBuffer = null;
        rightBuffer = null;
        targetPortComparator = null;
        sourcePortComparator = null;

        return tmp;
    }

    /**
     * True while the time since initialize does not exceed timeLimit.
     */
    private boolean withinTimeLimit() {
        if (System.currentTimeMillis() - startTime > timeLimit)
            return false;

        return true;
    }

    /**
     * Gives each node a random int weight stored as a float, then sorts each node's edges by the
     * weight of the node at the other end, so the next depth first traversal follows edges in a
     * new order.
     */
    private void randomizeOrder() {
        NodeCursor nc = graph.nodes();

        while (nc.ok()) {
            nodeWeights[nc.node().index()] = random.nextInt();
            nc.next();
        }

        Comparator inComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                return (int) nodeWeights[((Edge) o1).source().index()] - (int) nodeWeights[((Edge) o2).source().index()];
            }

        };

        Comparator outComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                return (int) nodeWeights[((Edge) o1).target().index()] - (int) nodeWeights[((Edge) o2).target().index()];
            }

        };

        graph.sortEdges(inComparator, outComparator);
    }

    // Fills the layers in the order of an undirected depth first traversal.
    void sweepLayers(boolean doRandomize) {
        // Each call rebuilds all layers from scratch.
        for (int i = 0; i < layers.length; i++) {
            layers[i].clear();
        }

        if (doRandomize) {
            randomizeOrder();
            // Positions are zeroed before out-edges are re-sorted with leftSortComparator.
            Arrays.fill(positions, 0);
            graph.sortEdges(null, leftSortComparator);
        }

        // The root is a node with the smallest layer number; the scan stops at the first node in
        // layer 0. For example, if firstNode is in layer 2, meeting a layer 1 node and then a
        // layer 0 node ends the scan at the latter.
        Node root = graph.firstNode();
        NodeCursor sc = graph.nodes();

        while (sc.ok()) {
            if (layerNumbers.getInt(root) > layerNumbers.getInt(sc.node())) {
                root = sc.node();

                if (layerNumbers.getInt(root) == 0)
                    break;
            }

            sc.next();
        }

        // Each visited node is appended to its layer, so every layer lists nodes in discovery
        // order and nodes connected to each other tend to get nearby positions.
        GraphTraversal dfs = new GraphTraversal() {
            public void preVisit(Node v, int dfsNumber) {
                int lidx = layerNumbers.getInt(v);
                layers[lidx].addLast(v);
            }

        };

        // Undirected mode reaches nodes through in-edges as well as out-edges.
        dfs.setDirectedMode(false);
        dfs.setLookFurtherMode(true);
        dfs.start(graph, root);
        // Derives positions from the new list order.
        updatePositions();
    }

    private void sortLayers() {
        // Sorts in-edges and out-edges by neighbour positions, which the layer-pair counter needs
        // before it walks the edge lists.
        graph.sortEdges(targetNodeComparator, sourceNodeComparator);
    }

    int countCrossings() {
        // With both port sides constrained, counting switches entirely to the edge-level port
        // counter.
        if (sourcePortRank != null && targetPortRank != null) {
            return countPortCrossings();
        }

        sortLayers();
        int cost = 0;

        // Sum of crossings over each pair of neighbouring layers.
        for (int i = 1; i < layers.length; i++) {
            cost += crossingsBetween(layers[i - 1], layers[i]);
        }

        int portCost = 0;
        NodeCursor nc = graph.nodes();

        while (nc.ok()) {
            Node v = nc.node();

            // Reached with at most one rank array. In the sorted out-edge order, each edge with a
            // lower side class that follows a higher one adds a crossing, with RANK_MIN and
            // RANK_LOW forming one class. For example, the order HIGH, MID, LOW adds 1 at MID and
            // 2 at LOW, giving 3.
            if (sourcePortRank != null) {
                int outside = 0;
                int left = 0;
                int center = 0;

                for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    switch (sourcePortRank[e.index()]) {
                        case RANK_MIN:
                        case RANK_LOW:
                            left++;
                            portCost += center + outside;
                            break;

                        case RANK_MID:
                            center++;
                            portCost += outside;
                            break;

                        case RANK_HIGH:
                            outside++;
                            break;
                    }
                }
            }

            // The same count over in-edges and target ranks.
            if (targetPortRank != null) {
                int outside = 0;
                int left = 0;
                int center = 0;

                for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                    switch (targetPortRank[e.index()]) {
                        case RANK_MIN:
                        case RANK_LOW:
                            left++;
                            portCost += center + outside;
                            break;

                        case RANK_MID:
                            center++;
                            portCost += outside;
                            break;

                        case RANK_HIGH:
                            outside++;
                            break;
                    }
                }
            }

            nc.next();
        }

        return cost + portCost;
    }

    /**
     * Walks both layers alternately by position, upper before lower at each index, so every edge
     * is opened at its earlier end and closed at its later end. Example: upper a(0), b(1); lower
     * x(0), y(1); edges a→y and b→x. a opens a→y, x opens b→x, closing at b then crosses the open
     * a→y for 1, and closing at y adds 0, total 1.
     */
    private int crossingsBetween(NodeList upperLayer, NodeList lowerLayer) {
        ListCell s0 = upperLayer.firstCell();
        ListCell s1 = lowerLayer.firstCell();
        leftBuffer.clear();
        rightBuffer.clear();
        int cost = 0;

        while (s0 != null && s1 != null) {
            cost += edgeCrossings((Node) s0.getInfo(), leftBuffer, rightBuffer, true)
                    + edgeCrossings((Node) s1.getInfo(), rightBuffer, leftBuffer, false);

            s0 = s0.succ();
            s1 = s1.succ();
        }

        while (s0 != null) {
            cost += edgeCrossings((Node) s0.getInfo(), leftBuffer, rightBuffer, true);
            s0 = s0.succ();
        }

        while (s1 != null) {
            cost += edgeCrossings((Node) s1.getInfo(), rightBuffer, leftBuffer, false);
            s1 = s1.succ();
        }

        return cost;
    }

    /**
     * Handles one node v. It closes the entries for v in al, each closed entry crossing the other
     * entries opened before it that are still open, plus every entry open in ar. Then it opens
     * edges toward nodes at or after v's position on the other layer by appending those nodes to
     * ar.
     */
    private int edgeCrossings(Node v, NodeList al, NodeList ar, boolean left) {
        int missing = 0;
        int current = 0;
        int cost = 0;
        int l;
        int pos = positions[l = v.index()];

        // nodeCells holds v's last entry in al, so the walk stops right after it; current counts
        // entries that stay open ahead of each closed one.
        if (nodeCells[l] != null) {
            ListCell end = nodeCells[l].succ();

            for (ListCell lc = al.firstCell(); lc != end; lc = lc.succ()) {
                if (lc.getInfo() == v) {
                    missing++;
                    cost += current;
                    al.removeCell(lc);
                } else {
                    current++;
                }
            }

            nodeCells[l] = null;
        }

        // Each closed edge crosses every edge still open in the other direction.
        cost += missing * ar.size();

        // An upper node opens edges to targets at its own position or later, and a lower node
        // opens only strictly later sources; because upper is handled first at equal index, each
        // edge is opened exactly once.
        if (left) {
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                Node _v;

                if (positions[(_v = e.target()).index()] >= pos)
                    nodeCells[_v.index()] = ar.addLast(_v);
            }
        } else {
            for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                Node _v;

                if (positions[(_v = e.source()).index()] > pos)
                    nodeCells[_v.index()] = ar.addLast(_v);
            }
        }

        return cost;
    }

    private int countPortCrossings() {
        // Both comparators read both rank arrays, which is why this path needs both port sides
        // constrained.
        graph.sortEdges(targetPortComparator, sourcePortComparator);
        int crossings = 0;

        // Sum over neighbouring layer pairs; the bottom-up order does not change the total.
        for (int i = layers.length - 1; i > 0; i--) {
            crossings += portCrossingsBetween(layers[i - 1], layers[i]);
        }

        return crossings;
    }

    /**
     * Same alternating walk as crossingsBetween, but it opens and closes individual edge cells so
     * that port sides can be compared.
     */
    private int portCrossingsBetween(NodeList upperLayer, NodeList lowerLayer) {
        ListCell s0 = upperLayer.firstCell();
        ListCell s1 = lowerLayer.firstCell();
        leftBuffer.clear();
        rightBuffer.clear();
        int cost = 0;

        while (s0 != null && s1 != null) {
            cost += portEdgeCrossings((Node) s0.getInfo(), leftBuffer, rightBuffer, true)
                    + portEdgeCrossings((Node) s1.getInfo(), rightBuffer, leftBuffer, false);

            s0 = s0.succ();
            s1 = s1.succ();
        }

        while (s0 != null) {
            cost += portEdgeCrossings((Node) s0.getInfo(), leftBuffer, rightBuffer, true);
            s0 = s0.succ();
        }

        while (s1 != null) {
            cost += portEdgeCrossings((Node) s1.getInfo(), rightBuffer, leftBuffer, false);
            s1 = s1.succ();
        }

        return cost;
    }

    /**
     * Opens edges not yet open, counting them by rank in sideCounts, and closes edges opened from
     * the other side while adding the crossings they make.
     */
    private int portEdgeCrossings(Node v, NodeList al, NodeList ar, boolean left) {
        int nodePos = positions[v.index()];
        // Counts cover only the edges opened by this node in this call.
        sideCounts[0] = sideCounts[1] = sideCounts[2] = sideCounts[3] = 0;
        int cost = 0;

        if (left) {
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                ListCell f;

                // A null info means the edge is not open yet, so it is appended to ar and tagged
                // with itself.
                if ((f = edgeCells[e.index()]).getInfo() == null) {
                    ar.addLastCell(f);
                    f.setInfo(e);
                    sideCounts[sourcePortRank[e.index()] + 2]++;
                } else {
                    // Already open from the other layer, so the edge is closed here.
                    al.removeCell(f);
                    f.setInfo(null);

                    // A strongly grouped edge counts every cell before it plus every edge open in
                    // the other direction.
                    if (sourcePortGroup[e.index()] > 0) {
                        for (ListCell l = f; l.pred() != null; l = l.pred()) {
                            cost++;
                        }

                        cost += ar.size();
                    } else {
                        // Otherwise it counts earlier open edges whose source lies right of this
                        // node or whose side rank is higher than this edge's.
                        int rank = sourcePortRank[e.index()];

                        for (ListCell l = f.pred(); l != null; l = l.pred()) {
                            Edge o;

                            if (positions[(o = (Edge) l.getInfo()).source().index()] > nodePos
                                    || sourcePortRank[o.index()] > rank)
                                cost++;
                        }

                        // Edges open in the other direction cross this one, except those this node
                        // opened with the same rank. For example, with 5 open edges in ar, 2 of
                        // them opened here as RANK_LOW, closing a RANK_LOW edge adds 3.
                        switch (rank) {
                            case RANK_MIN:
                                cost += ar.size() - sideCounts[0];
                                break;

                            case RANK_LOW:
                                cost += ar.size() - sideCounts[1];
                                break;

                            case RANK_MID:
                                cost += ar.size() - sideCounts[2];
                                break;

                            case RANK_HIGH:
                                cost += ar.size() - sideCounts[3];
                                break;
                        }
                    }
                }
            }
        } else {
            for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                ListCell f;

                if ((f = edgeCells[e.index()]).getInfo() == null) {
                    ar.addLastCell(f);
                    f.setInfo(e);
                    sideCounts[targetPortRank[e.index()] + 2]++;
                } else {
                    al.removeCell(f);
                    f.setInfo(null);

                    if (targetPortGroup[e.index()] > 0) {
                        for (ListCell l = f; l.pred() != null; l = l.pred()) {
                            cost++;
                        }

                        cost += ar.size();
                    } else {
                        int rank = targetPortRank[e.index()];

                        for (ListCell l = f.pred(); l != null; l = l.pred()) {
                            Edge o = (Edge) l.getInfo();

                            if (positions[o.target().index()] > nodePos
                                    || targetPortRank[o.index()] > rank)
                                cost++;
                        }

                        switch (rank) {
                            case RANK_MIN:
                                cost += ar.size() - sideCounts[0];
                                break;

                            case RANK_LOW:
                                cost += ar.size() - sideCounts[1];
                                break;

                            case RANK_MID:
                                cost += ar.size() - sideCounts[2];
                                break;

                            case RANK_HIGH:
                                cost += ar.size() - sideCounts[3];
                                break;
                        }
                    }
                }
            }
        }

        return cost;
    }

    int minimizeCrossings() {
        // Makes every repeated group contiguous before the first count, without weighing
        // crossings.
        if (groupingEnabled) resetGroups();

        int passesWithoutImprovement = 0;

        boolean sweepDown = true;
        int[] bestState = copyOrder();
        int cost = countCrossings();

        int iterationsWithoutImprovement = 0;

        // The failure counter is never reset, so the loop ends at the fourth pass overall that
        // fails to beat the best, or earlier on time or zero crossings.
        while (iterationsWithoutImprovement < 4 && withinTimeLimit() && cost > 0) {
            int layoutCost = sweepPass(sweepDown);

            if (layoutCost < cost) {
                saveOrder(bestState);
                cost = layoutCost;
            } else {
                iterationsWithoutImprovement++;
            }

            // Sweep direction alternates between passes.
            sweepDown = !sweepDown;
        }

        // The last pass may be worse than the best, so the best positions are written back and the
        // lists rebuilt from them.
        restoreOrder(bestState);
        syncCells();

        if (postOptimize && cost > 0) {
            int direction = DIRECTION_FORWARD;
            int k = 0;

            // Alignment repeats for as long as each round lowers the count; the first round
            // without improvement ends the loop.
            while (direction == DIRECTION_FORWARD && cost > 0) {
                alignGroupsUp();
                alignGroupsDown();
                int layoutCost = countCrossings();

                if (layoutCost < cost) {
                    direction = DIRECTION_FORWARD;
                    saveOrder(bestState);
                    cost = layoutCost;
                } else {
                    direction = DIRECTION_BACKWARD;
                }

                k++;
            }

            restoreOrder(bestState);
            syncCells();
        }

        return cost;
    }

    // Aligns chains of single-in/single-out nodes below a common root with the root's order.
    private void alignGroupsUp() {
        // Each edge of a chain of single-in, single-out nodes hanging below a root maps to that
        // root.
        EdgeNodeMap components = groupRootsUp();
        // Positions snapshot; slots are assigned from it so that earlier reassignments in this
        // call do not feed later ones.
        int[] bestState = copyOrder();
        NodeList[][] lists = new NodeList[graph.nodeCount()][];

        // First pass, bottom-up: the first chain node met for a root lies in the deepest layer, so
        // the root gets one queue per layer from its first chain layer down to that node's
        // out-edge.
        for (int i = layers.length - 1; i >= 0; i--) {
            ElementCursor ec = layers[i].cursor();

            while (ec.ok()) {
                Node v = (Node) ec.current();

                if (v.inDegree() == 1 && v.outDegree() == 1) {
                    Node root = (Node) components.get(v.firstOutEdge());

                    if (root != null && lists[root.index()] == null) {
                        int layerDistance = layerDistance(v, root);
                        lists[root.index()] = new NodeList[layerDistance + 1];

                        for (int k = lists[root.index()].length - 1; k >= 0; k--) {
                            lists[root.index()][k] = new NodeList();
                        }
                    }
                }

                ec.next();
            }
        }

        // Second pass, top-down: queue k collects, in layer order, the edges whose target lies k+1
        // layers below the root, meaning chain in-edges and final edges into non-chain nodes.
        for (int i = 0; i < layers.length; i++) {
            ElementCursor ec = layers[i].cursor();

            while (ec.ok()) {
                Node v = (Node) ec.current();

                if (v.inDegree() == 1 && v.outDegree() == 1) {
                    Node root = (Node) components.get(v.firstOutEdge());

                    if (root != null) {
                        int rootIndex = root.index();
                        int layerDistance = layerDistance(v, root) - 1;
                        lists[rootIndex][layerDistance].addLast(v.firstInEdge());
                    }
                } else {
                    for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                        Node root = (Node) components.get(e);

                        if (root != null) {
                            int rootIndex = root.index();
                            int layerDistance = layerDistance(v, root) - 1;
                            lists[rootIndex][layerDistance].addLast(e);
                        }
                    }
                }

                ec.next();
            }
        }

        NodeCursor nc = graph.nodes();

        while (nc.ok()) {
            Node v = nc.node();

            if (lists[v.index()] != null) {
                for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    Node root = (Node) components.get(e);

                    if (root != null) {
                        NodeList[] queues = lists[root.index()];

                        int depth;

                        // Each round follows queue heads down to the first head edge leaving a
                        // chain, then walks that chain upward and gives each of its nodes the
                        // snapshot slot of the head at its depth. Example: q0 = [r→b1, r→a1], q1 =
                        // [a1→a2, b1→b2], q2 = [a2→x, b2→y]; the rounds give a1 b1's slot and b1
                        // a1's slot, matching the layer below.
                        while (queues[0].size() > 0) {
                            depth = 0;
                            Edge et;

                            while (true) {
                                et = (Edge) queues[depth].first();
                                Node t = et.target();

                                if (t.inDegree() != 1 || t.outDegree() != 1) {
                                    break;
                                }

                                depth++;
                            }

                            Node t = ((Edge) queues[depth].pop()).target();
                            depth--;
                            Node s = et.source();
                            t = ((Edge) queues[depth].pop()).target();

                            while (depth >= 0) {
                                if (bestState[s.index()] != bestState[t.index()]) {
                                    positions[s.index()] = bestState[t.index()];
                                }

                                s = s.firstInEdge().source();

                                if (--depth >= 0) {
                                    t = ((Edge) queues[depth].pop()).target();
                                }
                            }
                        }
                    }
                }
            }

            nc.next();
        }

        // Rebuilds the layer lists from the new positions.
        syncCells();
        graph.disposeEdgeMap(components);
    }

    // Aligns chains of single-in/single-out nodes above a common root with the root's order.
    private void alignGroupsDown() {
        // Mirror of alignGroupsUp for chains hanging above a root: layers are scanned top-down for
        // allocation, queues are filled bottom-up with out-edges, and chains are walked downward.
        EdgeNodeMap components = groupRootsDown();
        int[] bestState = copyOrder();
        NodeList[][] lists = new NodeList[graph.nodeCount()][];

        for (int i = 0; i < layers.length; i++) {
            ElementCursor ec = layers[i].cursor();

            while (ec.ok()) {
                Node v = (Node) ec.current();

                if (v.inDegree() == 1 && v.outDegree() == 1) {
                    Node root = (Node) components.get(v.firstInEdge());

                    if (root != null && lists[root.index()] == null) {
                        int layerDistance = layerDistance(root, v);
                        lists[root.index()] = new NodeList[layerDistance + 1];

                        for (int k = 0; k < lists[root.index()].length; k++) {
                            lists[root.index()][k] = new NodeList();
                        }
                    }
                }

                ec.next();
            }
        }

        for (int i = layers.length - 1; i >= 0; i--) {
            ElementCursor ec = layers[i].cursor();

            while (ec.ok()) {
                Node v = (Node) ec.current();

                if (v.inDegree() == 1 && v.outDegree() == 1) {
                    Node root = (Node) components.get(v.firstInEdge());

                    if (root != null) {
                        int rootIndex = root.index();
                        int layerDistance = layerDistance(root, v) - 1;
                        lists[rootIndex][layerDistance].addLast(v.firstOutEdge());
                    }
                } else {
                    for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                        Node root = (Node) components.get(e);

                        if (root != null) {
                            int rootIndex = root.index();
                            int layerDistance = layerDistance(root, v) - 1;
                            lists[rootIndex][layerDistance].addLast(e);
                        }
                    }
                }

                ec.next();
            }
        }

        NodeCursor nc = graph.nodes();

        while (nc.ok()) {
            Node v = nc.node();

            if (lists[v.index()] != null) {
                for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                    Node root = (Node) components.get(e);

                    if (root != null) {
                        NodeList[] queues = lists[root.index()];

                        int depth;

                        while (queues[0].size() > 0) {
                            depth = 0;
                            Edge et;

                            while (true) {
                                et = (Edge) queues[depth].first();
                                Node t = et.source();

                                if (t.inDegree() != 1 || t.outDegree() != 1) {
                                    break;
                                }

                                depth++;
                            }

                            Node t = ((Edge) queues[depth].pop()).source();
                            depth--;
                            Node s = et.target();
                            t = ((Edge) queues[depth].pop()).source();

                            while (depth >= 0) {
                                if (bestState[s.index()] != bestState[t.index()]) {
                                    positions[s.index()] = bestState[t.index()];
                                }

                                s = s.firstOutEdge().target();

                                if (--depth >= 0) {
                                    t = ((Edge) queues[depth].pop()).source();
                                }
                            }
                        }
                    }
                }
            }

            nc.next();
        }

        syncCells();
    }

    private int layerDistance(Node v, Node root) {
        // Layer number of v minus that of root; for example, layers 5 and 2 give 3.
        return layerNumbers.getInt(v) - layerNumbers.getInt(root);
    }

    // Maps the edges of chains hanging below a node with several such chains to that node.
    private EdgeNodeMap groupRootsUp() {
        // Edges without a root keep the null from the fresh array, which callers test for.
        EdgeNodeMap components = NodeMapFactory.createIndexEdgeMap(new Node[graph.edgeCount()]);
        NodeCursor nc = graph.nodes();

        while (nc.ok()) {
            Node v = nc.node();

            int k;

            // Only nodes with several out-edges qualify; k is then reset and counts the children
            // that are chain nodes and, when grouping, are in no repeated group.
            if ((k = v.outDegree()) > 1) {
                k = 0;

                for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    Node w = e.target();

                    if (w.inDegree() != 1 || w.outDegree() != 1) {
                        continue;
                    }

                    if (groupingEnabled) {
                        if (groupOfNode[w.index()] == Integer.MIN_VALUE) {
                            k++;
                        }
                    } else {
                        k++;
                    }
                }

                // With at least two such chains, each chain below v is marked, grouped or not,
                // edge by edge down to and including the edge that leaves its last chain node. For
                // example, out-edges to chain nodes a and b and to a node of degree 3 give k = 2,
                // so both chains are marked.
                if (k > 1) {
                    for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                        Edge e2 = e;
                        Node w = e2.target();

                        if (w.inDegree() == 1 && w.outDegree() == 1) {
                            while (w.inDegree() == 1 && w.outDegree() == 1) {
                                components.set(e2, v);
                                e2 = w.firstOutEdge();
                                w = e2.target();
                            }

                            components.set(e2, v);
                        }
                    }
                }
            }

            nc.next();
        }

        return components;
    }

    // Maps the edges of chains hanging above a node with several such chains to that node.
    private EdgeNodeMap groupRootsDown() {
        // Mirror of groupRootsUp over in-edges: chains above a node with at least two qualifying
        // chain parents are marked up to and including the edge that enters their topmost chain
        // node.
        EdgeNodeMap components = NodeMapFactory.createIndexEdgeMap(new Node[graph.edgeCount()]);
        NodeCursor nc = graph.nodes();

        while (nc.ok()) {
            Node v = nc.node();

            int k;

            if ((k = v.inDegree()) > 1) {
                k = 0;

                for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                    Node w = e.source();

                    if (w.inDegree() == 1 && w.outDegree() == 1) {
                        if (groupingEnabled) {
                            if (groupOfNode[w.index()] == Integer.MIN_VALUE) {
                                k++;
                            }
                        } else {
                            k++;
                        }
                    }
                }

                if (k > 1) {
                    for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                        Edge e2 = e;
                        Node w = e2.source();

                        if (w.inDegree() == 1 && w.outDegree() == 1) {
                            for (; w.inDegree() == 1 && w.outDegree() == 1; w = e2.source()) {
                                components.set(e2, v);
                                e2 = w.firstInEdge();
                            }

                            components.set(e2, v);
                        }
                    }
                }
            }

            nc.next();
        }

        return components;
    }

    private void shuffleLayers() {
        for (int l = 0; l < layers.length; l++) {
            NodeList tmp = layers[l];
            // The node at list index i is moved to slot permutation[i]; positions are then
            // rewritten from the new cell order.
            int[] permutation = random.getUniqueArray(tmp.size(), 0, tmp.size());
            int i = 0;

            for (ListCell lc = tmp.firstCell(); lc != null; lc = lc.succ(), i++) {
                Node node = (Node) lc.getInfo();
                scratchNodes[permutation[i]] = node;
            }

            int k = 0;

            for (ListCell c = tmp.firstCell(); c != null; c = c.succ(), k++) {
                Node node = scratchNodes[k];
                c.setInfo(node);
                positions[node.index()] = k;
            }
        }
    }

    private int sweepPass(boolean topDown) {
        // A top-down pass reorders layer i by its upper neighbours in layer i-1, starting at 1; a
        // bottom-up pass reorders layer i by layer i+1, starting at the second-to-last layer.
        if (topDown) {
            for (int i = 1; i < layers.length; i++) {
                sweepDown(i);
            }
        } else {
            for (int i = layers.length - 2; i >= 0; i--) {
                sweepUp(i);
            }
        }

        if (compactLayers) {
            sweepAllLayers();
        }

        // Positions and lists stay at the result of this pass whether or not it improved; the
        // caller compares the count with its best.
        return countCrossings();
    }

    /**
     * Reorders layer i from the positions of the fixed layer i-1 above it.
     */
    void sweepDown(int i) {
        NodeLayer fl = layers[i - 1];
        NodeLayer tl = layers[i];
        int otherLayerSize = fl.size();
        int nodeLayerSize = tl.size();

        ListCell c = tl.firstCell();

        while (c != null) {
            Node v = (Node) c.getInfo();
            int k = v.index();

            switch (costMode) {
                case MODE_BARYCENTER:
                    // In-edges are used, because the neighbours lie in the layer above.
                    nodeWeights[k] = barycenter(v, nodeLayerSize, false, otherLayerSize);
                    break;

                case MODE_MEDIAN:
                    nodeWeights[k] = medianPosition(v, nodeLayerSize, false, otherLayerSize);
                    break;

                default:
                    break;
            }

            // the current position breaks ties
            // The tie breaker is at most (size-1)/(otherLayerSize*200), far below one position
            // step, so it only decides between equal barycenters or medians and keeps the current
            // order stable; an empty upper layer gives otherLayerSize 0 and a division by zero in
            // float, which yields infinity or NaN.
            nodeWeights[k] += (float) positions[k] / (otherLayerSize * 200);

            c = c.succ();
        }

        // Arrays.sort on objects is stable, so nodes with equal weights keep their current order.
        sortLayer(tl, priorityComparator);

        if (compactLayers) {
            // In-edges of the swept layer are resorted by the new positions before swapping, then
            // out-edges of the upper layer are resorted, because their targets have moved.
            updateLayerNodesPartial(tl, true, false);
            transposeLayer(tl, true, false);
            updateLayerNodesPartial(fl, false, true);
        }

        if (groupingEnabled) {
            // Only the upper edges are weighed when groups are compacted here.
            optimizeGroup(i, true, false);
        }
    }

    /**
     * Mirror of sweepDown: reorders layer i from the out-neighbours in layer i+1 and weighs only
     * the lower edges.
     */
    void sweepUp(int i) {
        NodeLayer tl = layers[i + 1];
        NodeLayer fl = layers[i];
        int otherLayerSize = tl.size();
        int nodeLayerSize = fl.size();
        ListCell c = fl.firstCell();

        while (c != null) {
            Node v = (Node) c.getInfo();
            int k = v.index();

            switch (costMode) {
                case MODE_BARYCENTER:
                    nodeWeights[k] = barycenter(v, nodeLayerSize, true, otherLayerSize);
                    break;

                case MODE_MEDIAN:
                    nodeWeights[k] = medianPosition(v, nodeLayerSize, true, otherLayerSize);
                    break;

                default:
                    break;
            }

            // the current position breaks ties
            nodeWeights[k] += (float) positions[k] / (otherLayerSize * 200);
            c = c.succ();
        }

        sortLayer(fl, priorityComparator);

        if (compactLayers) {
            updateLayerNodesPartial(fl, false, true);
            transposeLayer(fl, false, true);
            updateLayerNodesPartial(tl, true, false);
        }

        if (groupingEnabled) {
            optimizeGroup(i, false, true);
        }
    }

    /**
     * Median of the neighbour positions on one side, each shifted by the edge's port side and
     * group so that edges to the same neighbour stay ordered: -0.31 for RANK_MIN, -0.3 for
     * RANK_LOW, +0.3 for RANK_HIGH, plus 0.01 per group.
     */
    private float medianPosition(Node v, int nodeLayerSize, boolean useOutEdges, int otherLayerSize) {
        int count = 0;

        if (useOutEdges) {
            for (Edge a = v.firstOutEdge(); a != null; a = a.nextOutEdge()) {
                float pos = positions[a.target().index()];

                if (targetPortRank != null) {
                    int index;

                    switch (targetPortRank[index = a.index()]) {
                        case RANK_MIN:
                            pos -= 0.31F;
                            break;

                        case RANK_LOW:
                            pos -= 0.3F;
                            break;

                        case RANK_MID:
                            break;

                        case RANK_HIGH:
                            pos += 0.3F;
                            break;
                    }

                    pos += targetPortGroup[index] * 0.01F;
                }

                medianBuffer[count] = pos;
                count++;
            }
        } else {
            for (Edge a = v.firstInEdge(); a != null; a = a.nextInEdge()) {
                float pos = positions[a.source().index()];

                if (sourcePortRank != null) {
                    int index;

                    switch (sourcePortRank[index = a.index()]) {
                        case RANK_MIN:
                            pos -= 0.31F;
                            break;

                        case RANK_LOW:
                            pos -= 0.3F;
                            break;

                        case RANK_MID:
                            break;

                        case RANK_HIGH:
                            pos += 0.3F;
                            break;
                    }

                    pos += sourcePortGroup[index] * 0.01F;
                }

                medianBuffer[count] = pos;
                count++;
            }
        }

        // Only the first count entries are sorted; later entries are stale from other nodes.
        Arrays.sort(medianBuffer, 0, count);
        int mid = count >> 1;

        if (count == 0) {
            // Without neighbours the node keeps its relative place, scaled to the other layer:
            // position 2 in a 5-node layer against 9 nodes gives 8*2/4 = 4. A one-node layer gives
            // 0/0, a NaN weight, which priorityComparator treats as equal to every other weight.
            return (float) ((otherLayerSize - 1) * positions[v.index()]) / (nodeLayerSize - 1);
        } else if (count % 2 == 1) {
            return medianBuffer[mid];
        } else if (count == 2) {
            return 0.5F * (medianBuffer[0] + medianBuffer[1]);
        } else {
            // weighted median for an even number of neighbours
            float leftSpan = medianBuffer[mid - 1] - medianBuffer[0];
            float rightSpan = medianBuffer[count - 1] - medianBuffer[mid];

            // Both spans zero means identical pairs, so the plain mean is used.
            if (leftSpan == 0.0F && rightSpan == 0.0F) {
                return 0.5F * (medianBuffer[mid - 1] + medianBuffer[mid]);
            } else {
                return (medianBuffer[mid - 1] * rightSpan + medianBuffer[mid] * leftSpan) / (leftSpan + rightSpan);
            }
        }
    }

    /**
     * Mean of the neighbour positions on one side, with the same port side and group shifts as
     * medianPosition; for example, sources at 1 with RANK_LOW and at 4 with RANK_HIGH, both in
     * group 0, give (0.7 + 4.3)/2 = 2.5.
     */
    private float barycenter(Node v, int nodeLayerSize, boolean useOutEdges, int otherLayerSize) {
        float pos = 0.0F;
        int pCount = useOutEdges ? v.outDegree() : v.inDegree();

        if (pCount == 0) {
            // Same relative-place fallback as medianPosition when the node has no edges on this
            // side.
            pos = (float) ((otherLayerSize - 1) * positions[v.index()]) / (nodeLayerSize - 1);
        } else if (useOutEdges) {
            for (Edge pe = v.firstOutEdge(); pe != null; pe = pe.nextOutEdge()) {
                pos += positions[pe.target().index()];

                if (targetPortRank != null) {
                    int index;

                    switch (targetPortRank[index = pe.index()]) {
                        case RANK_MIN:
                            pos -= 0.31F;
                            break;

                        case RANK_LOW:
                            pos -= 0.3F;
                            break;

                        case RANK_MID:
                            break;

                        case RANK_HIGH:
                            pos += 0.3F;
                            break;
                    }

                    pos += targetPortGroup[index] * 0.01F;
                }
            }

            pos /= pCount;
        } else {
            for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                pos += positions[e.source().index()];

                if (sourcePortRank != null) {
                    int index;

                    switch (sourcePortRank[index = e.index()]) {
                        case RANK_MIN:
                            pos -= 0.31F;
                            break;

                        case RANK_LOW:
                            pos -= 0.3F;
                            break;

                        case RANK_MID:
                            break;

                        case RANK_HIGH:
                            pos += 0.3F;
                            break;
                    }

                    pos += sourcePortGroup[index] * 0.01F;
                }
            }

            pos /= pCount;
        }

        return pos;
    }

    private void saveOrder(int[] bestState) {
        // Snapshots copy positions only; after a restore the layer lists must be rebuilt with
        // syncCells.
        System.arraycopy(positions, 0, bestState, 0, bestState.length);
    }

    private void restoreOrder(int[] bestState) {
        System.arraycopy(bestState, 0, positions, 0, bestState.length);
    }

    private int[] copyOrder() {
        int[] bestState = new int[positions.length];
        saveOrder(bestState);
        return bestState;
    }

    /**
     * Writes positions from the current cell order of every layer.
     */
    private void updatePositions() {
        for (int i = 0; i < layers.length; i++) {
            int index = 0;
            ListCell c = layers[i].firstCell();

            while (c != null) {
                positions[((Node) c.getInfo()).index()] = index;
                index++;
                c = c.succ();
            }
        }
    }

    // Reorders the layer lists to match the stored positions.
    private void syncCells() {
        // Inverse of updatePositions: places each node in the cell matching its stored position.
        // Positions in a layer must be 0..size-1 without repeats, or nodes overwrite each other in
        // scratchNodes.
        for (int i = 0; i < layers.length; i++) {
            NodeList l = layers[i];

            for (ListCell c = l.firstCell(); c != null; c = c.succ()) {
                scratchNodes[positions[((Node) c.getInfo()).index()]] = (Node) c.getInfo();
            }

            int j = 0;

            for (ListCell c = l.firstCell(); c != null; c = c.succ()) {
                c.setInfo(scratchNodes[j]);
                j++;
            }
        }
    }

    /**
     * Stable sort of one layer by the given comparator; the result goes back into the same cells
     * and into positions.
     */
    private void sortLayer(NodeList l, Comparator c) {
        ElementCursor ec = l.cursor();
        int k = 0;

        while (k < l.size()) {
            scratchNodes[k] = (Node) ec.current();
            k++;
            ec.next();
        }

        Arrays.sort(scratchNodes, 0, l.size(), c);
        int i = 0;

        for (ListCell current = l.firstCell(); current != null; current = current.succ()) {
            current.setInfo(scratchNodes[i]);
            positions[scratchNodes[i].index()] = i++;
        }
    }

    private void log(String s) {
        System.out.println(s);
    }

    private void sweepAllLayers() {
        // Runs swaps over every layer until no improvement is reported.
        sweepRange(0, layers.length - 1);
    }

    /**
     * Walks the layers from fl to tl in whichever direction the two indices give, resorting each
     * layer's edges before swapping; the round repeats while the final layer of the round still
     * reports an improving swap.
     */
    void sweepRange(int fl, int tl) {
        if (fl <= tl) {
            boolean mod = true;

            while (mod) {
                mod = false;

                for (int i = fl; i <= tl; i++) {
                    NodeLayer nl = layers[i];
                    updateLayerNodes(nl);
                    mod = transposeLayer(nl, true, true);
                }
            }
        } else {
            boolean mod = true;

            while (mod) {
                mod = false;

                for (int i = fl; i >= tl; i--) {
                    NodeLayer nl = layers[i];
                    updateLayerNodes(nl);
                    mod = transposeLayer(nl, true, true);
                }
            }
        }
    }

    /**
     * Resorts both edge lists of each node in the layer by current neighbour positions, which the
     * pairwise crossing counters require.
     */
    private void updateLayerNodes(NodeLayer l) {
        NodeCursor nc = l.nodes();

        while (nc.ok()) {
            nc.node().sortOutEdges(sourceNodeComparator);
            nc.node().sortInEdges(targetNodeComparator);
            nc.next();
        }
    }

    /**
     * Resorts only the requested side: upEdges resorts in-edges, downEdges resorts out-edges.
     */
    private void updateLayerNodesPartial(NodeLayer l, boolean upEdges, boolean downEdges) {
        NodeCursor nc = l.nodes();

        while (nc.ok()) {
            if (downEdges) {
                nc.node().sortOutEdges(sourceNodeComparator);
            }

            if (upEdges) {
                nc.node().sortInEdges(targetNodeComparator);
            }

            nc.next();
        }
    }

    // Swaps neighbouring nodes where that lowers the crossings; returns true if a swap improved.
    boolean transposeLayer(NodeLayer l, boolean upEdges, boolean downEdges) {
        // Two passes, left to right and then right to left. Because a swap moves the node into the
        // next cell compared, a node can travel several places in one pass.
        boolean result = false;
        ListCell c0;
        ListCell c1 = l.firstCell();

        for (int x = 0; x < l.size() - 1; x++) {
            c0 = c1;
            c1 = c0.succ();
            Node n0 = (Node) c0.getInfo();
            Node n1 = (Node) c1.getInfo();

            // Swaps are allowed only between two ungrouped nodes or two members of the same group,
            // so groups are neither split nor mixed.
            if (groupingEnabled) {
                int g0 = groupOfNode[n0.index()];
                int g1 = groupOfNode[n1.index()];

                if (g0 == Integer.MIN_VALUE && g1 == Integer.MIN_VALUE || g0 == g1) {
                } else {
                    continue;
                }
            }

            // c counts crossings with n0 left of n1, and d counts them with the two swapped.
            int c = 0;
            int d = 0;

            if (upEdges) {
                c = portCrossingsWith(n0, n0.firstInEdge(), n1, n1.firstInEdge());

                // With only the upper side weighed and no crossings as the nodes stand, a swap
                // cannot help, so d is not computed and stays 0.
                if (!downEdges && c <= 0) {
                } else {
                    d = portCrossingsWith(n1, n1.firstInEdge(), n0, n0.firstInEdge());
                }
            }

            if (downEdges) {
                c += crossingsWith(n0, n0.firstOutEdge(), n1, n1.firstOutEdge());

                if (!upEdges && c <= 0) {
                } else {
                    d += crossingsWith(n1, n1.firstOutEdge(), n0, n0.firstOutEdge());
                }
            }

            // With both sides weighed, equal costs also swap; such swaps do not set result, so
            // they do not keep sweepRange looping.
            if (c > d || upEdges && downEdges && d == c) {
                if (c > d) {
                    result = true;
                }

                int pos = positions[n0.index()];
                positions[n0.index()] = positions[n1.index()];
                positions[n1.index()] = pos;
                // Cells and positions are swapped together to keep both views of the order in
                // agreement.
                c1.setInfo(n0);
                c0.setInfo(n1);
            }
        }

        c0 = l.lastCell();

        // Right-to-left pass; it always computes both c and d.
        for (int x = l.size() - 1; x > 0; x--) {
            c1 = c0;
            c0 = c1.pred();
            Node n0 = (Node) c0.getInfo();
            Node n1 = (Node) c1.getInfo();

            if (groupingEnabled) {
                int g0 = groupOfNode[n0.index()];
                int g1 = groupOfNode[n1.index()];

                if (g0 == Integer.MIN_VALUE && g1 == Integer.MIN_VALUE || g0 == g1) {
                } else {
                    continue;
                }
            }

            int c = 0;
            int d = 0;

            if (upEdges) {
                c = portCrossingsWith(n0, n0.firstInEdge(), n1, n1.firstInEdge());
                d = portCrossingsWith(n1, n1.firstInEdge(), n0, n0.firstInEdge());
            }

            if (downEdges) {
                c += crossingsWith(n0, n0.firstOutEdge(), n1, n1.firstOutEdge());
                d += crossingsWith(n1, n1.firstOutEdge(), n0, n0.firstOutEdge());
            }

            if (c > d || upEdges && downEdges && d == c) {
                if (c > d) {
                    result = true;
                }

                int pos = positions[n0.index()];
                positions[n0.index()] = positions[n1.index()];
                positions[n1.index()] = pos;
                c1.setInfo(n0);
                c0.setInfo(n1);
            }
        }

        return result;
    }

    /**
     * Computed once per object and kept after that.
     */
    private int computeGroupCount() {
        if (cachedGroupCount < 0) {
            cachedGroupCount = computeGroupCountValue();
        }

        return cachedGroupCount;
    }

    /**
     * Highest group id plus one; for example, ids 0 and 3 give 4, and no numeric ids give 0.
     */
    private int computeGroupCountValue() {
        int groupCount = -1;
        NodeCursor nc = graph.nodes();

        while (nc.ok()) {
            Object val = groupValue(nc.node());

            if (val instanceof Number) {
                groupCount = Math.max(groupCount, ((Number) val).intValue());
            }

            nc.next();
        }

        return groupCount + 1;
    }

    /**
     * With neither direction, groupMoveCost always returns 0, so each repeated group is made
     * contiguous by splitting the foreign nodes between its ends around it.
     */
    private void resetGroups() {
        for (int i = 0; i < layers.length; i++) {
            optimizeGroup(i, false, false);
        }
    }

    // Makes the members of each group in the layer contiguous by moving foreign nodes out of the group's range.
    private void optimizeGroup(int i, boolean upward, boolean downward) {
        // For each repeated group of layer i, in ascending id order, the foreign nodes between the
        // group's first and last member are moved before or after the group, and the split point
        // is chosen by groupMoveCost.
        int[] duplicateGroup = duplicateGroups[i];
        if (duplicateGroup == null) return;

        NodeList layer = layers[i];
        NodeList groupList = new NodeList();
        NodeList temp = new NodeList();

        for (int g = 0; g < duplicateGroup.length; g++) {
            int group = duplicateGroup[g];
            ListCell firstCell = null;
            ListCell lastCell = null;
            groupList.clear();
            temp.clear();

            // The first member found fixes firstCell; the inner scan finds the last member.
            for (ListCell lc = layer.firstCell(); lc != null; lc = lc.succ()) {
                if (inGroup(group, (Node) lc.getInfo())) {
                    firstCell = lc;
                    lastCell = lc;

                    for (ListCell shc = lc.succ(); shc != null; shc = shc.succ()) {
                        if (inGroup(group, (Node) shc.getInfo())) {
                            lastCell = shc;
                        }
                    }

                    break;
                }
            }

            // Only a group spread over at least two cells can contain foreign nodes.
            if (firstCell != lastCell) {
                for (ListCell tlc = firstCell; tlc != lastCell; tlc = tlc.succ()) {
                    if (inGroup(group, (Node) tlc.getInfo())) {
                        // groupList stores the cells themselves, which groupMoveCost uses as
                        // insertion anchors.
                        groupList.addLast(tlc);
                    } else {
                        temp.addLast(tlc);
                    }
                }

                groupList.addLast(lastCell);

                if (temp.size() > 0) {
                    ListCell[] tmpCells = new ListCell[temp.size()];
                    temp.toArray(tmpCells);
                    int[] tmpCost = new int[tmpCells.length];
                    // Integer.MAX_VALUE marks a cost that has not been computed yet.
                    Arrays.fill(tmpCost, Integer.MAX_VALUE);
                    int direction;
                    int optPos;
                    int cost;
                    // If even the last foreign cell prefers the front (cost below 0), every
                    // foreign cell goes before the group; with one foreign cell, optPos = 1 puts
                    // it before and 0 puts it after.
                    direction = ((cost = groupMoveCost(group, layer, groupList, tmpCells[tmpCells.length - 1], upward, downward)) >= 0) ? 0
                            : 1;
                    tmpCost[tmpCells.length - 1] = cost;

                    if (tmpCells.length == 1) {
                        optPos = direction;
                    } else if (direction != 0) {
                        optPos = tmpCells.length;
                    } else {
                        direction = ((cost = groupMoveCost(group, layer, groupList, tmpCells[0], upward, downward)) < 0) ? 1
                                : 0;
                        tmpCost[0] = cost;
                        // Zero cost at both ends means neither side matters, so the cells are
                        // split in half.
                        boolean movedOut = tmpCost[0] == 0 && tmpCost[tmpCells.length - 1] == 0;

                        if (direction != 0 || movedOut) {
                            if (movedOut) {
                                optPos = tmpCells.length / 2;
                            } else {
                                // binary search for the split point between cells moved before and after the group
                                int maxIndex = tmpCells.length - 1;
                                int minIndex = 0;

                                while (maxIndex - minIndex > 1) {
                                    int pos = minIndex + (maxIndex - minIndex) / 2;
                                    cost = groupMoveCost(group, layer, groupList, tmpCells[pos], upward, downward);
                                    tmpCost[pos] = cost;
                                    direction = cost == 0 ? (pos < tmpCells.length / 2 ? 1 : 0) : (cost < 0 ? 1 : 0);

                                    if (direction == 1) {
                                        minIndex = pos;
                                    } else {
                                        maxIndex = pos;
                                    }
                                }

                                // maxIndex is the first cell sent after the group.
                                optPos = maxIndex;
                            }

                            // If the boundary lands inside a run of an earlier handled, lower
                            // group, the run is moved as a whole, to the front or to the back by
                            // its summed cost.
                            int g2 = groupOfNode[((Node) tmpCells[optPos].getInfo()).index()];

                            if (g2 == Integer.MIN_VALUE || g2 >= group) {
                            } else {
                                // keep the cells of another group together
                                if (cost > 0) {
                                    // A positive last cost moves optPos back to the run's start;
                                    // if the run's first cell prefers the front and the run's
                                    // summed cost is negative, the whole run goes in front.
                                    for (; optPos > 0 && inGroup(g2, (Node) tmpCells[optPos - 1].getInfo()); optPos--) {
                                    }

                                    if (tmpCost[optPos] == Integer.MAX_VALUE) {
                                        tmpCost[optPos] = groupMoveCost(group, layer, groupList, tmpCells[optPos], upward, downward);
                                    }

                                    if (tmpCost[optPos] < 0) {
                                        int c = 0;
                                        int k;

                                        for (k = optPos; k < tmpCells.length && inGroup(g2, (Node) tmpCells[k].getInfo()); k++) {
                                            if (tmpCost[k] == Integer.MAX_VALUE) {
                                                tmpCost[k] = groupMoveCost(group, layer, groupList, tmpCells[k], upward, downward);
                                            }

                                            c += tmpCost[k];
                                        }

                                        if (c < 0) {
                                            optPos = k;
                                        }
                                    }
                                } else {
                                    // Otherwise optPos moves past the run's end; unless the run's
                                    // last cell prefers the front, a positive summed cost sends
                                    // the whole run after the group.
                                    for (; optPos < tmpCells.length && inGroup(g2, (Node) tmpCells[optPos].getInfo()); optPos++) {
                                    }

                                    if (tmpCost[optPos - 1] == Integer.MAX_VALUE) {
                                        tmpCost[optPos - 1] = groupMoveCost(group, layer, groupList, tmpCells[optPos - 1], upward, downward);
                                    }

                                    if (tmpCost[optPos - 1] < 0) {
                                    } else {
                                        int c = 0;
                                        int k;

                                        for (k = optPos - 1; k >= 0 && inGroup(g2, (Node) tmpCells[k].getInfo()); k--) {
                                            if (tmpCost[k] == Integer.MAX_VALUE) {
                                                tmpCost[k] = groupMoveCost(group, layer, groupList, tmpCells[k], upward, downward);
                                            }

                                            c += tmpCost[k];
                                        }

                                        if (c > 0) {
                                            optPos = k + 1;
                                        }
                                    }
                                }
                            }
                        } else {
                            optPos = 0;
                        }
                    }

                    // Inserting each cell before firstCell keeps the front cells in their original
                    // order.
                    for (int k = 0; k < optPos; k++) {
                        layer.removeCell(tmpCells[k]);
                        layer.insertCellBefore(tmpCells[k], firstCell);
                    }

                    // Inserting from the end after lastCell also keeps the back cells in their
                    // original order.
                    for (int k = tmpCells.length - 1; k >= optPos; k--) {
                        layer.removeCell(tmpCells[k]);
                        layer.insertCellAfter(tmpCells[k], lastCell);
                    }

                    updatePositionsOf(layer);
                }
            }
        }
    }

    // Crossings with the group when the cell is placed before the group minus those when placed after it.
    private int groupMoveCost(int group, NodeList layer, NodeList groupList, ListCell refCell, boolean upward, boolean downward) {
        // Moves refCell in front of the group and then behind it, and each time sums the crossings
        // with the members that change sides; the layer, positions and neighbour edge orders are
        // restored before returning.
        if (!upward && !downward) {
            return 0;
        }

        int beforeCost = 0;
        int afterCost = 0;
        Node refNode = (Node) refCell.getInfo();
        ListCell saveBefore = refCell.pred();
        ListCell saveAfter = refCell.succ();
        // Members left of refCell shift one place right once it is moved to the front, so exactly
        // those end up below this bound.
        int beforePos = positions[refNode.index()] + 1;
        layer.removeCell(refCell);
        layer.insertCellBefore(refCell, (ListCell) groupList.first());
        updatePositionsOf(layer);
        updateEdgeOrders(refNode, upward, downward);
        ListCell lc;

        // This loop ends at the first member that was right of refCell, and lastCell is such a
        // member, so the walk never runs off the list.
        for (lc = groupList.firstCell(); positions[((Node) ((ListCell) lc.getInfo()).getInfo()).index()] < beforePos; lc = lc.succ()) {
            Node node = (Node) ((ListCell) lc.getInfo()).getInfo();

            if (inGroup(group, node)) {
                if (upward) {
                    beforeCost += portCrossingsWith(refNode, refNode.firstInEdge(), node, node.firstInEdge());
                }

                if (downward) {
                    beforeCost += crossingsWith(refNode, refNode.firstOutEdge(), node, node.firstOutEdge());
                }
            }
        }

        // The second placement reuses lc, so only members that were right of refCell are counted.
        layer.removeCell(refCell);
        layer.insertCellAfter(refCell, (ListCell) groupList.last());
        updatePositionsOf(layer);
        updateEdgeOrders(refNode, upward, downward);

        for (; lc != null; lc = lc.succ()) {
            Node node = (Node) ((ListCell) lc.getInfo()).getInfo();

            if (inGroup(group, node)) {
                if (upward) {
                    afterCost += portCrossingsWith(node, node.firstInEdge(), refNode, refNode.firstInEdge());
                }

                if (downward) {
                    afterCost += crossingsWith(node, node.firstOutEdge(), refNode, refNode.firstOutEdge());
                }
            }
        }

        layer.removeCell(refCell);
        // saveAfter cannot be null, because lastCell lies after refCell.
        layer.insertCellBefore(refCell, saveAfter);
        updatePositionsOf(layer);
        updateEdgeOrders(refNode, upward, downward);
        return beforeCost - afterCost;
    }

    /**
     * Neighbours' edge lists are sorted by this node's position, so they are resorted after each
     * move.
     */
    private void updateEdgeOrders(Node node, boolean upward, boolean downward) {
        if (upward) {
            for (EdgeCursor ec = node.inEdges(); ec.ok(); ec.next()) {
                Node u = ec.edge().source();
                u.sortOutEdges(sourceNodeComparator);
            }
        }

        if (downward) {
            for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
                Node v = ec.edge().target();
                v.sortInEdges(targetNodeComparator);
            }
        }
    }

    private void updatePositionsOf(NodeList l) {
        int i = 0;

        for (ListCell lc = l.firstCell(); lc != null; lc = lc.succ()) {
            positions[((Node) lc.getInfo()).index()] = i++;
        }
    }

    private boolean inGroup(int grp, Node v) {
        // Integer.MIN_VALUE is never a group, so ungrouped nodes never count as members of each
        // other's group.
        return grp == Integer.MIN_VALUE ? false : groupOfNode[v.index()] == grp;
    }

    private Object groupValue(Node n) {
        // The provider is fetched again on each call.
        NodeMap groupMap = graph.getDataProvider(groupKey);

        if (groupMap != null) {
            return groupMap.get(n);
        }

        return null;
    }

    /**
     * Crossings on both sides between v and w with v left of w.
     */
    private int crossingsWith(Node v, Node w) {
        return portCrossingsWith(v, v.firstInEdge(), w, w.firstInEdge()) + crossingsWith(v, v.firstOutEdge(), w, w.firstOutEdge());
    }

    // Crossings among the out-edges of two neighbouring nodes if n0 stands left of n1.
    private int crossingsWith(Node n0, Edge first0, Node n1, Edge first1) {
        // Merges the two out-edge lists, which must be sorted by target position; passed counts n1
        // edges whose target lies left of the current n0 edge. Example: n0 targets 1, 3 and n1
        // targets 0, 2 give 1 + 2 = 3 crossings.
        int count = 0;
        int passed = 0;
        Edge r0 = first0;
        Edge r1 = first1;

        while (r0 != null && r1 != null) {
            int pos0 = positions[r0.target().index()];
            int pos1 = positions[r1.target().index()];

            // Edges to the same target cross only if the port order at the target disagrees: a
            // higher rank for n0's edge, or the same rank with a higher nonzero group.
            if (targetPortRank != null && pos0 == pos1) {
                int i0;
                int i1;
                int pr0;
                int pr1;

                if ((pr0 = targetPortRank[i0 = r0.index()]) > (pr1 = targetPortRank[i1 = r1.index()])) {
                    count++;
                } else if (pr0 == pr1) {
                    int g0 = targetPortGroup[i0];
                    int g1 = targetPortGroup[i1];

                    if (g0 != 0 && g1 != 0 && g0 > g1) {
                        count++;
                    }
                }
            }

            // On equal positions n0's edge advances first, so edges sharing a target do not count
            // through passed.
            if (pos0 <= pos1) {
                count += passed;
                r0 = r0.nextOutEdge();
            } else if (pos0 >= pos1) {
                passed++;
                r1 = r1.nextOutEdge();
            }
        }

        // Edges of n0 left over after n1 runs out cross every passed edge.
        while (r0 != null) {
            count += passed;
            r0 = r0.nextOutEdge();
        }

        return count;
    }

    // Crossings among the in-edges of two neighbouring nodes if n0 stands left of n1.
    private int portCrossingsWith(Node n0, Edge first0, Node n1, Edge first1) {
        // In-edge version of crossingsWith: lists sorted by source position, with ties settled by
        // source port rank and group.
        int count = 0;
        int passed = 0;
        Edge r0 = first0;
        Edge r1 = first1;

        while (r0 != null && r1 != null) {
            int pos0 = positions[r0.source().index()];
            int pos1 = positions[r1.source().index()];

            if (sourcePortRank != null && pos0 == pos1) {
                int i0;
                int i1;
                int pr0;
                int pr1;

                if ((pr0 = sourcePortRank[i0 = r0.index()]) > (pr1 = sourcePortRank[i1 = r1.index()])) {
                    count++;
                } else if (pr0 == pr1) {
                    int g0 = sourcePortGroup[i0];
                    int g1 = sourcePortGroup[i1];

                    if (g0 != 0 && g1 != 0 && g0 > g1) {
                        count++;
                    }
                }
            }

            if (pos0 <= pos1) {
                count += passed;
                r0 = r0.nextInEdge();
            } else if (pos0 >= pos1) {
                passed++;
                r1 = r1.nextInEdge();
            }
        }

        while (r0 != null) {
            count += passed;
            r0 = r0.nextInEdge();
        }

        return count;
    }

    // Orders edges by their port coordinate, descending.
    class PortComparator implements Comparator {
        /**
         * Edges whose port coordinates compare equal return 0 and form one group in
         * computePortOrders.
         */
        boolean sourceSide;
        boolean byX;

        PortComparator(boolean sourceSide, boolean byX) {
            this.sourceSide = sourceSide;
            this.byX = byX;
        }

        public int compare(Object o1, Object o2) {
            // Arguments are swapped so the order is descending: for example, y 7 sorts before y 3.
            Edge e1 = (Edge) o2;
            Edge e2 = (Edge) o1;
            double d;

            if (sourceSide) {
                if (byX) {
                    d = graph.getSourcePoint(e1).x - graph.getSourcePoint(e2).x;
                } else {
                    d = graph.getSourcePoint(e1).y - graph.getSourcePoint(e2).y;
                }
            } else if (byX) {
                d = graph.getTargetPoint(e1).x - graph.getTargetPoint(e2).x;
            } else {
                d = graph.getTargetPoint(e1).y - graph.getTargetPoint(e2).y;
            }

            return d > 0.0D ? 1 : (d < 0.0D ? -1 : 0);
        }
    }

    /**
     * Orders edges by target rank, then strong target group (any positive group before group 0,
     * lower groups first), then source position, source rank and source group; used for in-edges
     * in countPortCrossings.
     */
    class TargetPortComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;
            int k0;
            int k1;
            int result = targetPortRank[k0 = e1.index()] - targetPortRank[k1 = e2.index()];

            if (result != 0) {
                return result;
            }

            int gr0 = targetPortGroup[k0];
            int gr1 = targetPortGroup[k1];

            if (gr0 > 0) {
                if (gr1 > 0) {
                    return gr0 - gr1;
                } else {
                    return -1;
                }
            } else if (gr1 > 0) {
                return 1;
            }

            int pos1 = positions[e1.source().index()] - positions[e2.source().index()];

            if (pos1 != 0) {
                return pos1;
            }

            result = sourcePortRank[k0] - sourcePortRank[k1];

            if (result != 0) {
                return result;
            }

            gr0 = sourcePortGroup[k0];
            gr1 = sourcePortGroup[k1];

            if (gr0 > 0) {
                if (gr1 > 0) {
                    return gr0 - gr1;
                } else {
                    return -1;
                }
            } else if (gr1 > 0) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Mirror of TargetPortComparator with the roles of source and target exchanged; used for
     * out-edges in countPortCrossings.
     */
    class SourcePortComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;
            int i0;
            int i1;
            int result = sourcePortRank[i0 = e1.index()] - sourcePortRank[i1 = e2.index()];

            if (result != 0) {
                return result;
            }

            int gr0 = sourcePortGroup[i0];
            int gr1 = sourcePortGroup[i1];

            if (gr0 > 0) {
                if (gr1 > 0) {
                    return gr0 - gr1;
                } else {
                    return -1;
                }
            } else if (gr1 > 0) {
                return 1;
            }

            int pos1 = positions[e1.target().index()] - positions[e2.target().index()];

            if (pos1 != 0) {
                return pos1;
            }

            result = targetPortRank[i0] - targetPortRank[i1];

            if (result != 0) {
                return result;
            }

            gr0 = targetPortGroup[i0];
            gr1 = targetPortGroup[i1];

            if (gr0 > 0) {
                if (gr1 > 0) {
                    return gr0 - gr1;
                } else {
                    return -1;
                }
            } else if (gr1 > 0) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Orders out-edges by target position, then target rank and group, then source position;
     * source ranks break the last ties only when they exist. Created only when target port groups
     * exist, since it reads them without a check.
     */
    class TargetNodeComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;
            int pos1 = positions[e1.target().index()] - positions[e2.target().index()];

            if (pos1 != 0) {
                return pos1;
            }

            int i0;
            int i1;
            int result = targetPortRank[i0 = e1.index()] - targetPortRank[i1 = e2.index()];

            if (result != 0) {
                return result;
            }

            int gr0 = targetPortGroup[i0];
            int gr1 = targetPortGroup[i1];

            if (gr0 > 0) {
                if (gr1 > 0) {
                    return gr0 - gr1;
                } else {
                    return -1;
                }
            } else if (gr1 > 0) {
                return 1;
            }

            pos1 = positions[e1.source().index()] - positions[e2.source().index()];

            if (pos1 != 0 || sourcePortRank == null) {
                return pos1;
            }

            result = sourcePortRank[i0] - sourcePortRank[i1];

            if (result != 0) {
                return result;
            }

            gr0 = sourcePortGroup[i0];
            gr1 = sourcePortGroup[i1];

            if (gr0 > 0) {
                if (gr1 > 0) {
                    return gr0 - gr1;
                } else {
                    return -1;
                }
            } else if (gr1 > 0) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Orders in-edges by source position, then source rank and group, then target position and,
     * when present, target rank and group; created only when source port groups exist.
     */
    class SourceNodeComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;

            int pos1 = positions[e1.source().index()] - positions[e2.source().index()];

            if (pos1 != 0) {
                return pos1;
            }

            int i0;
            int i1;
            int result = sourcePortRank[i0 = e1.index()] - sourcePortRank[i1 = e2.index()];

            if (result != 0) {
                return result;
            }

            int gr0 = sourcePortGroup[i0];
            int gr1 = sourcePortGroup[i1];

            if (gr0 > 0) {
                if (gr1 > 0) {
                    return gr0 - gr1;
                } else {
                    return -1;
                }
            } else if (gr1 > 0) {
                return 1;
            }

            pos1 = positions[e1.target().index()] - positions[e2.target().index()];

            if (pos1 != 0 || targetPortRank == null) {
                return pos1;
            }

            result = targetPortRank[i0] - targetPortRank[i1];

            if (result != 0) {
                return result;
            }

            gr0 = targetPortGroup[i0];
            gr1 = targetPortGroup[i1];

            if (gr0 > 0) {
                if (gr1 > 0) {
                    return gr0 - gr1;
                } else {
                    return -1;
                }
            } else if (gr1 > 0) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * initialize recomputes this from the group provider, so the value reflects the last run.
     */
    public boolean isGroupingEnabled() {
        return groupingEnabled;
    }

    public void setGroupingEnabled(boolean enabled) {
        groupingEnabled = enabled;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public int getMaxIterations() {
        return maxIterations;
    }

    /**
     * Caps restart rounds only; minimizeCrossings has its own stopping rule.
     */
    public void setMaxIterations(int maxIterations) {
        this.maxIterations = maxIterations;
    }
}
