package graph.algo;

import java.util.Arrays;
import graph.Edge;
import graph.EdgeCursor;
import graph.EdgeList;
import graph.Graph;
import graph.Node;
import graph.NodeCursor;
import graph.NodeLayer;
import graph.NodeList;
import graph.NodeValues;
import graph.TraversalStop;
import graph.util.NodeMapFactory;

/**
 * This class contains various algorithms related to graphs or parts of
 * graphs, as well as convenience methods for calling them.
 */
public class GraphAlgorithms {
	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private GraphAlgorithms() {}

	// DECOMPOSITION AND SPLITTING METHODS
	/**
	 * Splits the graph into chains (see {@link #splitIntoChains(Graph)})
	 * and collects the edges of each chain
	 * (see {@link #edgeSetsFromChains(Graph, NodeLayer[])}).
	 */
	public static EdgeList[] decomposeToEdgeSets(Graph a) {
		return edgeSetsFromChains(a, splitIntoChains(a));
	}

  /**
   * For every chain, collects the edges that join two nodes of that
   * chain, excluding self loops. The result has one EdgeList per chain,
   * in the order of the given chains.
   */  
	public static EdgeList[] edgeSetsFromChains(Graph a, NodeLayer[] chains) {
		EdgeList[] result = new EdgeList[chains.length];
		// Markers start at 1 because 0 in id2chain means no chain. Each chain gets its own marker,
		// so the array never needs clearing between chains.
		int marker = 1;
		int[] id2chain = new int[a.nodeIdBound()]; // 0 = no chain
		for (int i = 0; i < chains.length; ++i) {
			NodeLayer chain = chains[i];
			EdgeList list = new EdgeList();
			// Mark all nodes in the chain
			NodeCursor nc = chain.cursor();
			while (nc.ok()) {
				id2chain[nc.current().id()] = marker;
				nc.next();
			}
			// For each chain vertex, add the out-edges that lead
			// to another vertex of the same chain (excluding self loops).
			nc = chain.cursor();
			while (nc.ok()) {
				Node node = nc.current();
				EdgeCursor ec = node.outEdges();
				while (ec.ok()) {
					Edge edge = ec.current();
					Node otherEndPoint = edge.opposite(node);
					// A self loop's opposite end is the node itself, which is marked, so loops
					// have to be excluded explicitly.
					if (id2chain[otherEndPoint.id()] == marker && !edge.isLoop()) {
						list.push(edge);
					}
					ec.next();
				}
				nc.next();
			}
			result[i] = list;
			// After this, marks from the previous chain no longer match. A node listed in two
			// chains keeps only the later marker.
			marker++;
		}
		return result;
	}

