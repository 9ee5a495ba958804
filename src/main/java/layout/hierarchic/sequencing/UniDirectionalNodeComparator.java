package layout.hierarchic.sequencing;

import graph.Edge;

import java.util.Comparator;

/**
 * Compares edges by the position of their far end, ascending; equal positions compare equal.
 * Modes 0 and 3 compare the targets (for out-edge lists), modes 1 and 4 the sources (for in-edge
 * lists). The positions array is read live, so later changes to it are seen.
 */
public class UniDirectionalNodeComparator implements Comparator {
    private final int[] positions;
    private final byte mode;

    public UniDirectionalNodeComparator(int[] positions, byte mode) {
        this.positions = positions;
        this.mode = mode;
    }

    public int compare(Object o1, Object o2) {
        Edge e1 = (Edge) o1;
        Edge e2 = (Edge) o2;

        // Every mode other than 0 and 3 compares sources, not only 1 and 4.
        if (mode == 0 || mode == 3) {
            // Positions are indexed by node index, so the array must cover every node index an
            // edge can reach.
            return Integer.compare(positions[e1.target().index()], positions[e2.target().index()]);
        }

        return Integer.compare(positions[e1.source().index()], positions[e2.source().index()]);
    }
}
