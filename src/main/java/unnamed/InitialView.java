package unnamed;

/**
 * The consent view to show first: none, or the first layer.
 */
public enum InitialView {
    NONE,
    FIRST_LAYER
}
