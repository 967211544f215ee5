package unnamed;

import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Guards optional work: an object (often a class) whose work once threw is kept in
 * crashingObjects, and callers skip that work from then on instead of failing again.
 */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static final Set<Object> crashingObjects =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private ErrorLogger() {
    }

    public static void handleThrowable(Object o, Throwable e) {
        crashingObjects.add(o);
        Log.e(TAG, "disabled after a failure: " + o, e);
    }
}
