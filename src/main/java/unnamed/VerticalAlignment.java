package unnamed;

/**
 * Vertical alignment definition
 */
public interface VerticalAlignment {
    /**
     * Align to top
     */
    int TOP = 0;
    /**
     * Align to center
     */
    int CENTER = 1;
    /**
     * Align to bottom
     */
    int BOTTOM = 2;
}
