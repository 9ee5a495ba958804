package graph.algo;

import graph.Edge;
import graph.EdgeCursor;
import graph.EdgeList;
import graph.EdgeNodeMap;
import graph.Graph;
import graph.ListCell;
import graph.Node;
import graph.NodeCursor;
import graph.NodeLayer;
import graph.NodeList;
import graph.NodeMap;
import graph.NodeValues;
import graph.util.IntWeights;
import graph.util.NodeMapFactory;

/**
 * 这个类提供了几个路径算法。
 */
public class PathAlgorithms {
    /**
     * 计算从 <tt>source</tt> 到 <tt>target </tt> 的路径 p。
     *
     * @param g 图算法将在其上运行
     * @param source 路径的起始节点
     * @param target 路径的结束节点
     * @param isDirected true->有向路径，false->无向路径
     * @return 路径用边列表表示，如果不存在路径则为空列表
     * @see #findDiameterPath
     */
    public static EdgeList findPath(Graph g, Node source, Node target, boolean isDirected) {
        // 路径
        EdgeList path = new EdgeList();
        // 每个节点的“指针”的自定义映射
        final NodeValues predEdgeMap = g.newNodeValues();

        // 创建一个访客来实现所需的功能
        GraphTraversal traverser = new GraphTraversal() {
            // Post-order records the edge through which v was reached; the path is rebuilt by
            // following these edges back from target.
            public void postTraverse(Edge f, Node v) {
                predEdgeMap.set(v, f);
            }
        };
        traverser.setDirectedMode(isDirected);
        traverser.setLookFurtherMode(false);
        // Traversal starts at source only, so nodes it never reaches keep a null entry.
        traverser.start(g, source);

        // 如果没有路线从source到target，则为null
        Edge p = (Edge)predEdgeMap.get(target);
        if (p != null) {
            path.push(p);
            Node pred = p.opposite(target);
            // The back-walk stops at the first node with no recorded edge.
            while (predEdgeMap.get(pred) != null) {
                p = (Edge)predEdgeMap.get(pred);
                if (p != null) {
                    pred = p.opposite(pred);
                    path.push(p);
                }
            }
            // If the walk ended anywhere but source, the chain does not join source to target. An
            // empty list is returned, not a partial one.
            if (pred != source) {
                path.clear();
            }
        }
        // The map was allocated from g and is released before returning.
        g.disposeMap(predEdgeMap);
        return path;
    }

    /**
     * 计算无向图中的直径，即其最长的端点之间的“最短路径”。
     *
     * @see #findPath
     */
    public static EdgeList findDiameterPath(Graph g) {
        boolean isDirected = false;

        // Indexed by node.index(); this relies on every index being below nodeCount.
        VertexInfo[] infoArray = new VertexInfo[g.nodeCount()];
        for (int i = 0; i < infoArray.length; i ++) {
            infoArray[i] = new VertexInfo();
        }

        // 首先，我们计算从每个顶点通过树的最大“深度”和最大“第二深度”
        GraphTraversal walker = new GraphTraversal() {
            // Post-order: target's depth is final here, so source keeps its two largest values of
            // child depth + 1. Example: children of depth 2 and 0 give depth 3 and secondDepth 1.
            protected void postTraverse(Edge e, Node target) {
                Node source = e.opposite(target);
                VertexInfo sourceInfo = infoArray[source.index()];
                VertexInfo targetInfo = infoArray[target.index()];
                if (targetInfo.depth + 1 > sourceInfo.depth) {
                    // A new maximum demotes the old one, together with its edge, so the pair
                    // always stays the top two.
                    sourceInfo.secondDepth = sourceInfo.depth;
                    sourceInfo.maxSecondEdge = sourceInfo.maxEdge;
                    sourceInfo.depth = targetInfo.depth + 1;
                    sourceInfo.maxEdge = e;
                } else if (targetInfo.depth + 1 > sourceInfo.secondDepth) {
                    sourceInfo.secondDepth = targetInfo.depth + 1;
                    sourceInfo.maxSecondEdge = e;
                }
            }
        };
        walker.setDirectedMode(isDirected);
        walker.start(g);

        // 找出获得最大直径的顶点
        int maxDiameter = -1;
        Node maxNode = null;
        int currDiameter;
        NodeCursor nc = g.nodes();
        while (nc.ok()){
            Node n = nc.node();
            VertexInfo info = infoArray[n.index()];
            // Length of the longest path bending at this node through two different branches.
            // Example: 3 + 1 = 4 edges.
            currDiameter = info.depth + info.secondDepth;
            if (currDiameter > maxDiameter) {
                maxDiameter = currDiameter;
                maxNode = n;
            }
            nc.next();
        }

        EdgeList result = new EdgeList();
        // a graph without nodes has an empty diameter path
        if (maxNode == null) {
            return result;
        }
        Node node = maxNode;
        Edge edge = infoArray[node.index()].maxEdge;
        // Each edge down the deepest branch goes to the front, so that half reads from the far
        // leaf toward maxNode.
        while (edge != null) {
            result.addFirst(edge);
            node = edge.opposite(node);
            edge = infoArray[node.index()].maxEdge;
        }
        node = maxNode;
        // The second half leaves maxNode by its second-deepest edge, then follows each node's
        // deepest edge. Its edges are appended at the end.
        edge = infoArray[node.index()].maxSecondEdge;
        while(edge != null) {
            result.addLast(edge);
            node = edge.opposite(node);
            edge = infoArray[node.index()].maxEdge;
        }
        return result;
    }

