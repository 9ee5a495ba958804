/*
 * Finds minimum-cost flows on a residual network kept in parallel arrays, where arc a and arc a^1
 * are reverses of each other. Each solve first calls build, which presets every edge's flow and
 * records each node's imbalance, then balance, which routes that imbalance from an extra source
 * node n to an extra sink node n+1. augment pushes flow along paths found by the queue-based
 * Bellman-Ford in shortest, and finish reads each edge's flow from its reverse arc and writes
 * potentials.
 */
package graph.algo;

import java.util.ArrayDeque;
import java.util.Arrays;
import graph.Edge;
import graph.EdgeCursor;
import graph.EdgeNodeMap;
import graph.Graph;
import graph.Node;
import graph.NodeCursor;
import graph.NodeMap;
import graph.NodeValues;

/**
 * 用逐次最短路（Bellman-Ford）求最小费用流。
 * 边 e 对应残余网络中的弧 2e（正向）与 2e+1（反向），节点 n 与 n+1 是辅助的源点和汇点。
 */
class FlowSolver {
    /**
     * A quarter of the long range marks unreachable nodes, leaving headroom below overflow when
     * arc costs are added to it.
     */
    private static final long INF = Long.MAX_VALUE / 4;

    /**
     * head[u] is u's first arc or -1, nxt chains the rest; low keeps each edge's lower bound by
     * edge position.
     */
    private int[] head, nxt, to, cost, low;
    private long[] cap, dist;
    private int[] pred;
    private int arcs;

