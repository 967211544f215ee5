package unnamed;

import java.util.concurrent.TimeUnit;

/** Small helpers for the Http* classes. */
public final class HttpUtil {
    private HttpUtil() {
    }

    /** A duration in milliseconds, as HttpURLConnection takes its timeouts. */
    public static int durationMillis(long duration, TimeUnit unit) {
        return (int) unit.toMillis(duration);
    }
}
