package layout.hierarchic;

/**
 * Keys under which data providers of a LayoutGraph are registered.
 */
public class LayoutKeys {
    /**
     * Maps an edge to the PortConstraintInfo of its source end.
     */
    public static final Object SOURCE_PORT_CONSTRAINT_KEY = "layout.hierarchic.LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY";

    /**
     * Maps an edge to the PortConstraintInfo of its target end.
     */
    public static final Object TARGET_PORT_CONSTRAINT_KEY = "layout.hierarchic.LayoutKeys.TARGET_PORT_CONSTRAINT_KEY";
}
