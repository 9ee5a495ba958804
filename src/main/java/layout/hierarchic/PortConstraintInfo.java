package layout.hierarchic;

/**
 * The side of the node at which an edge end must attach. Side flags: 1 north, 2 south, 4 east,
 * 8 west, 0 any side. A strong constraint also keeps the end's current point; a weak one only
 * fixes the side.
 */
public class PortConstraintInfo {
    /**
     * Flags can be combined: side 5 answers true to both isAtNorth and isAtEast, and 15 to all
     * four.
     */
    private final byte side;
    private final boolean strong;

    private PortConstraintInfo(byte side, boolean strong) {
        this.side = side;
        this.strong = strong;
    }

    /**
     * Returns a weak constraint for the given side flags.
     */
    public static PortConstraintInfo create(byte side) {
        return new PortConstraintInfo(side, false);
    }

    /**
     * Returns a strong or weak constraint for the given side flags.
     */
    public static PortConstraintInfo create(byte side, boolean strong) {
        return new PortConstraintInfo(side, strong);
    }

    public byte getSide() {
        return side;
    }

    public boolean isStrong() {
        return strong;
    }

    public boolean isAnySide() {
        // Zero means any side, so all four isAt methods answer false for it.
        return side == 0;
    }

    public boolean isAtNorth() {
        return (side & 1) != 0;
    }

    public boolean isAtSouth() {
        return (side & 2) != 0;
    }

    public boolean isAtEast() {
        return (side & 4) != 0;
    }

    public boolean isAtWest() {
        return (side & 8) != 0;
    }
}