    /**
     * Per node: depth is the number of edges on its deepest branch, secondDepth the next deepest
     * through a different edge. The edges are null where no such branch exists.
     */
    private static class VertexInfo {
        int depth;
        int secondDepth;
        Edge maxEdge;
        Edge maxSecondEdge;
    }

    /**
     * 按拓扑顺序计算从 <tt>source</tt> 到各顶点的最长距离，只考虑 <tt>usableEdges</tt> 中标记为 true 的边。
     *
     * @param weights 边的权重
     * @param maxDist 结果：每个顶点到 source 的最长距离，不可达的顶点为 -100.0
     * @param usableEdges 描述哪个边应该被考虑的映射
     * @see #findPath
     */
    public static void computeLongestDistances(Graph g, Node source, EdgeNodeMap weights, NodeValues maxDist, EdgeNodeMap usableEdges) {
        Node currentNode;
        Edge e;
        double newWeight;
        double currentMax;

        // 按拓扑顺序排列的顶点
        NodeLayer working = Topology.topologicalOrder(g);

        // 将所有顶点的最大距离 设置为 -100.0
        NodeCursor nc = working.cursor();
        while(nc.ok()) {
            // -100.0 is the mark for a node not yet reached from source.
            maxDist.setDouble(nc.node(), -100.0);
            nc.next();
        }
        // 但源设置为0
        maxDist.setDouble(source, 0.0);

        // 按拓扑顺序处理每个顶点
        nc = working.cursor();
        // Topological order finishes every predecessor before its successors are relaxed. This
        // requires g to be acyclic.
        while(nc.ok()) {
            currentNode = nc.node();
            currentMax = maxDist.getDouble(currentNode);
            // 检查该顶点的所有出边
            EdgeCursor oec = currentNode.outEdges();
            while (oec.ok()) {
                e = oec.edge();
                // Edges marked false in usableEdges take no part in any distance, nor do the
                // edges of a node not reached from source (still at -100.0).
                if (usableEdges.getBool(e) && currentMax != -100.0) {
                    // 这条边可以使用
                    newWeight = currentMax + weights.getDouble(e);
                    if (newWeight > maxDist.getDouble(e.target()))
                        // 新的最大距离
                    {
                        maxDist.setDouble(e.target(), newWeight);
                    }
                }
                oec.next();
            }
            nc.next();
        }
    }

    /**
     * 计算有向无环图中的最长路径，每条边的权重为 1。
     *
     * @param g 要使用的图表。
     * @return 路径的边缘列表。
     */
    public static EdgeList findShortestPath(Graph g) {
        // The weighted search keeps the larger distance. With weight 1 everywhere, it returns the
        // path with the most edges.
        return findShortestWeightedPath(g, new IntWeights() {
            public int getInt(Object o) {
                return 1;
            }
        });
    }