	/**
	 * Splits a tree-like graph into chains. Starting from the nodes with
	 * in-degree 0 and degree 1, in-degrees of the parents are counted down
	 * going upwards. Afterwards, every node whose remaining in-degree is 0
	 * (and that is not such a start node) yields a chain of itself and all
	 * nodes below it, and every node with some but not all of its in-degree
	 * used up yields a chain of itself and its qualifying children together
	 * with all nodes below them.
	 */
	public static NodeLayer[] splitIntoChains(Graph a) {
		int[] indegreeLeft = new int[a.nodeIdBound()];
		NodeList list = new NodeList();
		NodeLayer queue = new NodeLayer();
		int marker = 0;
		// seed the queue with nodes of in-degree 0 and degree 1
		NodeCursor nc = a.nodes();
		while (nc.ok()) {
			Node node = nc.current();
			indegreeLeft[node.id()] = node.inDegree();
			if ( (node.inDegree() == 0) && (node.degree() == 1)) {
				queue.addLast(node);
			}
			nc.next();
		}
		// Now run traversal going upwards: count down the remaining
		// in-degree of the parent and enqueue it once it reaches 0.
		while ( !queue.isEmpty()) {
			Node node = queue.poll();
			// firstOutEdge() is only called on a node that has an out-edge.
			if (node.outDegree() > 0) {
				// get the parent of this node: the target of its out-edge
				Node predecessor = node.firstOutEdge().target();
				indegreeLeft[predecessor.id()]--;
				// A parent is queued only once all its in-edges have been counted down, and only
				// if it has at most one edge of its own.
				if ( (predecessor.outDegree() <= 1)
						&& (indegreeLeft[predecessor.id()] == 0)) {
					queue.addLast(predecessor);
				}
			}
		}

		// Finally, go through again and build the chains.
		nc = a.nodes();
		while (nc.ok()) {
			Node node = nc.current();
			int indegree = indegreeLeft[node.id()];
			// All in-edges were used up. Requiring inDegree() > 0 keeps the seed nodes, which have
			// in-degree 0, from forming chains of their own.
			if ( (indegree == 0) && (node.outDegree() != 1)
					&& (node.inDegree() > 0)) {
				// first case: the node and everything below it
				NodeLayer entry = new NodeLayer();
				entry.addLast(node);
				addSubtreeNodes(node, entry);
				list.addLast(entry);
			} else if ( (indegree > 0) && (indegree < node.inDegree())) {
				// second case: a node with nonzero remaining indegree; add
				// the children whose indegree was used up, with their subtrees
				NodeLayer entry = new NodeLayer();
				entry.addLast(node);
				NodeCursor children = node.inNeighbours();
				while (children.ok()) {
					Node child = children.current();
					// Only children whose in-degree was fully used and which have a single out-edge
					// join this chain.
					if ( (indegreeLeft[child.id()] == 0) && (child.outDegree() == 1)) {
						entry.addLast(child);
						addSubtreeNodes(child, entry);
					}
					children.next();
				}
				list.addLast(entry);
			}
			nc.next();
		}
		return list.toArray(new NodeLayer[list.size()]);
	}

	/**
	 * Merges nodes into chains. A node with exactly one remaining incident
	 * edge is joined, together with the chain collected so far, to the node
	 * at the other end of that edge. Every node with a non-empty chain is
	 * returned at the front of that chain.
	 */
	public static NodeLayer[] mergeChains(Graph a) {
		NodeLayer[] chains = new NodeLayer[a.nodeIdBound()];
		EdgeList[] neighbors = new EdgeList[a.nodeIdBound()];
		NodeList list = new NodeList();
		NodeLayer queue = new NodeLayer();
		// Every id gets a chain, including ids with no node, so the later size checks never see
		// null.
		for (int i = 0; i < a.nodeIdBound(); ++i) {
			chains[i] = new NodeLayer();
		}
		// collect incident edges; nodes with a single one start the queue
		NodeCursor nc = a.nodes();
		while (nc.ok()) {
			int id = nc.current().id();
			chains[id] = new NodeLayer();
			neighbors[id] = new EdgeList();
			EdgeCursor ec = nc.current().edges();
			while (ec.ok()) {
				neighbors[id].add(ec.current());
				ec.next();
			}
			// Nodes with exactly one incident edge are where merging starts.
			if (neighbors[id].size() == 1) {
				queue.addLast(nc.current());
			}
			nc.next();
		}
		// Go through this queue, and for every node you pick, take the
		// single edge and join this node with the other side of this edge.
		while ( !queue.isEmpty()) {
			Node first = queue.poll();
			// has it been eaten already?
			if (neighbors[first.id()].size() == 0) {
				continue;
			}
			Edge edge = neighbors[first.id()].cursor().current();
			Node second = edge.opposite(first);
			// add the current chain to the other, followed by the node itself
			chains[second.id()].splice(chains[first.id()]);
			chains[second.id()].addLast(first);
			// remove edge from neighbors
			neighbors[second.id()].remove(edge);
			// recheck the other node for 1-linkedness
			if (neighbors[second.id()].size() == 1) {
				queue.addLast(second);
			}
		}
		// Collect the non-empty chains.
		nc = a.nodes();
		while (nc.ok()) {
			int id = nc.current().id();
			if (chains[id].size() > 0) {
				// The absorbing node is put at the front, so each returned chain starts with the
				// node that ate the others.
				chains[id].addFirst(nc.current());
				list.add(chains[id]);
			}
			nc.next();
		}
		return list.toArray(new NodeLayer[list.size()]);
	}


