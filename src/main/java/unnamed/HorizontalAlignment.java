package unnamed;

/**
 * Horizontal alignment definition
 */
public interface HorizontalAlignment {
    /**
     * Align to left
     */
    int LEFT = 0;
    /**
     * Align to center
     */
    int CENTER = 1;
    /**
     * Align to right
     */
    int RIGHT = 2;
}