    /**
     * 按给定的边权重计算有向无环图中的最长路径。
     * 计算时临时添加一个源节点和一个汇节点。
     *
     * @param g 要用于计算路径的图表。
     * @param w 图中边的权重。
     * @return 路径的边缘列表。
     */
    public static EdgeList findShortestWeightedPath(Graph g, NodeMap w) {

        // 添加两个辅助节点：一个源和一个汇
        Node source = g.newNode();
        Node sink = g.newNode();

        // 为每个结点保存指向其前驱边的“指针”
        NodeValues predEdgeMap = g.newNodeValues();

        // 记录每个节点的最长路径值
        NodeValues dist = g.newNodeValues();

        // Weights are copied into a fresh map so the helper edges can get weight 0 without writing
        // into the caller's w.
        EdgeNodeMap ew = g.newEdgeNodeMap();
        EdgeCursor ec = g.edges();
        while (ec.ok()) {
            ew.setInt(ec.edge(), w.getInt(ec.edge()));
            ec.next();
        }


        // -1 marks a node not yet reached.
        dist.setInt(sink, -1);

        // 将节点与源和汇连接起来
        NodeCursor nc = g.nodes();
        Node n;
        while (nc.ok()) {
            n = nc.node();
            // Both helper nodes were created before this loop, so they also show up in g.nodes()
            // and must be skipped.
            if ((n == source)||(n == sink)) {
                nc.next();
                continue;
            }
            dist.setInt(n, -1);
            // source feeds the nodes without in-edges, and the nodes without out-edges feed sink.
            // A node with no edges at all gets both.
            if (n.inDegree() == 0) {
                ew.setInt(g.addEdge(source, n), 0);
            }
            if (n.outDegree() == 0) {
                ew.setInt(g.addEdge(n, sink), 0);
            }
            nc.next();
        }

        // 按拓扑顺序处理节点
        NodeLayer working = Topology.topologicalOrder(g);
        while (!working.isEmpty()) {
            Node currentNode = working.poll();
            int currentVal = dist.getInt(currentNode);
            EdgeCursor oec = currentNode.outEdges();
            while (oec.ok()) {
                Edge e = oec.edge();
                Node u = e.target();
                int uv = dist.getInt(u);
                // Strict > keeps the first edge found when two candidates give the same distance.
                if (currentVal + ew.getInt(e) > uv) {
                    dist.setInt(u, currentVal + ew.getInt(e));
                    predEdgeMap.set(u, e);
                }
                oec.next();
            }
        }
        // 路径上的边通过 predEdgeMap 从汇回溯得到

        EdgeList result = new EdgeList();
        // If sink was never reached, there is no predecessor edge here, and the cast or source()
        // call fails.
        Node cur = ((Edge)predEdgeMap.get(sink)).source();
        Edge e = (Edge) predEdgeMap.get(cur);
        // The walk stops before the helper edge from source, which is deleted below.
        while (e.source() != source) {
            result.addFirst(e);
            cur = e.source();
            e = (Edge) predEdgeMap.get(cur);
        }

        // 删除添加到原始图中的元素
        g.delNode(source);
        g.delNode(sink);
        g.disposeMap(dist);
        g.disposeMap(predEdgeMap);
        g.disposeMap(ew);

        return result;
    }

    /**
     * 返回此路径中包含的顶点列表。路径必须由首尾相接的边构成，
     * 如 {@link #findShortestPath(Graph)} 返回的路径。
     *
     * @param path 边缘列表
     * @return 按路径顺序包含节点的 NodeLayer
     */
    public static NodeLayer getPathVertices(EdgeList path) {

        NodeLayer vertices = new NodeLayer();
        // An empty path gives an empty layer.
        if(!path.isEmpty()) {
            ListCell startCell = path.firstCell();
            // 第一个元素
            Edge e = (Edge) startCell.value();
            ListCell secondCell = startCell;
            // A single edge yields its source, then its target.
            if(path.size() > 1) {
                secondCell = startCell.next();
                // 第二个元素，用于确定方向。
                Edge se = (Edge) secondCell.value();
                // 当前节点
                Node cur = null;
                /*
                  如果第一条边的源节点不与第二条边相接，路径从该源节点开始；
                  否则路径从第一条边的目标节点开始。
                 */
                if ((e.source() != se.source()) && (e.source() != se.target())) {
                    // 路径从 e 的源节点开始
                    vertices.add(e.source());
                    vertices.add(e.target());
                    cur = e.target();
                } else {
                    // 路径从 e 的目标节点开始
                    vertices.add(e.target());
                    vertices.add(e.source());
                    cur = e.source();
                }
                Edge nextEdge;
                // Starts again at the second edge. Each edge adds its far end, so 3 edges yield 4
                // vertices.
                while (secondCell != null) {
                    nextEdge = (Edge) secondCell.value();
                    cur = nextEdge.opposite(cur);
                    vertices.add(cur);
                    secondCell = secondCell.next();
                }
            } else {
                vertices.add(e.source());
                vertices.add(e.target());
            }
        }
        return vertices;
    }

