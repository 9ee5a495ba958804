package app.layout.solver;

import layout.hierarchic.PortConstraintInfo;

/**
 * The port constraints at the two ends of an edge, and whether a split of the edge runs its two
 * segments out of the dummy (reversed) instead of into it. Never changed; Adjuster.setPortConstraint
 * makes a new one.
 */
public class PortInfo {
   /**
    * All fields are final, so one instance can be shared, as CrossingMetrics does with its
    * default.
    */
   private final PortConstraintInfo source;
   private final PortConstraintInfo target;
   private final boolean reversed;

   /**
    * Either constraint may be null for none.
    */
   public PortInfo(PortConstraintInfo source, PortConstraintInfo target, boolean reversed) {
      this.source = source;
      this.target = target;
      this.reversed = reversed;
   }

   public PortConstraintInfo getSourceConstraint() {
      return this.source;
   }

   public PortConstraintInfo getTargetConstraint() {
      return this.target;
   }

   /**
    * Segments made by Adjuster always carry false here.
    */
   public boolean isReversed() {
      return this.reversed;
   }
}
