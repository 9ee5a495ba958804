package graph.algo;

import graph.EdgeNodeMap;
import graph.Graph;
import graph.Node;
import graph.NodeMap;
import graph.NodeValues;

/**
 * 计算单源单汇的最大流值。
 */
class FlowValueSolver {

    /**
     * 以零费用调用 {@link FlowSolver}：所有弧费用为 0 时它的 Bellman-Ford 队列按广度优先前进，
     * 每次沿边数最少的增广路送流。
     *
     * @param cap 每条边的容量
     * @param flow 写入每条边的流量（0 到容量之间）
     * @return 最大流值
     */
    int solve(Graph g, Node source, Node sink, NodeMap cap, EdgeNodeMap flow) {
        // Edges without a capacity entry read 0 and carry no flow; the potentials are discarded.
        return new FlowSolver().solve(g, source, sink, cap, new NodeMap(), flow, new NodeValues());
    }
}