    /**
     * 测试按 <tt>nl</tt> 给定的顺序处理节点时，能否沿 <tt>valid</tt> 中标记为 true 的边从 source 到达 target。
     *
     * @param g 检查其可达性所基于的图
     * @param nl 节点的处理顺序
     * @param source 检查路径的起始节点
     * @param target 检查路径的结束节点
     * @param valid 标记哪些边可以使用
     * @return true -> target 可以从 source 到达;false -> target 不能从 source 到达 
     */
    public static boolean isReachableAlongOrder(Graph g, NodeLayer nl, Node source, Node target, EdgeNodeMap valid) {
        // 节点的可达性表
        NodeValues reachable = g.newNodeValues();
        NodeCursor nc = g.nodes();
        while(nc.ok()) {
            reachable.setBool(nc.node(), false);
            nc.next();
        }

        // Only source starts as reachable. A node passes reachability on only if it was marked
        // before its own turn in nl, so the result depends on the order given.
        reachable.setBool(source, true);
        // 按给定顺序遍历节点
        nc = nl.cursor();
        Node cn;
        while(nc.ok()) {
            cn = nc.node();
            // Edges leaving target are never followed. Target's mark is read after the loop.
            if (cn.equals(target)) {
                // 到达目标节点，停止
                break;
            }
            if (reachable.getBool(cn)) {
                EdgeCursor ec = cn.outEdges();
                while(ec.ok()) {
                    if (valid.getBool(ec.edge())) {
                        reachable.setBool(ec.edge().target(), true);
                    }
                    ec.next();
                }
            }
            nc.next();
        }
        boolean result = (reachable.getBool(target));

        // The map was allocated from g and is released before returning.
        g.disposeMap(reachable);
        return result;
    }

    /**
     * 标记所有位于从 source 到 sink 的某条有向路径上的边
     */
    final public static void markSourceSinkEdges(Graph g, Node source, Node sink, EdgeNodeMap edgeFlags) {
        boolean[] reachable = new boolean[g.nodeIndexBound()];
        markReachableForward(source, reachable);

        boolean[] sinkers = new boolean[g.nodeIndexBound()];
        markReachableBackward(sink, sinkers);

        EdgeCursor ec = g.edges();
        Edge e;
        while (ec.ok()) {
            e = ec.edge();
            // An edge lies on a source-to-sink path exactly when source reaches its start and its
            // end reaches sink.
            edgeFlags.setBool(e, (reachable[e.source().index()] && sinkers[e.target().index()]));
            ec.next();
        }
    }

    /**
     * 将图中由路径内部节点连接起来的边分解成路径。
     *
     * @param g 要分解的图
     * @param useDirection true 时按入度和出度均为 1 判断路径内部节点，否则按度为 2 判断
     * @return 边缘列表数组，其中包括不相交路径
     */
    public static EdgeList[] decomposeIntoPaths(Graph g, boolean useDirection) {
        NodeList nl = new NodeList();
        // Visited flags are stored by node index in a plain boolean array.
        NodeValues visited = NodeMapFactory.wrapBooleans(new boolean[g.nodeIndexBound()]);

        Edge e;
        Edge oe;
        Node cn;
        Node cv;
        NodeCursor nc = g.nodes();
        while (nc.ok()) {
            cn = nc.node();
            if (!visited.getBool(cn)) {
                EdgeList path = new EdgeList();
                // Only internal nodes (degree 2, or in- and out-degree 1) start a path. A graph
                // without such nodes returns an empty array.
                if (isPathInternal(cn, useDirection)) {
                    visited.setBool(cn, true);
                    e = findOtherEdge(cn, null);
                    if (e.isLoop()) {
                        // 自环边，跳过该节点
                        nc.next();
                        continue;
                    }
                    // e and oe are the two edges of cn. The path is grown outward from e first,
                    // then from oe.
                    oe = findOtherEdge(cn, e);
                    cv = e.opposite(cn);
                    path.addFirst(e);
                    // The visited test stops the walk on a cycle made only of internal nodes,
                    // where it would come back to cn.
                    while (isPathInternal(cv, useDirection) && !visited.getBool(cv)) {
                        visited.setBool(cv, true);
                        e = findOtherEdge(cv, e);
                        path.addFirst(e);
                        cv = e.opposite(cv);
                    }
                    e = oe;
                    // oe goes at the tail, so the list runs in one direction through cn. On a
                    // cycle the first walk came back to cn through oe, which is in the path already.
                    if (cv != cn) {
                        path.addLast(e);
                    }
                    cv = e.opposite(cn);
                    while (isPathInternal(cv, useDirection) && !visited.getBool(cv)) {
                        visited.setBool(cv, true);
                        e = findOtherEdge(cv, e);
                        path.addLast(e);
                        cv = e.opposite(cv);
                    }
                }
                if (path.size() > 0) {
                    nl.add(path);
                }
            }
            nc.next();
        }
        // Paths appear in the order of their first internal node in g.nodes().
        return nl.toArray(new EdgeList[nl.size()]);
    }