  // SOME UTILITY CHECKERS
  /** Checks if a graph is path-like (see {@link #isPathLike(Graph)}) and
   *  has indegree at most `bound' at all vertices. */
  public static boolean isBoundedBy(Graph a, int bound) {
  	if (isPathLike(a)) {
  		NodeCursor nc = a.nodes();
  		while (nc.ok()) {
  			if (nc.current().inDegree() > bound) return false;
  			nc.next();
  		}
  		return true;
  	}
  	return false;
  }

  /** Checks if this graph is path-like: it is empty, or it has one node
   *  more than edges, exactly one node of out-degree 0, all other nodes
   *  of out-degree 1, and passes {@link TreeShape#isTree(Graph)}.
   */
	public static boolean isPathLike(Graph a) {
  	// trivial cases first
  	if (a.isEmpty()) {
  		return true;
  	} else if (a.nodeCount() != a.edgeCount() + 1) {
  		return false;
  	}
  	// At most one node of out-degree 0 is allowed, all others need out-degree 1.
  	boolean seenEnd = false;
  	NodeCursor nc = a.nodes();
  	while (nc.ok()) {
  		Node n = nc.current();
  		if (n.outDegree() == 0) {
  			if (seenEnd) {
  				// two 0-degreed nodes!
  				return false;
  			} else {
  				seenEnd = true;
  			}
  		} else {
  			if (n.outDegree() != 1) {
  				return false;
  			}
  		}
  		nc.next();
  	}
  	if (!TreeShape.isTree(a)) return false;
  	// If the counts and degrees fit but no node has out-degree 0, the graph is still rejected.
  	return seenEnd;
  }

	/**
	 * Checks if this graph can be traversed in undirected DFS like a
	 * path.
	 */
	public static boolean isTraversalPath(Graph a) {
  	// trivial cases first
  	if (a.isEmpty()) {
  		return true;
  	} else if (a.nodeCount() != a.edgeCount() + 1) {
  		return false;
  	}
  	// The probe throws on a non-tree edge or when it needs a second start node. Reaching return
  	// means one traversal covered the graph as a tree.
  	TraversalProbe traversal = new TraversalProbe();
  	try {
  		traversal.start(a);
  		return true;
  	} catch (TraversalStop s) { return false; }
	}
	
  /** Checks that every node has out-degree 0 or 1 and that at least one
   *  node has out-degree 0. The empty graph is accepted. */
  public static boolean isForestLike(Graph a) {
  	// trivial cases first
  	if (a.isEmpty()) {
  		return true;
  	}
  	boolean seenRoot = false;
  	NodeCursor nc = a.nodes();
  	while (nc.ok()) {
  		Node n = nc.current();
  		if (n.outDegree() == 0) {
  			seenRoot = true;
  		} else if (n.outDegree() != 1) {
  			return false;
  		}
  		nc.next();
  	}
  	return seenRoot;
  }

  // VERTEX RUNNER
  /** Collects all the endpoints of paths: vertices with indegree 0 in
   *  directed mode, or with degree 1 otherwise.
   */ 
	public static NodeLayer collectEdges(Graph a, boolean directed) {
  	NodeLayer result = new NodeLayer();
  	NodeCursor nc = a.nodes();
  	while (nc.ok()) {
  		Node n = nc.current();
  		if (directed && n.inDegree() == 0) {
  			result.add(n);
  		} else if ( !directed && n.degree() == 1) {
  			result.add(n);
  		}
  		nc.next();
  	}
  	return result;
  }

  // FINDING SPLIT VERTICES
  /** Finds a vertex to split a graph into (two) halves. The graph must be
   *  a path (see {@link #isPathLike(Graph)}).
   */
  public static Node findSplitVertex(Graph a) {
  	// A single node is its own split vertex, so the split is not run.
  	if (a.nodeCount() == 1) return a.firstNode();
  	// split along the endpoints of the paths
  	NodeLayer[] paths = PathSplitter.split(a, collectEdges(a, false));
  	// fetch the last path
  	return paths[paths.length-1].last();
  }

