package app.layout.solver;

/**
 * Per-side margin factors of a node, overriding the sweep's damping: with factor s the margin
 * before the first channel is s gaps wide. Double.POSITIVE_INFINITY centres the channels.
 */
public class SpacingHint {
   private final double[] spacing;

   /**
    * Factors of the sides 0 north, 1 east, 2 south and 3 west.
    */
   public SpacingHint(double north, double east, double south, double west) {
      // The order matches the side numbers, so getSpacing(side) indexes directly.
      this.spacing = new double[]{north, east, south, west};
   }

   public double getSpacing(int side) {
      // A side outside 0..3 throws ArrayIndexOutOfBoundsException.
      return this.spacing[side];
   }
}
