package unnamed;

import java.util.HashMap;
import java.util.Locale;

/** Texts and names of the in-app review error codes, keyed by code. */
public final class ReviewErrorCodes {
    public static final int PLAY_STORE_NOT_FOUND = -1;

    public static final HashMap<Integer, String> messages = new HashMap<>();
    public static final HashMap<Integer, String> names = new HashMap<>();

    static {
        messages.put(PLAY_STORE_NOT_FOUND, "The Play Store app is either not installed or not the official version.");
        names.put(PLAY_STORE_NOT_FOUND, "PLAY_STORE_NOT_FOUND");
    }

    private ReviewErrorCodes() {
    }

    /** The error text for a code, in the form "Review Error(code): message (reference link)". */
    public static String describe(int code) {
        return String.format(Locale.getDefault(), "Review Error(%d): %s", code,
                !messages.containsKey(code) ? ""
                : messages.get(code)
                + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                + names.get(code) + ")");
    }
}
