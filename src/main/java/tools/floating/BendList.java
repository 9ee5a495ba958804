package tools.floating;

import java.util.Collection;

import graph.NodeList;

/**
 * A list of bends; its cells hold {@link BendHandle}s.
 */
public class BendList extends NodeList {
    public BendList() {
    }

    /** A list holding the elements of c, in its order. */
    public BendList(Collection<?> c) {
        addAll(c);
    }

    /** The first bend. */
    public BendHandle firstBend() {
        // The cast assumes only BendHandles were added, though the constructor accepts any
        // Collection.
        return (BendHandle) first();
    }
}
