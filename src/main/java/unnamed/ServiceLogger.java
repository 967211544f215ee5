package unnamed;

import android.util.Log;

import java.util.Locale;

/** Logs under the "PlayCore" tag, each line prefixed with the tag of the part that logs. */
public final class ServiceLogger {
    private static final String LOG_TAG = "PlayCore";
    public final String tag;

    public ServiceLogger(String tag) {
        this.tag = tag;
    }

    public void log(String format, Object[] args) {
        if (Log.isLoggable(LOG_TAG, Log.INFO)) {
            Log.i(LOG_TAG, format(tag, format, args));
        }
    }

    /** "tag : message", the message formatted with args when there are any. */
    public static String format(String tag, String format, Object[] args) {
        String message = args.length == 0 ? format : String.format(Locale.US, format, args);
        return tag + " : " + message;
    }
}
