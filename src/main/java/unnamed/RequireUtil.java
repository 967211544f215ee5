package unnamed;

/** The failure of a Kotlin require(...) check. */
public final class RequireUtil {
    private RequireUtil() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
