package app.layout.solver;

import layout.hierarchic.LayoutGraph;

/**
 * Merges the layers of one layering into another.
 */
public interface Alignable {
   /**
    * Returns nothing, so results show only in lg, metrics or the lists.
    */
   void applyAlignment(LayoutGraph lg, CrossingMetrics metrics, LayerList allowedLayers, LayerList fixedLayers);
}
