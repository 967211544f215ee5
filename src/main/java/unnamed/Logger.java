/*
 * Sends SDK messages to logcat under one tag, but only at or below the configured level.
 */
package unnamed;

import android.util.Log;

/**
 * The consent SDK's log, filtered by the log level of the options.
 */
public final class Logger {
    private static final String TAG = "Usercentrics";
    private final UsercentricsLogLevel level;

    public Logger(UsercentricsLogLevel level) {
        // A null level is replaced with NONE, so the comparisons below never see null.
        this.level = level == null ? UsercentricsLogLevel.NONE : level;
    }

    public void error(String message, Throwable cause) {
        // The comparison uses enum order, so any level declared at or after ERROR logs errors.
        if (level.compareTo(UsercentricsLogLevel.ERROR) >= 0) {
            Log.e(TAG, message, cause);
        }
    }

    public void debug(String message, Throwable cause) {
        if (level.compareTo(UsercentricsLogLevel.DEBUG) >= 0) {
            Log.d(TAG, message, cause);
        }
    }
}
