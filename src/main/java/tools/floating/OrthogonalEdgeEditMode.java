package tools.floating;

import graph.Edge;
import graph.EdgeCursor;
import graph.EdgeSet;
import graph.ListCell;
import graph.Node;
import graph.NodeCursor;
import graph.NodeLayer;
import graph.NodeMap;
import java.awt.geom.Point2D;

import java.awt.Cursor;
import java.util.HashSet;
import java.util.Set;

/**
 *  Interactive editor component that allows the user to edit node positions and
 * edge bend locations of a graph.
 */
public class OrthogonalEdgeEditMode extends Tool
{
	/**
	 * Press point of the current edit. Drags snap it to the grid, and finishEditing reports x1 -
	 * pressX as the total displacement.
	 */
	private double pressX;
	private double pressY;
	private double lastX;
	private double lastY;
	/**
	 * Set on press and cleared by the first drag, so grid snapping of a lone element happens only
	 * once per edit.
	 */
	private boolean dragPending;
	private NodeLayer selectedNodes;
	/**
	 * After startEditing this holds every bend that moves, not just the user's selection. Its
	 * order must match segmentFlags, since moveSelectedBy pairs them by position.
	 */
	private BendList selectedBends;
	private Cursor savedCursor;
	/**
	 * One entry per bend in selectedBends, in the same order. Each entry is AXIS_X, AXIS_Y,
	 * AXIS_BOTH or 0, and 0 leaves the bend where it is.
	 */
	private byte[] segmentFlags;

	/**
	 * Bits are ORed into a per-bend byte in startEditing. The largest combination is 7, so a
	 * flagged byte is always positive.
	 */
	private static final byte FLAG_NONE = 0;
	private static final byte FLAG_MOVE_X = 1;
	private static final byte FLAG_MOVE_Y = 2;
	private static final byte FLAG_ATTACH_NEXT = 4;

	/**
	 * Axis values reuse the flag bits so moveSelectedBy can test them with the same masks.
	 * AXIS_BOTH is 1 | 2 = 3.
	 */
	private static final byte AXIS_X = FLAG_MOVE_X;
	private static final byte AXIS_Y = FLAG_MOVE_Y;
	private static final byte AXIS_BOTH = FLAG_MOVE_X | FLAG_MOVE_Y;

	/**
	 * Edges that own at least one flagged bend. Null outside an edit.
	 */
	private EdgeSet affectedEdges;

	public void activate( boolean state )
	{
		super.activate(state);
	}


	/**
	 * Creates a new  <code>OrthogonalEdgeEditMode</code> instance.
	 */
	public OrthogonalEdgeEditMode( Canvas v )
	{
		super(v);
	}

	/**
	 * Creates a new  <code>OrthogonalEdgeEditMode</code> instance.
	 */
	public OrthogonalEdgeEditMode()
	{
	}

	/**
	 * Translates left-shift-pressed mouse events to pressed events.
	 * @param x the event's x-coordinate.
	 * @param y the event's y-coordinate.
	 */
	public void mouseShiftPressedLeft( double x, double y )
	{
		startEditing(x, y);
	}

	/**
	 * Starts the move action and re-routes affected edges.
	 * @param x x-coordinate in world coordinate system.
	 * @param y y-coordinate in world coordinate system.
	 */
	public void mousePressedLeft( double x, double y )
	{
		startEditing(x, y);
	}

	/**
	 * Translates left-shift-released mouse events to released events.
	 * @param x the event's x-coordinate.
	 * @param y the event's y-coordinate.
	 */
	public void mouseShiftReleasedLeft( double x, double y )
	{
		finishEditing( x, y, true );
	}

	/**
	 * Finishes the move action.
	 * @param x x-coordinate in world coordinate system.
	 * @param y y-coordinate in world coordinate system.
	 */
	public void mouseReleasedLeft( double x, double y )
	{
		finishEditing( x, y, false );
	}

