package unnamed;

/**
 * How the first layer is shown. The app takes the defaults: a dialog that can't be dismissed
 * without a choice.
 */
public final class FirstLayerConfig {
}
