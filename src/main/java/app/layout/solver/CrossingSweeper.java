/*
 * Places edge end points on the sides of each node in a layered graph. sweep first splits each
 * edge that a node's cell data lists with that node as source, using a temporary node and two
 * segments made by the Adjuster. It then goes layer by layer: each node's in- and out-edges are
 * sorted, sortByLevel and sortAndAssign adjust their order and free sides, a side and a 1-based
 * sequence are recorded per edge in arrays also handed to the comparator factories, and the edges
 * are spread over the spacing cells of each side. Finally the segments' port constraints and
 * points are copied back onto the original edges, which are reinserted, and the temporary nodes
 * are removed.
 */
package app.layout.solver;

import graph.Edge;
import graph.ListCell;
import graph.Node;
import graph.NodeCursor;
import graph.NodeList;
import layout.hierarchic.LayoutGraph;
import layout.hierarchic.PortConstraintInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CrossingSweeper implements SweepStrategy {
   private SweepState strategy = new SweepState();
   /**
    * Supplies extra offset cells for nodes it has offsets for; these share a side's spacing with
    * the node's own cells.
    */
   private Guidance context = new Guidance();
   /**
    * Fallback ratio of edge margin to channel gap, used by defaultSpacing when a node has no
    * spacing hint; 0.5 puts the outer channels half a gap from the ends of a side.
    */
   private double damping = 0.5D;

   void setStrategy(SweepState p) {
      this.strategy = p;
   }

   void setContext(Guidance c) {
      this.context = c;
   }

   public void sweep(LayoutGraph lg, LayerList layers, CrossingMetrics metrics, Adjuster adjuster) {
      this.strategy.reset();
      List dummyNodes = new ArrayList(64);
      int numCells = 0;

      // Sums cell edge counts over all nodes; half of the sum sizes edgemap and the temporary-node
      // part of layer and pos, one slot per temporary node created below.
      for(NodeCursor ci = lg.nodes(); ci.ok(); ci.next()) {
         numCells += metrics.getNodeData(ci.node()).edgeCount();
      }

      int[] layer = new int[lg.nodeCount() + numCells / 2];
      int[] pos = new int[lg.nodeCount() + numCells / 2];
      // Temporary nodes get indices from here on; edgemap is read with index minus dummyIndex, so
      // the code relies on new nodes getting consecutive indices starting at the old node count.
      int dummyIndex = lg.nodeCount();
      Edge[] edgemap = new Edge[numCells / 2];
      // Largest edge list seen, never below 2, so scratch can hold every in- or out-edge list
      // gathered later.
      int maxDegree = 2;

      for(int li = 0; li < layers.size(); ++li) {
         Layer currentLayer = layers.getLayer(li);
         int p = 0;

         for(ListCell c = currentLayer.getNodes().firstCell(); c != null; ++p) {
            Node n = (Node)c.getInfo();
            layer[n.index()] = li;
            pos[n.index()] = p;
            CellEdges ce = metrics.getNodeData(n);
            if(ce.edgeCount() > 0) {
               ListCell cc = ce.firstEdgeCell();

               while(cc != null) {
                  Edge e = (Edge)cc.getInfo();
                  // split the edge at a temporary dummy node, removed again at the end
                  if(e.source() == n) {
                     Node dummy = lg.createNode();
                     PortInfo einfo = metrics.getEdgeData(e);
                     dummyNodes.add(dummy);
                     // For a reversed edge the temporary node is the source of both segments,
                     // otherwise the target of both; the restore loop tells the cases apart by
                     // whether the node has out-edges.
                     if(einfo.isReversed()) {
                        adjuster.createReversedSegment(dummy, n, e, false, true);
                        adjuster.createSegment(dummy, e.target(), e, false, true);
                        maxDegree = Math.max(maxDegree, e.target().inDegree());
                     } else {
                        adjuster.createSegment(n, dummy, e, true, false);
                        adjuster.createReversedSegment(e.target(), dummy, e, true, false);
                        maxDegree = Math.max(maxDegree, e.target().outDegree());
                     }

                     maxDegree = Math.max(2, maxDegree);
                     // Marks a temporary node: position -1 and a layer encoded as -(li + 1), so a
                     // node from layer 0 still gets a negative value; li 2 gives -3.
                     pos[dummy.index()] = -1;
                     layer[dummy.index()] = -(li + 1);
                     edgemap[dummy.index() - dummyIndex] = e;
                  }

                  cc = cc.succ();
               }
            }

            maxDegree = Math.max(maxDegree, Math.max(n.inDegree(), n.outDegree()));
            c = c.succ();
         }
      }

      // Per-edge side (-1 west, 0 middle, 1 east; sortAndAssign treats -2 as free) and sequence
      // arrays, sized after the segments exist; sequence 0 means the edge has not been placed yet.
      byte[] outSide = new byte[lg.edgeCount()];
      byte[] inSide = new byte[lg.edgeCount()];
      int[] outSeq = new int[lg.edgeCount()];
      int[] inSeq = new int[lg.edgeCount()];
      ComparatorFactory factory = ComparatorFactory.create(lg, layers, metrics, layer, pos, outSide, outSeq, inSide, inSeq, (byte)1, (byte)0);
      Comparator outSecondary = factory.getSecondaryComparator(true);
      Comparator inSecondary = factory.getSecondaryComparator(false);
      Comparator outPrimary = factory.getPrimaryComparator(true);
      Comparator inPrimary = factory.getPrimaryComparator(false);
      ComparatorFactory orderFactory = ComparatorFactory.createForOrder(layer, pos, outSide, outSeq, inSide, inSeq, (byte)3, (byte)3);
      Comparator inOrder = orderFactory.getPrimaryComparator(true);
      Comparator outOrder = orderFactory.getPrimaryComparator(false);
      // One scratch array and one cell list serve every node; tabu keeps cells dropped from seq so
      // later nodes reuse them instead of allocating.
      Edge[] scratch = new Edge[maxDegree];
      NodeList seq = new NodeList();
      NodeList tabu = new NodeList();

      for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
         Layer currentLayer = layers.getLayer(layerIndex);
         int positionIndex = 0;

         for(ListCell nodeCell = currentLayer.getNodes().firstCell(); nodeCell != null; ++positionIndex) {
            Node node = (Node)nodeCell.getInfo();
            OffsetSet offsets = null;
            if(this.context.hasOffsets(node)) {
               offsets = this.context.getOffsets(lg, node);
            }

            byte nt = metrics.getNodeData(node).getType();
            // Only nodes whose type byte is 0, 12 or 13 get their ports placed; all others are
            // passed over.
            if(nt == 0 || nt == 12 || nt == 13) {
               // In-edges go to the middle cell of side 0, east-bound ones to the leading cell of
               // side 1 and west-bound ones to the trailing cell of side 3.
               CellQuad cq = new CellQuad(lg.getLayout(node));
               SpacingCell sc = cq.getMiddleCell(0);
               SpacingCell bsc = cq.getLeadingCell(1);
               SpacingCell esc = cq.getTrailingCell(3);
               int edgePos = 0;

               for(Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
                  scratch[edgePos++] = e;
               }

               if(edgePos > 0) {
                  // Arrays.sort on objects is stable, so sorting by the secondary comparator and
                  // then the primary leaves primary ties in secondary order.
                  Arrays.sort(scratch, 0, edgePos, inSecondary);
                  Arrays.sort(scratch, 0, edgePos, inPrimary);
                  ListCell sit = seq.firstCell();

                  // reuse the cells of seq, taking spare ones from tabu
                  for(int i = 0; i < edgePos; ++i) {
                     if(sit == null) {
                        if(tabu.isEmpty()) {
                           sit = seq.addLast(null);
                        } else {
                           sit = tabu.firstCell();
                           tabu.removeCell(sit);
                           seq.addLastCell(sit);
                        }
                     }

                     sit.setInfo(scratch[i]);
                     sit = sit.succ();
                  }

                  // Drops surplus cells so seq holds exactly edgePos cells; 5 cells from the
                  // previous node and 3 edges now leave 2 cells in tabu.
                  while(sit != null) {
                     ListCell pc = sit.succ();
                     seq.removeCell(sit);
                     tabu.addLastCell(sit);
                     sit = pc;
                  }

                  // sortByLevel only moves unsequenced runs; sortAndAssign then places edges
                  // marked -2 and writes their new side into inSide, so it must run after the
                  // reordering.
                  this.sortByLevel(seq, inOrder, inSide, inSeq);
                  this.sortAndAssign(adjuster, seq, inOrder, inSide, inSeq, false);
                  sit = seq.firstCell();

                  // A strong constraint keeps the edge out of every spacing cell, so shiftCells
                  // does not move its point, yet its side and sequence are still recorded; a
                  // constraint on none of the tested sides sets only the sequence.
                  for(int i = 0; sit != null; ++i) {
                     Edge edge = (Edge)sit.getInfo();
                     PortConstraintInfo portConstraint = metrics.getEdgeData(edge).getTargetConstraint();
                     if(portConstraint == null || portConstraint.isAnySide() || portConstraint.isAtNorth()) {
                        if(portConstraint == null || !portConstraint.isStrong()) {
                           sc.append(edge);
                        }

                        inSide[edge.index()] = 0;
                     } else if(portConstraint.isAtEast()) {
                        if(!portConstraint.isStrong()) {
                           bsc.append(edge);
                        }

                        inSide[edge.index()] = 1;
                     } else if(portConstraint.isAtWest()) {
                        if(!portConstraint.isStrong()) {
                           // Prepending leaves the trailing cell of side 3 in reverse of seq
                           // order.
                           esc.prepend(edge);
                        }

                        inSide[edge.index()] = -1;
                     }

                     // Sequences start at 1 because sortByLevel reads 0 as an unplaced edge.
                     inSeq[edge.index()] = i + 1;
                     sit = sit.succ();
                  }
               }

               // Out-edges use the middle cell of side 2, the trailing cell of side 1 for east and
               // the leading cell of side 3 for west.
               SpacingCell ssc = cq.getMiddleCell(2);
               SpacingCell rightCell = cq.getTrailingCell(1);
               SpacingCell leftCell = cq.getLeadingCell(3);
               edgePos = 0;

               for(Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                  scratch[edgePos++] = e;
               }

               if(edgePos > 0) {
                  Arrays.sort(scratch, 0, edgePos, outSecondary);
                  Arrays.sort(scratch, 0, edgePos, outPrimary);
                  ListCell sit = seq.firstCell();

                  for(int i = 0; i < edgePos; ++i) {
                     if(sit == null) {
                        if(tabu.isEmpty()) {
                           sit = seq.addLast(null);
                        } else {
                           sit = tabu.firstCell();
                           tabu.removeCell(sit);
                           seq.addLastCell(sit);
                        }
                     }

                     sit.setInfo(scratch[i]);
                     sit = sit.succ();
                  }

                  while(sit != null) {
                     ListCell next = sit.succ();
                     seq.removeCell(sit);
                     tabu.addLastCell(sit);
                     sit = next;
                  }

                  this.sortByLevel(seq, outOrder, outSide, outSeq);
                  this.sortAndAssign(adjuster, seq, outOrder, outSide, outSeq, true);
                  sit = seq.firstCell();

                  for(int i = 0; sit != null; ++i) {
                     Edge edge = (Edge)sit.getInfo();
                     PortConstraintInfo portConstraint = metrics.getEdgeData(edge).getSourceConstraint();
                     if(portConstraint == null || portConstraint.isAnySide() || portConstraint.isAtSouth()) {
                        if(portConstraint == null || !portConstraint.isStrong()) {
                           // Prepending leaves the middle cell of side 2 in reverse of seq order.
                           ssc.prepend(edge);
                        }

                        outSide[edge.index()] = 0;
                     } else if(portConstraint.isAtEast()) {
                        if(!portConstraint.isStrong()) {
                           rightCell.append(edge);
                        }

                        outSide[edge.index()] = 1;
                     } else if(portConstraint.isAtWest()) {
                        if(!portConstraint.isStrong()) {
                           leftCell.prepend(edge);
                        }

                        outSide[edge.index()] = -1;
                     }

                     outSeq[edge.index()] = i + 1;
                     sit = sit.succ();
                  }
               }

               // For each side, numChannels counts the edges in its three cells plus any offset
               // cells; width 30, four channels and spacing 0.5 give a margin of 3.75 and a gap of
               // 7.5.
               for(int side = 0; side < 4; ++side) {
                  SpacingCell leadingCell = cq.getLeadingCell(side);
                  SpacingCell middleCell = cq.getMiddleCell(side);
                  SpacingCell trailingCell = cq.getTrailingCell(side);
                  double baseSpace = cq.getSideLength(side);
                  int numChannels = leadingCell.size() + middleCell.size() + trailingCell.size();
                  SpacingCell offsetLeading = null;
                  SpacingCell offsetMiddle = null;
                  SpacingCell offsetTrailing = null;
                  if(offsets != null) {
                     offsetLeading = offsets.getLeadingCell(side);
                     offsetMiddle = offsets.getMiddleCell(side);
                     offsetTrailing = offsets.getTrailingCell(side);
                     numChannels += offsetLeading.size() + offsetMiddle.size() + offsetTrailing.size();
                  }

                  if(numChannels > 0) {
                     double offset = this.computeSpacing(lg, metrics, node, side, baseSpace, numChannels);
                     double delta = this.computeRemainder(lg, metrics, node, side, baseSpace, numChannels, offset);
                     leadingCell.setSpacing(delta);
                     middleCell.setSpacing(delta);
                     trailingCell.setSpacing(delta);
                     // Offset cells come first from each end: offsetLeading then offsetMiddle
                     // before the leading cell, and offsetTrailing before the trailing cell; both
                     // chains start at the margin.
                     if(offsets != null) {
                        offsetLeading.setSpacing(delta);
                        offsetLeading.setStart(offset);
                        offsetMiddle.setSpacing(delta);
                        offsetMiddle.setStart(offsetLeading.getEnd());
                        leadingCell.setStart(offsetMiddle.getEnd());
                        offsetTrailing.setSpacing(delta);
                        offsetTrailing.setStart(offset);
                        trailingCell.setStart(offsetTrailing.getEnd());
                     } else {
                        leadingCell.setStart(offset);
                        trailingCell.setStart(offset);
                     }

                     shiftCells(lg, leadingCell, node);
                     // middleCell's start is read from leadingCell only after leadingCell's edges
                     // have been placed.
                     middleCell.setStart(leadingCell.getEnd());
                     shiftCells(lg, middleCell, node);
                     shiftCells(lg, trailingCell, node);
                  }
               }
            }

            nodeCell = nodeCell.succ();
         }
      }

      // Rebuilds each split edge from its two segments, whose ends at the real nodes carry the
      // constraints and points chosen above.
      for(int i = 0; i < dummyNodes.size(); ++i) {
         Node dummy = (Node)dummyNodes.get(i);
         Edge dedge = edgemap[dummy.index() - dummyIndex];
         lg.reinsertEdge(dedge);
         PortInfo pinfo = metrics.getEdgeData(dedge);
         // Out-edges exist only for reversed splits, where both segments leave the temporary node
         // and their targets are the real ends; otherwise both segments enter it and their sources
         // are the real ends.
         if(dummy.outDegree() > 0) {
            Edge tedge = dummy.firstOutEdge();
            Edge bedge = dummy.lastOutEdge();
            PortInfo ti = metrics.getEdgeData(tedge);
            PortInfo bi = metrics.getEdgeData(bedge);
            // Whichever segment reaches dedge's source supplies its source constraint and point,
            // the other segment its target ones.
            if(tedge.target() == dedge.source()) {
               if(ti.getTargetConstraint() != pinfo.getSourceConstraint()) {
                  // pinfo takes the returned data so the target comparison below sees the updated
                  // constraints.
                  pinfo = adjuster.setPortConstraint(dedge, true, ti.getTargetConstraint());
               }

               if(bi.getTargetConstraint() != pinfo.getTargetConstraint()) {
                  adjuster.setPortConstraint(dedge, false, bi.getTargetConstraint());
               }

               lg.setSourcePoint(dedge, lg.getTargetPoint(tedge));
               lg.setTargetPoint(dedge, lg.getTargetPoint(bedge));
            } else {
               if(bi.getTargetConstraint() != pinfo.getSourceConstraint()) {
                  pinfo = adjuster.setPortConstraint(dedge, true, bi.getTargetConstraint());
               }

               if(ti.getTargetConstraint() != pinfo.getTargetConstraint()) {
                  adjuster.setPortConstraint(dedge, false, ti.getTargetConstraint());
               }

               lg.setSourcePoint(dedge, lg.getTargetPoint(bedge));
               lg.setTargetPoint(dedge, lg.getTargetPoint(tedge));
            }
         } else {
            Edge tedge = dummy.firstInEdge();
            Edge bedge = dummy.lastInEdge();
            PortInfo ti = metrics.getEdgeData(tedge);
            PortInfo bi = metrics.getEdgeData(bedge);
            if(tedge.source() == dedge.source()) {
               if(ti.getSourceConstraint() != pinfo.getSourceConstraint()) {
                  pinfo = adjuster.setPortConstraint(dedge, true, ti.getSourceConstraint());
               }

               if(bi.getSourceConstraint() != pinfo.getTargetConstraint()) {
                  adjuster.setPortConstraint(dedge, false, bi.getSourceConstraint());
               }

               lg.setSourcePoint(dedge, lg.getSourcePoint(tedge));
               lg.setTargetPoint(dedge, lg.getSourcePoint(bedge));
            } else {
               if(bi.getSourceConstraint() != pinfo.getSourceConstraint()) {
                  pinfo = adjuster.setPortConstraint(dedge, true, bi.getSourceConstraint());
               }

               if(ti.getSourceConstraint() != pinfo.getTargetConstraint()) {
                  adjuster.setPortConstraint(dedge, false, ti.getSourceConstraint());
               }

               lg.setSourcePoint(dedge, lg.getSourcePoint(bedge));
               lg.setTargetPoint(dedge, lg.getSourcePoint(tedge));
            }
         }

         lg.updateEdge(dedge);
      }

      // Removal waits until every edge is restored, so all edgemap lookups by node index happen
      // while the temporary nodes still exist.
      for(int i = 0; i < dummyNodes.size(); ++i) {
         lg.removeNode((Node)dummyNodes.get(i));
      }

   }

   /**
    * Returns the margin before the first channel: with ratio s from defaultSpacing the gap is
    * width / (n - 1 + 2s) and the margin s times that gap, e.g. 0.5 * 30 / (3 + 1) = 3.75 for four
    * channels; a single channel or an infinite ratio yields width / 2.
    */
   protected double computeSpacing(LayoutGraph lg, CrossingMetrics metrics, Node v, int side, double width, int numChannels) {
      if(numChannels <= 1) {
         return width * 0.5D;
      } else {
         double spacing = this.defaultSpacing(lg, metrics, v, side, width, numChannels);
         return spacing != Double.POSITIVE_INFINITY ? spacing * (width / ((double)(numChannels - 1) + 2.0D * spacing)) : width * 0.5D;
      }
   }

   /**
    * Gap between neighbouring channels after both margins, e.g. (30 - 2 * 3.75) / 3 = 7.5; an
    * infinite ratio makes the margin width / 2 and the gap 0, stacking every channel at the
    * middle.
    */
   protected double computeRemainder(LayoutGraph lg, CrossingMetrics metrics, Node v, int side, double width, int numChannels, double spacing) {
      return numChannels <= 1 ? 0.0D : (width - 2.0D * spacing) / (double)(numChannels - 1);
   }

   /**
    * A node's spacing hint gives a per-side ratio; without one the damping field is used.
    */
   protected double defaultSpacing(LayoutGraph lg, CrossingMetrics metrics, Node v, int side, double width, int numChannels) {
      SpacingHint hint = metrics.getNodeData(v).getSpacingHint();
      return hint != null?hint.getSpacing(side):this.damping;
   }

   /**
    * Each edge takes the cell's next position in list order, with zero offset, at its end that
    * touches node.
    */
   private static final void shiftCells(LayoutGraph lg, SpacingCell sc, Node node) {
      if(sc.size() > 0) {
         ListCell cc = sc.getEdges().firstCell();

         while(cc != null) {
            Edge e = (Edge)cc.getInfo();
            double pos = sc.nextPosition();
            double off = 0.0D;
            if(e.source() == node) {
               lg.setSourcePoint(e, sc.toPoint(pos, off));
            } else {
               lg.setTargetPoint(e, sc.toPoint(pos, off));
            }

            cc = cc.succ();
         }
      }

   }

   /**
    * Single-bit orientation codes map 1 to side 0, 4 to side 1, 2 to side 2 and 8 to side 3; any
    * other value, combined bits included, yields dflt.
    */
   static final int toSide(byte orientation, int dflt) {
      switch(orientation) {
      case 1:
         return 0;
      case 2:
         return 2;
      case 4:
         return 1;
      case 8:
         return 3;
      default:
         return dflt;
      }
   }

   static final int sideOf(PortConstraintInfo pci, int dflt) {
      return pci == null?dflt:toSide(pci.getSide(), dflt);
   }

   // within each side level (-1, 0, 1), moves runs of edges without sequence number
   // to the position where the comparator balance is lowest
   private void sortByLevel(NodeList edges, Comparator comp, byte[] side, int[] seq) {
      if(edges.size() > 1) {
         ListCell start = edges.firstCell();
         // Levels -1, 0 and 1 are visited in order; cells whose side lies below minLevel, such as
         // free edges marked -2, are skipped.
         byte minLevel = -1;

         while(minLevel <= 1) {
            ListCell c;
            for(c = start; c != null && side[((Edge)c.getInfo()).index()] < minLevel; c = c.succ()) {
               ;
            }

            int runLength;
            if(c == null) {
               break;
            }

            byte level = side[((Edge)c.getInfo()).index()];
            // When a level's first cell already has a sequence nothing there is moved; minLevel
            // then passes this level, so at most one run per level is handled.
            if(seq[((Edge)c.getInfo()).index()] > 0) {
               start = c;
            } else {
               ListCell runStart = c;
               int runCount = 1;
               ListCell runEnd;

               for(runEnd = runStart.succ(); runEnd != null && side[((Edge)runEnd.getInfo()).index()] == level && seq[((Edge)runEnd.getInfo()).index()] == 0; runEnd = runEnd.succ()) {
                  ++runCount;
               }

               // A run that reaches the list end or is followed by another level has no sequenced
               // edges to move among and stays.
               if(runEnd == null) {
                  break;
               }

               if(side[((Edge)runEnd.getInfo()).index()] != level) {
                  start = runEnd;
               } else {
                  // limit ends the stretch of same-level sequenced edges; run edges move only
                  // within it.
                  ListCell limit = runEnd.succ();

                  while(limit != null && side[((Edge)limit.getInfo()).index()] == level && seq[((Edge)limit.getInfo()).index()] > 0) {
                     limit = limit.succ();
                  }

                  ListCell insertAt = null;

                  // Each run edge scans runEnd up to limit, counting -1 for an edge the comparator
                  // puts before it and +1 for one after, and goes just after the first point where
                  // this balance is lowest; results <, <, >, < give -1, -2, -1, -2, so it lands
                  // after the second edge.
                  for(runLength = runCount; runLength > 0; --runLength) {
                     int v = 0;
                     int minv = 0;
                     ListCell scan = runEnd;
                     insertAt = runEnd;

                     for(Edge runEdge = (Edge)runStart.getInfo(); scan != limit; scan = scan.succ()) {
                        int rel = comp.compare((Edge)scan.getInfo(), runEdge);
                        if(rel < 0) {
                           --v;
                           if(v < minv) {
                              minv = v;
                              insertAt = scan.succ();
                           }
                        } else if(rel > 0) {
                           ++v;
                        }
                     }

                     ListCell moved = runStart;
                     runStart = runStart.succ();
                     if(insertAt != runStart) {
                        edges.removeCell(moved);
                        if(insertAt == null) {
                           edges.addLastCell(moved);
                        } else {
                           edges.insertCellBefore(moved, insertAt);
                        }
                     }

                     // The next run edge scans from where this one was put, so run edges keep
                     // their relative order.
                     runEnd = insertAt;
                  }

                  start = limit;
               }
            }

            minLevel = (byte)(level + 1);
         }
      }

   }

   // places the leading edges marked -2 among the others and assigns each a port side
   private void sortAndAssign(Adjuster adjuster, NodeList edges, Comparator comp, byte[] side, int[] seq, boolean top) {
      if(edges.size() > 1) {
         ListCell c = edges.firstCell();
         int numFree = 0;

         // Free edges, side -2, are counted only as a leading block; nothing changes when none or
         // all of the edges are free.
         while(c != null && side[((Edge)c.getInfo()).index()] == -2) {
            ++numFree;
            c = c.succ();
         }

         if(numFree != 0 && numFree != edges.size()) {
            for(ListCell s = edges.firstCell(); numFree > 0; --numFree) {
               int v = 0;
               int minv = 0;
               // The scan starts at c, first the first fixed edge and afterwards the last
               // insertion point, so free edges keep their order.
               ListCell scan = c;
               ListCell insertAt = c;
               Edge runEdge = (Edge)s.getInfo();
               byte above = -1;

               while(scan != null) {
                  Edge se = (Edge)scan.getInfo();
                  byte nside = side[se.index()];
                  int rel = comp.compare(se, runEdge);
                  if(rel < 0) {
                     --v;
                     if(v < minv) {
                        minv = v;
                        insertAt = scan.succ();
                     }
                  } else if(rel > 0) {
                     ++v;
                  } else if(minv == v && above <= 0 && nside >= 0) {
                     insertAt = scan;
                  }

                  above = nside;
                  scan = scan.succ();
               }

               ListCell moved = s;
               s = s.succ();
               // An east edge just before the new spot makes the edge east, a west edge just after
               // it makes it west and wins over east, otherwise it gets side 0; placed between
               // sides 1 and -1 it becomes -1.
               byte newSide = 0;
               if(insertAt != s) {
                  edges.removeCell(moved);
                  if(insertAt == null) {
                     above = side[((Edge)edges.lastCell().getInfo()).index()];
                     if(above > 0) {
                        newSide = above;
                     }

                     edges.addLastCell(moved);
                  } else {
                     above = -1;
                     if(insertAt.pred() != null) {
                        above = side[((Edge)insertAt.pred().getInfo()).index()];
                     }

                     byte atSide = side[((Edge)insertAt.getInfo()).index()];
                     edges.insertCellBefore(moved, insertAt);
                     if(above > 0) {
                        newSide = above;
                     }

                     if(atSide < 0) {
                        newSide = atSide;
                     }
                  }
               } else {
                  byte atSide = side[((Edge)insertAt.getInfo()).index()];
                  if(atSide < 0) {
                     newSide = atSide;
                  }
               }

               // Side 0 becomes constraint 2 when top is true and 1 otherwise; a negative side
               // becomes 8 and a positive one 4, the codes toSide maps to sides 3 and 1.
               adjuster.setPortConstraint(runEdge, top, newSide == 0?PortConstraintInfo.create(top?(byte)2: 1):PortConstraintInfo.create(newSide < 0?(byte)8: 4));
               side[runEdge.index()] = newSide;
               // The next free edge scans from here; null means it is appended too.
               c = insertAt;
            }

         }
      }
   }

   public double getDamping() {
      return this.damping;
   }

   /**
    * Double.POSITIVE_INFINITY makes computeSpacing center all channels of nodes without a spacing
    * hint.
    */
   public void setDamping(double damping) {
      this.damping = damping;
   }
}
