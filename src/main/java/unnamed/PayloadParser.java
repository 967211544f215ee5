package unnamed;

import android.os.Bundle;

/**
 * Reads the notification part of a push message's data bundle: its keys carry the "gcm.n."
 * prefix, or the older "gcm.notification." one, and "gcm.n.e" = "1" marks a notification payload.
 */
public final class PayloadParser {
    private static final String PREFIX = "gcm.n.";
    private static final String OLD_PREFIX = "gcm.notification.";
    private final Bundle data;

    public PayloadParser(Bundle data) {
        this.data = data;
    }

    public static boolean hasNotification(Bundle data) {
        return "1".equals(data.getString(PREFIX + "e"))
                || "1".equals(data.getString(OLD_PREFIX + "e"));
    }

    /** The value of the notification key (e.g. "title"), under either prefix, or null. */
    public String getString(String key) {
        String value = data.getString(PREFIX + key);
        return value != null ? value : data.getString(OLD_PREFIX + key);
    }
}
