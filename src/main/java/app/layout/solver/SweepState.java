package app.layout.solver;

/**
 * State that a CrossingSweeper keeps between its sweeps. This one keeps none.
 */
public class SweepState {
   /**
    * This hook method is called once at the start of every sweep, before anything else.
    */
   protected void reset() {
      // does nothing, override this method to clear state kept from an earlier sweep
   }
}
