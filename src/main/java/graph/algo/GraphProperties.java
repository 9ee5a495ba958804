package graph.algo;

import graph.EdgeCursor;
import graph.Graph;
import graph.Node;
import graph.NodeCursor;

/**
 * 这个类提供了一些算法来检查图的简单属性和
 * 简单的拓扑方面属性
 */
public class GraphProperties {
    /**
     * 检查 <tt>g</tt> 是否没有循环
     */
    public static boolean isAcyclic(Graph g) {
        // One int slot per node is handed to Topology.checkAcyclic as working space; nodeCount
        // sizes it, so every node index must lie below nodeCount.
        int[] inDegree = new int[g.nodeCount()];
        return Topology.checkAcyclic(g, inDegree);
    }

    /**
     * 检查 <tt>g</tt> 是否有循环
     */
    public static boolean hasCycle(Graph g) {
        // Defined as the exact negation of isAcyclic, so the two methods always agree on the same
        // graph.
        return !isAcyclic(g);
    }

    /**
     * 检查 <tt>g</tt> 是否为二分图
     */
    public static boolean isBipartite(Graph g) {
        return new BipartiteChecker().check(g);
    }

    /**
     * 检查 <tt>g</tt> 是否没有自环
     */
    public static boolean isLoopFree(Graph g) {
        return TreeShape.isLoopFree(g);
    }

    /**
     * 检查 <tt>g</tt> 是否强连通
     */
    public static boolean isStronglyConnected(Graph g) {
        return TreeShape.isStronglyConnected(g);
    }

    /**
     * 检查 <tt>g</tt> 是否弱连通
     */
    public static boolean isWeaklyConnected(Graph g) {
        return TreeShape.isWeaklyConnected(g);
    }

    /**
     * 检查 <tt>g</tt> 是否正则
     */
    public static boolean isRegular(Graph g) {
        return RegularityChecker.check(g);
    }

    /**
     * 检查 <tt>g</tt> 是否经过适当着色
     *
     * @param g              要检查的图形
     * @param maxColorNumber 图形中的最大颜色编号
     * @return 如果 <tt>g</tt> 被着色为 0 到 <tt>maxColorNumber</tt> （含）之间的颜色，则为 <tt>true</tt>
     */
    public static boolean isProperlyColored(Graph g, int maxColorNumber) {
        return GraphAlgorithms.isBoundedBy(g, maxColorNumber);
    }

    /**
     * 检查 <tt>g</tt> 的入边标签是否唯一。
     *
     * @see #hasUniqueOutEdgeLabels
     */
    public static boolean hasUniqueInEdgeLabels(Graph g) {
        return GraphAlgorithms.isPathLike(g);
    }

    /**
     * 检查 <tt>g</tt> 中出边的标签是否唯一。
     *
     * @see #hasUniqueInEdgeLabels
     * @see #hasUniqueInEdgeColors
     */
    public static boolean hasUniqueOutEdgeLabels(Graph g) {
        return GraphAlgorithms.isTraversalPath(g);
    }

    /**
     * 检查 <tt>g</tt> 的边标签是否唯一。
     */
    public static boolean hasUniqueEdgeLabels(Graph g) {
        return GraphAlgorithms.isForestLike(g);
    }

    /**
     * 检查 <tt>g</tt> 是否不含环边
     *
     * @return 如果 <tt>g</tt> 不包含环形边， 则为 <tt>true</tt>
     */
    public static boolean hasNoLoopEdges(Graph g) {
        // Returns on the first loop edge found; a graph with no edges yields true.
        EdgeCursor ec = g.edges();
        while(ec.ok()) {
            if (ec.edge().isLoop()) {
                return false;
            }
            ec.next();
        }
        return true;
    }

    /**
     * 检查 <tt>g</tt> 中每个节点的入邻居是否各不相同
     *
     * @return 如果 <tt>g</tt> 中某个节点的入邻居中有重复节点，则为 <tt>false</tt>
     * @see #hasUniqueInEdgeLabels
     * @see #hasUniqueOutEdgeColors
     */
    public static boolean hasUniqueInEdgeColors(Graph g) {
        // Indexed by node.index(), so it is sized by nodeIndexBound rather than nodeCount.
        int[] c = new int[g.nodeIndexBound()];
        Node n;
        int color;
        int type;
        NodeCursor iec;

        NodeCursor nc = g.nodes();
        while (nc.ok()) {
            n = nc.node();
            // The stamp is index + 1 so no node stamps 0, the start value of every slot. With the
            // bare index, node 0 would match untouched slots and report a false duplicate. Stamps
            // never repeat across nodes, so the array is never cleared.
            color = n.index() + 1;      // 每个节点的唯一标记
            iec = n.inNeighbours();
            while (iec.ok()) {
                type = iec.node().index();
                // A slot already holding this node's stamp means the same in-neighbour appeared
                // twice, i.e. two parallel edges into the current node.
                if (c[type] == color)  // 该邻居已被当前节点标记过
                {
                    return false;
                }
                c[type] = color;
                iec.next();
            }
            nc.next();
        }
        return true;
    }

    /**
     * 检查 <tt>g</tt> 中每个节点的出邻居是否各不相同
     *
     * @see #hasUniqueOutEdgeLabels
     */
    public static boolean hasUniqueOutEdgeColors(Graph g) {
        int[] c = new int[g.nodeIndexBound()];
        Node n;
        int color;
        int type;
        NodeCursor oec;

        NodeCursor nc = g.nodes();
        while (nc.ok()) {
            n = nc.node();
            // Same stamping as the in-neighbour check: index 0 stamps 1, index 7 stamps 8, and
            // slots start at 0.
            color = n.index() + 1;      // 每个节点的唯一标记
            oec = n.outNeighbours();
            while (oec.ok()) {
                type = oec.node().index();
                if (c[type] == color)  // 该邻居已被当前节点标记过
                {
                    return false;
                }
                c[type] = color;
                oec.next();
            }
            nc.next();
        }
        return true;
    }

}