	/**
	 * The cancel argument does not change what this method does.
	 */
	void finishEditing( double x, double y, boolean cancel )
	{
		double x1 = getGridX(x);
		double y1 = getGridY(y);
		Graph2D graph = getGraph2D();
		
		view.lockView();
		view.setViewMode(0);
		// Runs once per edit because affectedEdges is nulled afterwards.
		if(affectedEdges != null)
		{
			for (ListCell cell = affectedEdges.firstCell(); cell != null; cell = cell.next())
			{
				Edge e = (Edge)cell.getItem();
				if(isOrthogonalRouted(e))
				{
					BoundsProvider r = graph.getEdgeRealizer(e);
					BendUtils.clearBends(r);
				}
			}
			affectedEdges = null;
		}

		// Reports the displacement from the snapped press point to the snapped release point.
		onEditEnded(x1 - pressX, y1 - pressY, x1, y1);
		
		view.setCursor(savedCursor);
		savedCursor = null;
		graph.updateViews();
		setEditing(false);
		
		reactivateParent();
		selectedNodes = null;
		selectedBends = null;
	}

	/**
	 * Moves the selected nodes and bends along with the mouse.
	 * @param x x-coordinate in world coordinate system.
	 * @param y y-coordinate in world coordinate system.
	 */
	public void mouseDraggedLeft( double x, double y )
	{
		double x1 = getGridX(x);
		double y1 = getGridY(y);
		Graph2D graph = getGraph2D();
		// The first drag of a single node or bend in grid mode snaps that element onto the grid
		// instead of moving it by the pointer delta.
		if(dragPending && isSingleElementSelected() && isGridMode())
		{
			if(selectedNodes.size() > 0)
			{
				BoundedShape r = graph.getNodeRealizer(selectedNodes.firstNode());
				double ox = r.getCenterX();
				double oy = r.getCenterY();
				// Snaps the node's current center, not the pointer position. Attached orthogonal
				// edges are refreshed before the move is reported.
				r.setCenter(getGridX(ox), getGridY(oy));

				refreshNodeEdges(r);
				if(ox != r.getCenterX() || oy != r.getCenterY())
					onMoved(r.getCenterX() - ox, r.getCenterY() - oy, x1, y1);
			}

			if(selectedBends.size() > 0)
			{
				BendHandle bend = selectedBends.firstBend();
				// Records the bend's old location so the reported delta runs from where the bend
				// was to the pointer.
				lastX = bend.getX();
				lastY = bend.getY();
				if(isOrthogonalRouted(bend.getEdge()))
				{
					BoundsProvider r = graph.getEdgeRealizer(bend.getEdge());
					RealizerUtils.setBendLocation(r, r.getBendIndex(bend), x1, y1);
				}
				else
					bend.setLocation(x1, y1);

				// onMoved is skipped when snapping left the element in place.
				if(lastX != x1 || lastY != y1)
					onMoved(x1 - lastX, y1 - lastY, x1, y1);
			}

			// Later drags take the delta path below, starting from the snapped pointer.
			dragPending = false;
			lastX = x1;
			lastY = y1;
		}
		else
		{
			// Both reference points are kept on the grid so every delta is a whole grid step. With
			// a 10-unit grid, lastX 20 and a snapped x of 30 give dx 10.
			pressX = getGridX(pressX);
			pressY = getGridY(pressY);
			lastX = getGridX(lastX);
			lastY = getGridY(lastY);
			double x2 = getGridX(x1);
			double y2 = getGridY(y1);
			double dx = x2 - lastX;
			double dy = y2 - lastY;
			if (dx != 0 || dy != 0)
			{
				lastX = x2;
				lastY = y2;
				moveSelectedBy(dx, dy);
				onMoved(dx, dy, x2, y2);
			}
		}
		view.updateView();
	}

	private void moveSelectedBy(double dx, double dy)
	{
		Graph2D graph = getGraph2D();
		for(ListCell cell = selectedNodes.firstCell(); cell != null; cell = cell.next())
		{
			BoundedShape r = graph.getNodeRealizer((Node)cell.getItem());
			r.moveBy(dx, dy);
		}

		// idx walks segmentFlags in step with the bend list.
		int idx = 0;
		for(ListCell cell = selectedBends.firstCell(); cell != null; cell = cell.next(), idx++)
		{
			BendHandle bend = (BendHandle)cell.getItem();
			byte flags = segmentFlags[idx];
			// Bends with a single-axis flag follow only that axis, which keeps the segment to
			// their moving neighbour parallel to an axis.
			if(flags == AXIS_BOTH)
				bend.moveBy(dx, dy);
			else if((flags & FLAG_MOVE_X) == FLAG_MOVE_X)
				bend.setX(bend.getX() + dx);
			else if((flags & FLAG_MOVE_Y) == FLAG_MOVE_Y)
				bend.setY(bend.getY() + dy);
		}
	}

