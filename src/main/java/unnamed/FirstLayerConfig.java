package unnamed;

/**
 * How the first layer is shown: by default it can't be dismissed without a choice.
 */
public final class FirstLayerConfig {
    public boolean cancelable = false;

    public FirstLayerConfig() {
    }
}
