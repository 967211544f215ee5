package unnamed;

import java.util.UUID;

/** Random strings for requests. */
public final class StringFormatter {
    private StringFormatter() {
    }

    /** A fresh random nonce: a UUID string, never empty and without spaces. */
    public static String newNonce() {
        return UUID.randomUUID().toString();
    }
}
