package unnamed;

import java.util.Set;

/**
 * The same guard as ErrorLogger, under the name the Facebook login code calls it by: one set of
 * objects whose code has thrown, so callers skip them from then on.
 */
public final class CrashGuard {
    public static final Set<Object> crashingObjects = ErrorLogger.crashingObjects;

    private CrashGuard() {
    }

    public static void handleThrowable(Object o, Throwable e) {
        ErrorLogger.handleThrowable(o, e);
    }
}
