package unnamed;

import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the objects whose code has thrown, so callers skip them from then on, and logs the
 * throwable instead of letting it reach the caller.
 */
public final class CrashGuard {
    private static final String TAG = "CrashGuard";

    public static final Set<Object> crashingObjects = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private CrashGuard() {
    }

    public static void handleThrowable(Object o, Throwable e) {
        crashingObjects.add(o);
        Log.e(TAG, "disabled after a crash in " + o, e);
    }
}