	private void refreshNodeEdges(BoundedShape r)
	{
		Node v = r.getNode();
		Graph2D graph = getGraph2D();
		for(Edge e = v.firstInEdge(); e != null; e = e.nextInEdge())
		{
			if(isOrthogonalRouted(e))
			{	
				BoundsProvider er = graph.getEdgeRealizer(e);
				RealizerUtils.refreshEdge(view, er, true);
			}
		}
		for(Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge())
		{
			if(isOrthogonalRouted(e))
			{
				BoundsProvider er = graph.getEdgeRealizer(e);
				RealizerUtils.refreshEdge(view, er, false);
			}
		}		
	}

	/**
	 * This hook method is called when the move action has been started, i.e. the
	 * left mouse button was pressed.
	 * @see #onMoved(double, double, double, double)
	 * @see #onEditEnded(double, double, double, double)
	 * @param x0 x-start-coordinate
	 * @param y0 y-start-coordinate
	 */
	protected void onEditingStarted( double x0, double y0 )
	{
		//does nothing, overwrite this method to track this event
	}

	/**
	 * This hook method is called when the moving mouse has been dragged over this
	 * view. This method is not invoked if the mouse has not been moved, between
	 * two events.
	 * @param dx the increment drawn on the x-axis.
	 * @param dy the increment drawn on the y-axis.
	 * @param x the x-coordinate of the current mouse position.
	 * @param y the y-coordinate of the current mouse position.
	 */
	protected void onMoved( double dx, double dy, double x, double y )
	{
		//does nothing, overwrite this method to track this event
	}

	/**
	 * This hook method is called when the move action has been finished or
	 * cancelled.
	 * @param dx the increment drawn on the x-axis.
	 * @param dy the increment drawn on the y-axis.
	 * @param x the x-coordinate of the final mouse position.
	 * @param y the y-coordinate of the final mouse position.
	 */
	protected void onEditEnded( double dx, double dy, double x, double y )
	{
		//does nothing, overwrite this method to track this event
	}

