package graph.algo;

import graph.Edge;
import graph.EdgeNodeMap;
import graph.Graph;
import graph.Node;
import graph.NodeMap;
import graph.NodeValues;

/**
 * 这个类提供了计算流的算法。
 */
public class FlowAlgorithms {

    /**
     * 求解多源多汇的流问题。
     *
     * @param g 图算法将在其上运行
     * @param d 每个节点的需求量
     * @param flow 将用于存储流信息的边映射
     *
     * @return 求解器返回的结果
     */
    public static int computeMultiTerminalFlow(Graph g, NodeMap d, NodeMap c, NodeMap lower, NodeMap upper, EdgeNodeMap flow, NodeValues dual) {
        return new FlowSolver().solve(g, d, c, lower, upper, flow, dual);
    }

    /**
     * 以一个新建的边映射作为需求量调用 {@link #computeMultiTerminalFlow}
     *
     * @param g 图算法将在其上运行
     * @param flow 将用于存储流信息的边映射
     * @return 求解器返回的结果
     */
    public static int computeFlowOverAllVertices(Graph g, NodeMap c, NodeMap lower, NodeMap upper, EdgeNodeMap flow, NodeValues dual) {
        // The map is allocated from g and not released here. It gives every node demand 0.
        EdgeNodeMap dem = g.newEdgeNodeMap();
        return computeMultiTerminalFlow(g, dem, c, lower, upper, flow, dual);
    }


    /**
     * 在具有单一源和单一汇的有向图中求解流问题。
     *
     * @param g 图算法将在其上运行
     * @param source 源点
     * @param sink 汇点
     * @param flow 将用于存储流信息的边映射
     * @return 求解器返回的结果
     */
    public static int computeMaxFlow(Graph g, Node source, Node sink, NodeMap c, NodeMap cost, EdgeNodeMap flow, NodeValues dual) {
        return new FlowSolver().solve(g, source, sink, c, cost, flow, dual);
    }

    /**
     * 在具有单一源和单一汇的有向图中计算最大流值。
     *
     * @param g 图算法将在其上运行
     * @param source 源点
     * @param sink 汇点
     * @param c 每条边允许的最大容量
     * @param flow 存储每条边流量的边映射
     * @return 最大流值
     */
    public static int computeMaxFlowValue(Graph g, Node source, Node sink, NodeMap c, EdgeNodeMap flow) {
        return new FlowValueSolver().solve(g, source, sink, c, flow);
    }


    /**
     * 计算最大流值，并在 <tt>reachable</tt> 中标记残余网络中可从源点到达的节点。
     *
     * @param g 图算法将在其上运行
     * @param source 源点
     * @param sink 汇点
     * @param c 每条边允许的最大容量
     * @param reachable 残余网络中可从源点到达的节点
     * @param flow 存储每条边流量的边映射
     * @return 最大流值
     * @see #computeMaxFlowValue
     */
    public static int computeMaxFlowWithCut(Graph g, Node source, Node sink, NodeMap c, EdgeNodeMap flow, NodeValues reachable) {
        // The flow is computed first, so flow holds final flows before the residual walk reads
        // them.
        int maxFlow = computeMaxFlowValue(g, source, sink, c, flow);
        markReachableResidual(g, source, c, flow, reachable);
        return maxFlow;
    }

    /**
     * 沿剩余容量大于 0 的出边和流量大于 0 的入边（反向），标记可从 <tt>source</tt> 到达的节点
     */
    static void markReachableResidual(Graph g, Node source, NodeMap c, NodeMap flow, NodeValues reachable) {
        // Only sets flags and never clears them. A node already true is not entered again, so
        // reachable must start all false.
        reachable.setBool(source, true);
        Edge oe = source.firstOutEdge();
        while (oe != null) {
            if (!reachable.getBool(oe.target())) {
                // 只沿剩余容量大于 0 的边继续
                if ((c.getInt(oe) - flow.getInt(oe)) > 0) {
                    markReachableResidual(g, oe.target(), c, flow, reachable);
                }
            }
            oe = oe.nextOut();
        }
        Edge ie = source.firstInEdge();
        while (ie != null) {
            if (!reachable.getBool(ie.source())) {
                // 流量大于 0 的边可反向走
                if (flow.getInt(ie) > 0) {
                    markReachableResidual(g, ie.source(), c, flow, reachable);
                }
            }
            ie = ie.nextIn();
        }
    }
}