  // FINDING AND REMOVING ENDPOINTS TO PATHS
  /** Finds a vertex that can reasonably be regarded as an endpoint of
   *  a path: the only vertex of out-degree 0, else the only vertex of
   *  indegree 0, else the result of {@link #findDefaultRoot(Graph)}.
   */ 
  public static Node findUniqueEndpoint(Graph g) {
  	NodeCursor nc = g.nodes();
  	// first check for vertices without out-edges
  	Node result = null;
  	int num = 0;
  	// The same cursor is reused, so toFirst() has to restart it for each pass.
  	for (nc.toFirst(); nc.ok(); nc.next()) {
  		if (nc.current().outDegree() == 0) {
  			result = nc.current();
  			++num;
  		}
  	}
  	if (num == 1) return result;
  	// next, check in directed mode
  	num = 0;
  	for (nc.toFirst(); nc.ok(); nc.next()) {
  		if (nc.current().inDegree() == 0) {
  			result = nc.current();
  			++num;
  		}
  	}
  	if (num == 1) return result;
  	// no clear root found:
  	// choose the vertex as per {@link #findDefaultRoot(Graph)}.
  	return findDefaultRoot(g);
  }


  /** Equivalent to
   *  "pathEdgesTo(a, <code>findUniqueEndpoint(a)</code>)".
   *  @return the edges collected by {@link #pathEdgesTo(Graph, Node)}
   */ 
  public static EdgeList pathEdgesToEndpoint(Graph a) {
  	return pathEdgesTo(a, findUniqueEndpoint(a));
  }


  // FINDING ROOT VERTICES
  /** Returns the vertex found by
   *  {@link #findHeaviestVertex(Graph, NodeValues)} with a fresh
   *  int map for the computed values.
   */
  public static Node findDefaultRoot(Graph a) {
  	// A fresh zeroed array means no values from an earlier run carry over.
  	return findHeaviestVertex(a, NodeMapFactory.fromIntArray(new int[a.nodeIdBound()]));
  }

  
  /** Finds the vertex with the highest value, where the value of a vertex
   *  is the number of vertex pairs it separates, and stores each value
   *  in `comp'.
   */
  public static Node findHeaviestVertex(Graph a, NodeValues comp) {
  	Node start = a.firstNode();
  	// This is a one-element array so the recursion can report which node holds the maximum.
  	Node[] result = new Node[] { null };
  	// for every vertex, stores the number of vertices below it incl. itself,
  	// or -1 if not traversed
  	int[] countBelow = new int[a.nodeIdBound()];
  	// A value of -1 marks a node not yet traversed. Traversed nodes store at least 1.
  	Arrays.fill(countBelow, -1);
  	// This has to run before the count. It applies reverseEdge to the tree edges found from start,
  	// and the counting walk sees the graph in that state.
  	EdgeList directionEdges = pathEdgesTo(a, start);
  	// counting traversal
  	accumulateWeight(start, comp, result, countBelow, -1);
  	// apply reverseEdge again to the collected edges
  	EdgeCursor ec = directionEdges.cursor();
  	while (ec.ok()) {
  		a.reverseEdge(ec.current());
  		ec.next();
  	}
  	return result[0];
  }

