/*
 * Marks a chosen edge set in a boolean edge map from per-node weight sums, flags edges by
 * comparing per-node numbers that Topology computes, and extracts one cycle from a graph
 * traversal. The tree method first makes every edge false. Each node, taken in order of its
 * smaller weight sum, then decides whether its still-unhandled out-edges or in-edges become true,
 * so every edge is settled by whichever end leaves the queue first. The cycle search keeps the
 * current traversal path in one list and cuts it down to the cycle when a gray node is met.
 */
package graph.algo;

import graph.Edge;
import graph.EdgeCursor;
import graph.EdgeList;
import graph.EdgeNodeMap;
import graph.Graph;
import graph.Node;
import graph.NodeCursor;
import graph.NodeMap;
import graph.util.ConstantMaps;
import graph.util.queue.NodePriorityQueue;

/**
 * 这个类包含各种计算生成树和发现循环等的方法
 *
 */
public class SpanningTrees {
    /**
     * 以所有边权重为 1.0 计算生成树
     *
     * @param g 生成树将在其上计算的图形
     * @param edgesOnTree 边映射，计算后树上的边为 true，其余的边为 false
     */
    public static void computeUnweightedSpanningTree(Graph g, EdgeNodeMap edgesOnTree) {
        // Every edge weighs the same, so a node's queue key is just the smaller of its out-edge
        // count and in-edge count.
        computeMinimumSpanningTree(g, edgesOnTree, ConstantMaps.constant(new Double(1.0)));
    }

    /**
     * 按边权重 w 选出一组树边，结果写入 m（树边为 true，其余为 false）
     *
     * @param g 要计算的图
     * @param m 标记树边的映射
     * @param w 所有边的权重
     */
    public static void computeMinimumSpanningTree(Graph g, EdgeNodeMap m, NodeMap w) {
        Edge e;

        // 先将所有边标记为不在树上
        EdgeCursor ec = g.edges();
        // Clearing first is needed because the loops below only ever set edges to true; edges
        // settled as non-tree are never written again.
        while(ec.ok()) {
            m.setBool(ec.edge(), false);
            ec.next();
        }

        // 记录已处理的边
        boolean[] used = new boolean[g.edgeIndexBound()];

        // These hold, per node index, the weight of the out-edges and in-edges not yet settled,
        // and they shrink as neighbours are extracted.
        double[] outPenalty = new double[g.nodeIndexBound()];
        double[] inPenalty = new double[g.nodeIndexBound()];

        // 按惩罚值排序的节点优先队列
        NodePriorityQueue npq = new NodePriorityQueue(g);
        Node n;
        NodeCursor nc = g.nodes();

        // 计算每个节点出边与入边的权重和
        while (nc.ok()) {
            n = nc.node();
            double in = 0;
            double out = 0;
            for (e = n.firstOutEdge(); e != null; e = e.nextOut()) {
                out += w.getDouble(e);
            }
            for (e = n.firstInEdge(); e != null; e = e.nextIn()) {
                in += w.getDouble(e);
            }

            // 以两者中较小的值作为优先级
            npq.insert(n, Math.min(out, in));
            outPenalty[n.index()] = out;
            inPenalty[n.index()] = in;

            nc.next();
        }

        // 每次取出惩罚值最小的节点，并更新相邻节点的惩罚值
        while (!npq.isEmpty()) {
            n = npq.extractMin();
            int nIndex = n.index();
            Node endNode;

            // Ties go to the out-edges. For example, a node with out sum 3.0 and in sum 1.0 takes
            // the else branch: its remaining in-edges join the tree and its out-edges are dropped,
            // each lowering the penalty at its other end.
            if (inPenalty[nIndex] >= outPenalty[nIndex]) {
                // 出边加入树
                e = n.firstOutEdge();
                while (e != null) {
                    // used is indexed by edge index, so an edge already settled from its other
                    // endpoint is skipped here and never re-marked.
                    int eIndex = e.index();
                    // 跳过已处理的边
                    if (used[eIndex]) {
                        e = e.nextOut();
                        continue;
                    }
                    endNode = e.target();
                    int endIndex = endNode.index();

                    // The edge is now settled, so its weight leaves the target's in-sum and the
                    // target's key is recomputed as the smaller of its two remaining sums.
                    inPenalty[endIndex] -= w.getDouble(e);
                    // 将边记录在树上
                    m.setBool(e, true);
                    npq.decreaseKey(endNode, Math.min(inPenalty[endIndex], outPenalty[endIndex]));
                    e = e.nextOut();
                    used[eIndex] = true;
                }
                // 处理入边
                e = n.firstInEdge();
                while (e != null) {
                    int eIndex = e.index();
                    // 跳过已处理的边
                    if (used[eIndex]) {
                        e = e.nextIn();
                        continue;
                    }
                    endNode = e.source();
                    int endIndex = endNode.index();
                    outPenalty[endIndex] -= w.getDouble(e);
                    npq.decreaseKey(endNode, Math.min(inPenalty[endIndex], outPenalty[endIndex]));
                    e = e.nextIn();
                    used[eIndex] = true;
                }
            } else {
                // 处理出边，不加入树
                e = n.firstOutEdge();
                while (e != null) {
                    int eIndex = e.index();
                    // 跳过已处理的边
                    if (used[eIndex]) {
                        e = e.nextOut();
                        continue;
                    }
                    endNode = e.target();
                    int endIndex = endNode.index();

                    inPenalty[endIndex] -= w.getDouble(e);
                    npq.decreaseKey(endNode, Math.min(inPenalty[endIndex], outPenalty[endIndex]));
                    e = e.nextOut();
                    used[eIndex] = true;
                }
                // 入边加入树
                e = n.firstInEdge();
                while (e != null) {
                    int eIndex = e.index();
                    if (used[eIndex]) {
                        e = e.nextIn();
                        continue;
                    }
                    endNode = e.source();
                    int endIndex = endNode.index();

                    outPenalty[endIndex] -= w.getDouble(e);
                    m.setBool(e, true);
                    npq.decreaseKey(endNode, Math.min(inPenalty[endIndex], outPenalty[endIndex]));
                    e = e.nextIn();
                    used[eIndex] = true;
                }
            }
        }
    }