	protected NodeLayer collectSelectedNodes()
	{
		NodeLayer res = new NodeLayer();
		Graph2D graph = getGraph2D();
		for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
			if(graph.isSelected(nc.node()))
				res.add(nc.node());
		}
		return res;
	}

	protected BendList collectSelectedBends()
	{
		Graph2D graph = getGraph2D();
		BendList res = new BendList(graph.createBendLayer());
		for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
		{
			BoundsProvider r = graph.getEdgeRealizer(ec.edge());
			if(r.bendCount() > 0)
			{
				for(EdgeBendIterator bc = r.bendCursor(); bc.ok(); bc.next())
				{
					if(bc.current().isSelected())
						res.add(bc.current());
				}
			}
		}
		return res;
	}

	/**
	 * Order matters here. Extra bends are inserted first, then flags are computed over every bend
	 * of the graph, then selectedBends and segmentFlags are rebuilt. Each later pass must walk
	 * graph.edges() and the bends in the same order as the pass that sized its array.
	 */
	void startEditing( double x, double y )
	{
		Graph2D graph = getGraph2D();
		
		setEditing(true);
		dragPending = true;
		lastX = x;
		pressX = x;
		lastY = y;
		pressY = y;

		view.updateView();
		savedCursor = view.getCursor();
		view.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

		selectedNodes = collectSelectedNodes();
		selectedBends = collectSelectedBends();
		
		// All bend insertions and hidings below happen inside one change bracket, which is closed
		// by endChange.
		graph.beginChange();
		graph.setChangeMode((byte)1);

		// Set copies give constant-time membership tests in the loops below.
		Set selNodes = new HashSet(selectedNodes);
		for (ListCell cell = selectedBends.firstCell(); cell != null; cell = cell.next())
		{
			BendHandle hb = (BendHandle)cell.getItem();
			Edge e = hb.getEdge();
			if(isOrthogonalRouted(e))
			{
				BoundsProvider er = graph.getEdgeRealizer(e);
				// When an end bend is dragged away from an unselected node, two bends are added at
				// the grid-snapped midpoint toward the port. They give the segment room to bend at
				// a right angle.
				if(er.getSourceBend() == hb && !selNodes.contains(e.source()))
				{
					Point2D.Double p = graph.getSourcePoint(e);
					double mx = getGridX((hb.getX() + p.getX()) * 0.5);
					double my = getGridY((hb.getY() + p.getY()) * 0.5);
					er.addBend(mx, my, hb, 1);
					er.addBend(mx, my, hb, 1);
				}
				if(er.getTargetBend() == hb && !selNodes.contains(e.target()))
				{
					Point2D.Double p = graph.getTargetPoint(e);
					double mx = getGridX((hb.getX() + p.getX()) * 0.5);
					double my = getGridY((hb.getY() + p.getY()) * 0.5);
					er.addBend(mx, my, hb, 0);
					er.addBend(mx, my, hb, 0);
				}
			}
		}

		affectedEdges = new EdgeSet();
		Set selBendSet = new HashSet(selectedBends);
		int count = 0;
		for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
		{
			BoundsProvider r = graph.getEdgeRealizer(ec.edge());
			int bc = r.bendCount();
			// An orthogonal edge with no bends, between one selected and one unselected node, gets
			// two coincident midpoint bends so it can form a step when only one end moves.
			if(bc == 0 && (selNodes.contains(ec.edge().source()) != selNodes.contains(ec.edge().target()))
					&& isOrthogonalRouted(ec.edge()))
			{
				Point2D.Double p1 = graph.getSourcePoint(ec.edge());
				Point2D.Double p2 = graph.getTargetPoint(ec.edge());
				double mx = getGridX((p1.x + p2.x) * 0.5);
				double my = getGridY((p1.y + p2.y) * 0.5);
				r.addBend(mx, my);
				r.addBend(mx, my);
				// The bend count is refreshed so that count matches the bends now on the edge.
				bc = 2;
			}
			count+=bc;
		}

		// One slot per bend of every edge. Indexes are global across edges.
		byte[] allBendFlags = new byte[count];
		int index = 0;
		for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
		{
			Edge e = ec.edge();
			boolean ortho = isOrthogonalRouted(e);
			int p = 0;
			for(EdgeBendIterator bc = graph.getEdgeRealizer(e).bendCursor(); bc.ok(); p++)
			{
				BendHandle h = bc.current();
				bc.next();
				// A selected bend moves freely. On orthogonal edges its predecessor is marked
				// MOVE_Y and its successor ATTACH_NEXT. The p > 0 and bc.ok() checks keep index -
				// 1 and index + 1 inside the same edge.
				if(selBendSet.contains(h))
				{
					allBendFlags[index] |= FLAG_MOVE_X;
					if(ortho)
					{
						if(p > 0)
							allBendFlags[index - 1] |= FLAG_MOVE_Y;
						if(bc.ok())
							allBendFlags[index + 1] |= FLAG_ATTACH_NEXT;
					}
				}
				else if(ortho)
				{
					// Unselected end bends next to a selected node are flagged so they can follow
					// the node along one axis.
					if(p == 0 && selNodes.contains(e.source()))
						allBendFlags[index] |= FLAG_ATTACH_NEXT;
					if(!bc.ok() && selNodes.contains(e.target()))
						allBendFlags[index] |= FLAG_MOVE_Y;
				}
				if(allBendFlags[index] != FLAG_NONE)
					affectedEdges.add(e);
				index++;
			}
		}

		count = 0;
		// count now equals the number of bends that will be added to selectedBends below, which
		// sizes segmentFlags exactly.
		for(int i = 0; i < allBendFlags.length; i++)
			if(allBendFlags[i] > 0)
				count++;
		graph.hideEdges(affectedEdges.edgeCursor());

		segmentFlags = new byte[count];
		selectedBends.clear();
		index = 0;
		int j = 0;
		for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
		{
			BoundsProvider er = graph.getEdgeRealizer(ec.edge());
			BendHandle hp = null;
			for(EdgeBendIterator bc = er.bendCursor(); bc.ok(); )
			{
				BendHandle h = bc.current();
				bc.next();
				// Uses the same global index as the flag pass. This only lines up because no bends
				// were added or removed in between.
				byte flags = allBendFlags[index];
				if(flags != FLAG_NONE)
				{
					//  add bend to selection
					selectedBends.add(h);
					byte segFlags = 0;

					// A directly flagged bend moves on both axes.
					if((flags & FLAG_MOVE_X) != 0)
						segFlags = AXIS_BOTH;
					else
					{
						// The axis is picked from the coordinate this bend shares with the
						// adjacent point. A shared x means a vertical segment, so the bend follows
						// only x and the segment stays vertical. Exact double equality is used, so
						// if neither coordinate matches, the flag stays 0 and the bend does not
						// move.
						if((flags & FLAG_MOVE_Y) == FLAG_MOVE_Y)
						{
							if(bc.ok())
							{
								BendHandle next = bc.current();
								if(next.getX() == h.getX())
								{
									//  move along x-axis only
									segFlags |= FLAG_MOVE_X;
								}
								else if(next.getY() == h.getY())
								{
									//  move along y-axis only
									segFlags |= FLAG_MOVE_Y;
								}
							}
							else
							{
								BoundedShape sn = er.getTargetShape();
								PortLocator pl = er.getTargetLocator();
								double px = pl.locateX(sn);
								double py = pl.locateY(sn);
								if(px == h.getX())
								{
									//  move along x-axis only
									segFlags |= FLAG_MOVE_X;
								}
								else if(py == h.getY())
								{
									//  move along y-axis only
									segFlags |= FLAG_MOVE_Y;
								}
							}
						}
						// hp is the previous bend on this edge, or null for the first bend.
						if((flags & FLAG_ATTACH_NEXT) == FLAG_ATTACH_NEXT)
						{
							if(hp == null)
							{
								BoundedShape sn = er.getSourceShape();
								PortLocator pl = er.getSourceLocator();
								double px = pl.locateX(sn);
								double py = pl.locateY(sn);
								if(px == h.getX())
								{
									//  move along x-axis only
									segFlags |= FLAG_MOVE_X;
								}
								else if(py == h.getY())
								{
									//  move along y-axis only
									segFlags |= FLAG_MOVE_Y;
								}
							}
							else if(hp.getX() == h.getX())
							{
								//  move along x-axis only
								segFlags |= FLAG_MOVE_X;
							}
							else if(hp.getY() == h.getY())
							{
								//  move along y-axis only
								segFlags |= FLAG_MOVE_Y;
							}
						}
					}
					// j advances only for flagged bends, matching the selectedBends.add above.
					segmentFlags[j++] = segFlags;
				}
				hp = h;
				index++;
			}
		}

		// reset the layer of the affected edges
		for(EdgeCursor ec = affectedEdges.edgeCursor(); ec.ok(); ec.next())
		{
			graph.getEdgeRealizer(ec.edge()).setLayer((byte)0);
		}

		getGraph2D().hideNodes(selectedNodes.nodeCursor());
		for(NodeCursor nc = selectedNodes.nodeCursor(); nc.ok(); nc.next())
			graph.getNodeRealizer(nc.node()).setLayer((byte)0, true);
		view.setViewMode(3);

		graph.endChange();

		// Reports the raw press point, because no drag has snapped it yet.
		onEditingStarted(lastX, lastY);
	}

	/**
	 * Returns <code>true</code> if the data provider registered under
	 * <code>ORTHOGONAL_ROUTING_DPKEY</code> marks the specified edge as orthogonally routed.
	 * @param edge specifies the edge to examine.
	 * @return <code>true</code> if and only if the specified edge is orthogonally routed.
	 */
	protected boolean isOrthogonalRouted(Edge edge)
	{
		// Without a registered map every edge counts as not orthogonally routed.
		NodeMap m = getGraph2D().getNodeMap(GraphKeys.ORTHOGONAL_ROUTING_DPKEY);
		return m != null && m.getBool(edge);
	}

	private boolean isSingleElementSelected()
	{
		// Exactly one node or bend in total.
		return selectedBends.size() + selectedNodes.size() == 1;
	}
	/**
	 * Cancels an edit operation in progress.
	 */
	public void cancelEditing() throws UnsupportedOperationException
	{
		if(isEditing())
		{
			// Reports the displacement reached by the last drag.
			onEditEnded(lastX - pressX , lastY - pressY, lastX, lastY);
	
			view.setViewMode( 0 );
			if(savedCursor != null)
			{
				view.setCursor(savedCursor);
				savedCursor = null;
			}
			view.getGraph2D().updateViews();
			setEditing(false);
	
			reactivateParent();
			selectedNodes = null;
			selectedBends = null;
		}
	}
}