  private static int accumulateWeight(
  	Node n,
  	NodeValues comp,
  	Node[] maxNode,
  	int[] beneathNodes,
  	int maxValue)
  {
  	// for every edge leaving this node, look further
  	int totalBelowNodes = 0;
  	// The result is the number of vertex pairs that n separates. For example, with 5 nodes, one
  	// above n and child subtrees of sizes 1 and 2, the value is 3*(5-1-3) + 1*2 = 5.
  	for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
  		Node next = e.to();
  		// The running maximum is passed down and returned back up, so every subtree compares
  		// against the best value seen so far.
  		int subtreeMax = accumulateWeight(next, comp, maxNode, beneathNodes, maxValue);
  		if (subtreeMax > maxValue) { maxValue = subtreeMax; }
  		// This reads the child's subtree size, which is stored only after its own recursion has
  		// returned.
  		totalBelowNodes += beneathNodes[next.id()];
  	}
  	// compute product formed by edges emanating from this node
		int value = totalBelowNodes * (n.graph().nodeCount() - 1 - totalBelowNodes);
		// compute product formed by different subsets below this node
		for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
			Node next = e.to();
			for (Edge g = e.nextOutEdge(); g != null; g = g.nextOutEdge()) {
				Node otherNext = g.to();
				value += beneathNodes[next.id()] * beneathNodes[otherNext.id()];
			}
		}
		// store value
  	comp.setInt(n, value);
  	// The subtree size includes n itself. Parents read it after this call.
  	beneathNodes[n.id()] = totalBelowNodes + 1;
  	// check for new maximum
  	if (value > maxValue) {
  		// The comparison is strict, so on a tie the node reached first is kept. Starting from -1
  		// guarantees the first value is recorded.
  		maxValue = value;
  		maxNode[0] = n;
  	}
  	return maxValue;
  }

  // EDGES ALONG A TRAVERSAL FROM A VERTEX
  /** Traverses the graph in undirected mode starting at `root' and
   *  collects every tree edge whose source is the node reached through it.
   *  {@link Graph#reverseEdge(Edge)} is then applied to each collected edge.
   *
   *  @return the collected edges
   */
  public static EdgeList pathEdgesTo(Graph a, Node root) {
  	final EdgeList reversed = new EdgeList();
  	GraphTraversal m = new GraphTraversal() {
  	  protected void preTraverse(Edge e, Node n, boolean isNext) {
  			if (isNext && e.from() == n) {
  				reversed.push(e);
  			}
  		}
  	};
  	// Undirected mode lets the walk follow edges against their direction, so edges leading back
  	// toward the reached node show up too.
  	m.setDirectedMode(false); // plain mode
  	m.start(a, root);
  	EdgeCursor ec = reversed.cursor();
  	while (ec.ok()) {
  		a.reverseEdge(ec.current());
  		ec.next();
  	}
  	return reversed;
  }

  // appends all nodes below the given node, depth first
  private static void addSubtreeNodes(Node node, NodeLayer chain) {
  	// Nodes are added in preorder: each child, then its whole subtree, then the next child.
  	NodeCursor nc = node.inNeighbours();
  	while (nc.ok()) {
  		Node child = nc.current();
  		chain.addLast(child);
  		addSubtreeNodes(child, chain);
  		nc.next();
  	}
  }

	/**
	 * Numbers the steps from the first node of `path' to `root', then
	 * follows the remaining nodes of `path' and returns the node reached
	 * furthest along those steps. Returns null for an empty path and
	 * `root' as soon as `root' is met in the path.
	 */
	public static Node nextVertexAlongPath(Graph g, Node root,
			boolean directed, NodeLayer path)
	{
		// empty path?
		if (path.size() == 0) return null;
		// A zero entry means the node is unnumbered.
		int[] pathIDs = new int[g.nodeIdBound()];
		NodeCursor pathNc = path.cursor();
		Node curr = pathNc.current();
		if (curr == root) return root;
		// walk from the first path node to root, recording the steps taken
		int walkID = 1;
		while (curr != root) {
			pathIDs[curr.id()] = walkID++;
			curr = stepAlong(curr, directed);
		}
		pathIDs[curr.id()] = walkID;
		// The comparison restarts one step past the first path node.
		curr = stepAlong(pathNc.current(), directed);
		pathNc.next();
		while ((curr != root) && pathNc.ok()) {
			Node check = pathNc.current();
			if (check == root) {
				return root;
			}
			// If check is at least as far along as curr, curr moves one step beyond it.
			if (pathIDs[check.id()] >= pathIDs[curr.id()]) {
				curr = stepAlong(check, directed);
			} else {
				// mark unnumbered nodes until a numbered one is reached
				for (; pathIDs[check.id()] == 0; check = stepAlong(check, directed)) {
					pathIDs[check.id()] = 1;
				}
				if ((pathIDs[check.id()] != 1)
						&& (pathIDs[check.id()] > pathIDs[curr.id()])) {
					curr = check;
				}
			}
			pathNc.next();
		}
		return curr;
	}
	
	// internal: one step along the path
	private static Node stepAlong(Node base, boolean directed) {
		if (directed) {
			// Directed steps go to the source of the last in-edge. Undirected steps go to the
			// target of the first out-edge.
			return base.lastInEdge().from();
		} else {
			return base.firstOutEdge().to();
		}
	}
}