    /**
     * 检查图中所有节点是否都是路径内部节点。
     *
     * @param g 图表
     * @param useDirection true 时检查入度和出度是否均为 1，否则检查度是否为 2
     * @return 如果所有节点都满足条件，则为 true
     */
    private static boolean isUniformDegree(Graph g, boolean useDirection) {
        // An empty graph returns true in both modes.
        if (useDirection) {
            NodeCursor nc = g.nodes();
            while (nc.ok()) {
                if (nc.node().outDegree() != 1 || nc.node().inDegree() != 1) {
                    return false;
                }
                nc.next();
            }
            return true;
        } else {
            NodeCursor nc = g.nodes();
            while (nc.ok()) {
                if (nc.node().degree() != 2) {
                    return false;
                }
                nc.next();
            }
        }
        return true;
    }

    /**
     * 判断节点 n 是否为路径的内部节点。
     *
     * @param n 检查节点
     * @param useDirection true 测试入度和出度是否均为 1，否则测试度是否为 2
     * @return true 表示 n 是路径的内部节点
     */
    static final boolean isPathInternal(Node n, boolean useDirection) {
        if (useDirection) {
            return (n.outDegree() == 1) && (n.inDegree() == 1);
        } else {
            return n.degree() == 2;
        }
    }

    /**
     * 返回与 {@code n} 相连且不同于 {@code e} 的一条边。
     *
     * @param n 节点
     * @param e 边
     * @return 与 {@code n} 相连且不同于 {@code e} 的边
     */
    static final Edge findOtherEdge(Node n, Edge e) {
        // The heads and then the tails of the in-list and the out-list are tried. The first one that
        // is not e is returned. Throws if n has no edge besides e.
        Edge oe;
        // one of the incoming edges.
        if (((oe = n.firstInEdge()) != null) && (oe != e)) {
            return oe;
        }
        // one of the outgoing edges.
        if (((oe = n.firstOutEdge()) != null) && (oe != e)) {
            return oe;
        }
        // the last incoming edge, for a node with two in-edges.
        if ((oe = n.lastInEdge()) != null && (oe != e)) {
            return oe;
        }
        // the last outgoing edge, for a node with two out-edges.
        if ((oe = n.lastOutEdge()) != null && (oe != e)) {
            return oe;
        }
        // 没有找到不同于 e 的边
        throw new IllegalStateException("otherEdge failed");
    }

    /**
     * Recursion depth equals the length of the longest chain of newly reached nodes.
     */
    private static void markReachableForward(Node node, boolean[] reach) {
        reach[node.index()] = true;
        Edge oe = node.firstOutEdge();
        while (oe != null) {
            Node dest = oe.target();
            if (!reach[dest.index()]) {
                markReachableForward(dest, reach);
            }
            oe = oe.nextOut();
        }
    }

    private static void markReachableBackward(Node node, boolean[] reach) {
        reach[node.index()] = true;
        Edge ie = node.firstInEdge();
        while (ie != null) {
            Node src = ie.source();
            if (!reach[src.index()]) {
                markReachableBackward(src, reach);
            }
            ie = ie.nextIn();
        }
    }
}
