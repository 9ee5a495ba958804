package app.layout.solver;

import graph.Node;
import graph.NodeList;

/**
 * One layer of a LayerList: a type and the layer's nodes, left to right.
 */
public class Layer {
   private final byte type;
   private final NodeList nodes = new NodeList();

   /**
    * Package-private: layers are made only through LayerList.insertLayer.
    */
   Layer(byte type) {
      this.type = type;
   }

   /**
    * The live list of the layer's nodes, left to right; its cells hold the nodes.
    */
   public NodeList getNodes() {
      // Not a copy: adding or removing here changes the layer itself.
      return this.nodes;
   }

   public byte getType() {
      return this.type;
   }

   /**
    * Appends the node as the layer's last node.
    */
   public void add(Node v) {
      this.nodes.add(v);
   }
}
