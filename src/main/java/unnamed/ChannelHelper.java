package unnamed;

/**
 * Called before the first use of the channel API (API 26+) when an alarm notification is built.
 * The receiver creates its channel itself, so nothing needs preparing beforehand.
 */
public final class ChannelHelper {
    private ChannelHelper() {
    }

    public static void prepareChannel() {
    }
}
