package app.layout.solver;

import layout.hierarchic.LayoutGraph;

/**
 * Places the edge end points of a layered graph along the sides of its nodes.
 */
public interface SweepStrategy {
   /**
    * adjuster offers the splits and constraint changes a sweep may make.
    */
   void sweep(LayoutGraph lg, LayerList layers, CrossingMetrics metrics, Adjuster adjuster);
}
