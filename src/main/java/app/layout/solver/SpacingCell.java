package app.layout.solver;

import graph.Edge;
import graph.NodeList;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An ordered run of edge ends on one side of a node box, one channel each, spacing apart from
 * start on. Sides run clockwise: north from the top-left corner to the right, east from the
 * top-right corner down, south from the bottom-right corner to the left, west from the bottom-left
 * corner up. A leading or middle cell measures positions from the side's start corner, a trailing
 * cell back from its end corner.
 */
public class SpacingCell {
   private final Rectangle2D box;
   private final int side;
   private final boolean trailing;
   private final NodeList edges = new NodeList();
   /**
    * Defaults to 0, which puts every channel at start until setSpacing is called.
    */
   private double spacing;
   private double start;
   /**
    * Counts nextPosition calls since the last setStart.
    */
   private int next;

   SpacingCell(Rectangle2D box, int side, boolean trailing) {
      this.box = box;
      this.side = side;
      this.trailing = trailing;
   }

   public void append(Edge e) {
      this.edges.addLast(e);
   }

   public void prepend(Edge e) {
      this.edges.addFirst(e);
   }

   public int size() {
      return this.edges.size();
   }

   /**
    * The cell's edges in channel order; the cells hold the edges.
    */
   public NodeList getEdges() {
      return this.edges;
   }

   /**
    * Sets the gap between adjacent channels.
    */
   public void setSpacing(double spacing) {
      this.spacing = spacing;
   }

   /**
    * Sets the position of the first channel and restarts nextPosition there.
    */
   public void setStart(double start) {
      this.start = start;
      // Each placement pass must call setStart before its first nextPosition.
      this.next = 0;
   }

   /**
    * Where the channel after the last one would be: start + size() * spacing.
    */
   public double getEnd() {
      // For example, start 10, three edges and spacing 5 give 25.
      return this.start + (double)this.size() * this.spacing;
   }

   /**
    * The k-th call after setStart gives start + k * spacing, k counting from 0.
    */
   public double nextPosition() {
      // No bound check: calls past size() go beyond getEnd(). With start 10 and spacing 5 the
      // calls give 10, 15, 20 and so on.
      return this.start + (double)(this.next++) * this.spacing;
   }

   /**
    * The absolute point at pos along this cell's side of the box, moved off outwards.
    */
   public Point2D.Double toPoint(double pos, double off) {
      double x = this.box.getX();
      double y = this.box.getY();
      double w = this.box.getWidth();
      double h = this.box.getHeight();
      // A trailing cell mirrors pos. On a 100-wide north side, pos 10 lands 90 from the top-left
      // corner.
      double p = this.trailing?(this.side % 2 == 0?w:h) - pos:pos;
      switch(this.side) {
      case 0:
         // AWT y grows downwards, so moving outwards from the north side lowers y.
         return new Point2D.Double(x + p, y - off);
      case 1:
         return new Point2D.Double(x + w + off, y + p);
      case 2:
         // South runs right to left, so p is taken back from the right edge; west runs bottom up,
         // so p is taken from the bottom.
         return new Point2D.Double(x + w - p, y + h + off);
      default:
         return new Point2D.Double(x - off, y + h - p);
      }
   }
}
