package unnamed;

import java.util.HashMap;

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
}