    /**
     * 按 {@link Topology#computeInDegrees} 计算出的节点编号标记边：
     * 源节点编号小于目标节点编号的边为 true，其余为 false。
     *
     * @param g 要处理的图形
     * @param edgesOnBridges 结果边映射
     */
    public static void markBridges(Graph g, EdgeNodeMap edgesOnBridges) {
        int[] colorNumbers = new int[g.nodeIndexBound()];
        // Topology fills one number per node index, and only the comparison between the two ends
        // of an edge is used here.
        Topology.computeInDegrees(g, colorNumbers);
        EdgeCursor ec = g.edges();
        Edge ae;
        while (ec.ok()) {
            ae = ec.edge();
            // Each edge is written false first, so equal or reversed numbers leave it false;
            // numbers 2 and 5 give true for an edge from 2 to 5 but false for one from 5 to 2.
            edgesOnBridges.setBool(ae, false);
            if(colorNumbers[ae.source().index()] < colorNumbers[ae.target().index()]) {
                edgesOnBridges.setBool(ae, true);
            }
            ec.next();
        }
    }

    /**
     * 查找循环
     *
     * @param g   要检查的图形
     * @param directed {@code true} 检查方向
     * @return 如果在 <tt>g</tt> 中找到循环，则为该循环的边列表；如果不存在循环，则为空列表
     */
    public static EdgeList findCycle(Graph g, boolean directed) {
        EdgeList cycle = new EdgeList();
        GraphTraversal traverser = new GraphTraversal() {
            // Once a cycle is recorded this flag freezes the list, and no further pushes or
            // removals happen.
            boolean foundCycle = false;
            public void preTraverse(Edge e, Node node, boolean inSpanningTree) {
                if (!foundCycle) {
                    // Until then the list holds the tree edges from the traversal start to the
                    // current node, so reaching a GRAY node means e closes a loop back onto that
                    // path.
                    if (stateMap.get(node) == GRAY) {
                        foundCycle = true;
                        int countArc = cycle.size();
                        EdgeCursor ec = cycle.cursor();
                        ec.toLast();
                        Edge prev;
                        // Scanning from the end finds the latest path edge touching node, and
                        // countArc ends as that edge's 1-based position. For a path a, b, c, d
                        // where node touches b but not c or d, countArc ends at 2.
                        while (ec.ok()) {
                            prev = ec.edge();
                            if ((prev.source() == node) || (prev.target() == node)) {
                                // 找到循环起点所在的边
                                break;
                            }
                            ec.prev();
                            countArc--;
                        }

                        // A self-loop has node at both ends, so the cycle is e alone.
                        if (e.isLoop()) {
                            // 自环本身就是循环
                            cycle.clear();
                        } else {
                            // 删除循环之前的边
                            while (--countArc > 0) {
                                // The loop runs countArc-1 times, so in the example only a goes,
                                // and b, c, d remain before e is appended.
                                cycle.pop();
                            }
                        }
                        cycle.addLast(e);
                    } else if (inSpanningTree) {
                        cycle.addLast(e);
                    }
                }
            }

            public void postTraverse(Edge e, Node node) {
                if (!foundCycle) {
                    // While no cycle is found, each finished tree edge is taken back off, so the
                    // list unwinds as the traversal backs up.
                    cycle.removeCell(cycle.lastCell());
                }
            }
        };
        traverser.setDirectedMode(directed);
        traverser.start(g);
        return cycle;
    }
}