    /**
     * 求满足需求量和上下界的最小费用流：每个节点 v 的流入量减流出量等于 d(v)，
     * 每条边 e 的流量在 lower(e) 与 upper(e) 之间。
     *
     * @param d 每个节点的需求量（流入量减流出量）
     * @param c 每条边单位流量的费用
     * @param flow 写入每条边的流量
     * @param dual 写入节点势 π：有剩余容量的弧 (u,v) 都满足 费用 + π(u) - π(v) &gt;= 0
     * @return 总费用；没有满足需求量和上下界的流时返回 <tt>Integer.MAX_VALUE</tt>，
     *         这时 flow 中是一个未满足全部需求量的流
     */
    int solve(Graph g, NodeMap d, NodeMap c, NodeMap lower, NodeMap upper, EdgeNodeMap flow, NodeValues dual) {
        long[] excess = build(g, c, lower, upper);
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            // Turns excess into surplus minus demand: with lower bound 2 on an edge into v and
            // d(v)=2, excess[v] goes from 2 to 0.
            excess[nc.node().index()] -= d.getInt(nc.node());
        }
        boolean fits = balance(g.nodeCount(), excess);
        // finish runs even when balancing fell short, so flow holds the partial flow.
        int total = finish(g, c, flow, dual);
        return fits ? total : Integer.MAX_VALUE;
    }

    /**
     * 求从 source 到 sink 的最大流中费用最小的一个（流量下界为 0）。
     *
     * @param c 每条边的容量
     * @param a 每条边单位流量的费用
     * @param flow 写入每条边的流量
     * @param dual 写入节点势，含义同上一个方法
     * @return 最大流值；零流总是可行的，所以 sink 不可达时返回 0
     */
    int solve(Graph g, Node source, Node sink, NodeMap c, NodeMap a, EdgeNodeMap flow, NodeValues dual) {
        // The empty map reads every lower bound as 0, so balance only moves the excess of
        // negative-cost edges preset full.
        balance(g.nodeCount(), build(g, a, new NodeMap(), c));
        int value = (int) augment(source.index(), sink.index(), INF);
        finish(g, a, flow, dual);
        return value;
    }

    /**
     * 建立残余网络。负费用的边先放满（其余边取下界），这样残余网络中没有负费用的弧。
     * 返回每个节点因此多出的流入量。
     */
    private long[] build(Graph g, NodeMap c, NodeMap lower, NodeMap upper) {
        int n = g.nodeCount(), m = g.edgeCount();
        head = new int[n + 2];
        Arrays.fill(head, -1);
        nxt = new int[2 * (m + n)];
        to = new int[2 * (m + n)];
        cost = new int[2 * (m + n)];
        cap = new long[2 * (m + n)];
        low = new int[m];
        arcs = 0;
        long[] excess = new long[n + 2];
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            int l = lower.getInt(e), u = upper.getInt(e), w = c.getInt(e);
            // For l=1, u=5, w=-3: f=5, the forward arc gets 0, the reverse arc 4, and 5 units of
            // excess move to the target.
            int f = w < 0 ? u : l;
            // arcs is twice the edge's position here, which finish relies on to find the reverse
            // arc 2k+1.
            low[arcs / 2] = l;
            link(e.source().index(), e.target().index(), u - f, f - l, w);
            excess[e.source().index()] -= f;
            excess[e.target().index()] += f;
        }
        return excess;
    }

    /**
     * 从辅助源点 n 向多出流入量的节点、从缺少流入量的节点向辅助汇点 n+1 送流。
     * 全部送完时返回 true。
     */
    private boolean balance(int n, long[] excess) {
        long in = 0, out = 0;
        for (int v = 0; v < n; v++) {
            if (excess[v] > 0) {
                link(n, v, excess[v], 0, 0);
                in += excess[v];
            } else if (excess[v] < 0) {
                link(v, n + 1, -excess[v], 0, 0);
                out -= excess[v];
            }
        }
        // If supplies and shortages differ, augment is skipped and false is returned.
        return in == out && augment(n, n + 1, in) == in;
    }

    private void link(int u, int v, long forward, long backward, int w) {
        // arcs is even at each call, so the reverse arc added next is the pair's odd member, with
        // negated cost.
        to[arcs] = v; cap[arcs] = forward; cost[arcs] = w; nxt[arcs] = head[u]; head[u] = arcs++;
        to[arcs] = u; cap[arcs] = backward; cost[arcs] = -w; nxt[arcs] = head[v]; head[v] = arcs++;
    }

    /**
     * 沿最短（最便宜）的增广路从 s 向 t 送流，直到送完 limit 或 t 不可达，返回送出的流量。
     */
    private long augment(int s, int t, long limit) {
        long done = 0;
        while (done < limit) {
            shortest(s);
            if (dist[t] == INF) {
                break;
            }
            long b = limit - done;
            // pred[v] is the arc entering v; its partner points back to that arc's tail.
            for (int v = t; v != s; v = to[pred[v] ^ 1]) {
                b = Math.min(b, cap[pred[v]]);
            }
            for (int v = t; v != s; v = to[pred[v] ^ 1]) {
                cap[pred[v]] -= b;
                cap[pred[v] ^ 1] += b;
            }
            done += b;
        }
        return done;
    }

    /**
     * Bellman-Ford（队列实现）：从 s 出发沿有剩余容量的弧求最短距离；s &lt; 0 时所有节点都从 0 出发。
     */
    private void shortest(int s) {
        int n = head.length;
        dist = new long[n];
        pred = new int[n];
        boolean[] queued = new boolean[n];
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        Arrays.fill(dist, s < 0 ? 0 : INF);
        for (int v = 0; v < n; v++) {
            // With s below 0 every node starts at distance 0, as if reached from a virtual root.
            if (s < 0 || v == s) {
                dist[v] = 0;
                queued[v] = queue.add(v);
            }
        }
        while (!queue.isEmpty()) {
            int u = queue.poll();
            queued[u] = false;
            for (int a = head[u]; a >= 0; a = nxt[a]) {
                if (cap[a] > 0 && dist[u] + cost[a] < dist[to[a]]) {
                    dist[to[a]] = dist[u] + cost[a];
                    pred[to[a]] = a;
                    if (!queued[to[a]]) {
                        queued[to[a]] = queue.add(to[a]);
                    }
                }
            }
        }
    }

    /**
     * 写入每条边的流量和节点势，返回总费用。
     */
    private int finish(Graph g, NodeMap c, EdgeNodeMap flow, NodeValues dual) {
        long total = 0;
        int k = 0;
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next(), k++) {
            // The reverse arc started at f minus l and gains every unit pushed forward, so adding
            // the lower bound gives the flow.
            int f = low[k] + (int) cap[2 * k + 1];
            flow.setInt(ec.edge(), f);
            total += (long) f * c.getInt(ec.edge());
        }
        shortest(-1);
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            dual.setInt(nc.node(), (int) dist[nc.node().index()]);
        }
        return (int) total;
    }
}
