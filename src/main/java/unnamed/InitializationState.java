package unnamed;

/**
 * Whether the running initialization replaces an earlier one.
 */
public final class InitializationState {
    public volatile boolean isReInitialization;
}
