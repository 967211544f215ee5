package unnamed;

import android.app.NotificationChannel;

/**
 * Reads notification channels (API 26+) through one place.
 */
public final class ChannelAdapter {
    private ChannelAdapter() {
    }

    public static NotificationChannel asChannel(NotificationChannel channel) {
        return channel;
    }
}
