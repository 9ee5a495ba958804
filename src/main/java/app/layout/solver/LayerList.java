package app.layout.solver;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of a layered graph, top to bottom.
 */
public class LayerList {
   private final List layers = new ArrayList();

   public int size() {
      return this.layers.size();
   }

   public Layer getLayer(int i) {
      return (Layer)this.layers.get(i);
   }

   /**
    * Inserts a new empty layer of the given type so that it has the given index afterwards; the
    * layers from there on move down by one. An index of size() appends.
    */
   public Layer insertLayer(byte type, int index) {
      Layer l = new Layer(type);
      // Throws IndexOutOfBoundsException outside 0..size(). Layer indices stored elsewhere go
      // stale for the layers that move.
      this.layers.add(index, l);
      return l;
   }
}
