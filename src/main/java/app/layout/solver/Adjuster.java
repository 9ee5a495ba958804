package app.layout.solver;

import graph.Edge;
import graph.Node;
import layout.hierarchic.LayoutGraph;
import layout.hierarchic.PortConstraintInfo;

/**
 * Changes a LayoutGraph and its CrossingMetrics for a sweep: splits edges at dummy nodes and sets
 * port constraints.
 */
public class Adjuster {
   private final LayoutGraph lg;
   private final CrossingMetrics metrics;

   public Adjuster(LayoutGraph lg, CrossingMetrics metrics) {
      this.lg = lg;
      this.metrics = metrics;
   }

   /**
    * Adds a segment of orig from source to target that runs like orig: its source end stands for
    * orig's source end and its target end for orig's target end. The flagged ends sit on real
    * nodes and take over orig's constraint and end point there; the other end is the dummy, and
    * the first segment at a dummy hides orig.
    */
   public Edge createSegment(Node source, Node target, Edge orig, boolean atSource, boolean atTarget) {
      return this.split(source, target, orig, atSource, atTarget, false);
   }

   /**
    * As createSegment, but the segment runs against orig: its source end stands for orig's target
    * end and its target end for orig's source end.
    */
   public Edge createReversedSegment(Node source, Node target, Edge orig, boolean atSource, boolean atTarget) {
      return this.split(source, target, orig, atSource, atTarget, true);
   }

   private Edge split(Node source, Node target, Edge orig, boolean atSource, boolean atTarget, boolean reversed) {
      // A flagged source end means the source is the real node and the target is the dummy;
      // otherwise the source is the dummy.
      Node dummy = atSource?target:source;
      // a dummy without edges meets the split's first segment: orig is hidden once, here
      if(dummy.degree() == 0) {
         // The second segment meets a dummy that already has degree 1, so orig is not hidden
         // twice.
         this.lg.hideEdge(orig);
      }

      // The new edge gets the last index. Hiding orig moves every later edge down one index, so
      // arrays indexed by Edge.index() must be rebuilt.
      Edge e = this.lg.addEdge(source, target);
      // The data stays reachable after orig is hidden, because metrics is keyed by the Edge
      // object, not by its index.
      PortInfo oi = this.metrics.getEdgeData(orig);
      PortConstraintInfo sc = null;
      PortConstraintInfo tc = null;
      if(atSource) {
         sc = reversed?oi.getTargetConstraint():oi.getSourceConstraint();
         this.lg.setSourcePoint(e, reversed?this.lg.getTargetPoint(orig):this.lg.getSourcePoint(orig));
      }

      if(atTarget) {
         tc = reversed?oi.getSourceConstraint():oi.getTargetConstraint();
         this.lg.setTargetPoint(e, reversed?this.lg.getSourcePoint(orig):this.lg.getTargetPoint(orig));
      }

      // A segment is never marked reversed, and an unflagged end gets no constraint.
      this.metrics.setEdgeData(e, new PortInfo(sc, tc, false));
      return e;
   }

   /**
    * Sets the constraint at the source end of e (atSource) or at its target end, keeping the
    * other one, and returns e's new data, which metrics gives from now on.
    */
   public PortInfo setPortConstraint(Edge e, boolean atSource, PortConstraintInfo pc) {
      PortInfo old = this.metrics.getEdgeData(e);
      // The reversed flag and the untouched end carry over unchanged.
      PortInfo pi = atSource?new PortInfo(pc, old.getTargetConstraint(), old.isReversed()):new PortInfo(old.getSourceConstraint(), pc, old.isReversed());
      this.metrics.setEdgeData(e, pi);
      return pi;
   }
}
