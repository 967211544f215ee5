package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A block launched on the dispatcher. Its success and failure callbacks run on the main thread,
 * also when they are added after the block ended.
 */
public final class DispatchJob {
    private final List<Function1<Object, Unit>> successCallbacks = new ArrayList<>();
    private final List<Function1<? super Throwable, Unit>> failureCallbacks = new ArrayList<>();
    private boolean done;
    private Object value;
    private Throwable failure;

    public synchronized DispatchJob onSuccess(Function1<Object, Unit> callback) {
        if (!done) {
            successCallbacks.add(callback);
        } else if (failure == null) {
            Object result = value;
            post(() -> callback.invoke(result));
        }
        return this;
    }

    public synchronized DispatchJob onFailure(Function1<? super Throwable, Unit> callback) {
        if (!done) {
            failureCallbacks.add(callback);
        } else if (failure != null) {
            Throwable error = failure;
            post(() -> callback.invoke(error));
        }
        return this;
    }

    synchronized void complete(Object result, Throwable error) {
        done = true;
        value = result;
        failure = error;
        if (error == null) {
            for (Function1<Object, Unit> callback : successCallbacks) {
                post(() -> callback.invoke(result));
            }
        } else {
            for (Function1<? super Throwable, Unit> callback : failureCallbacks) {
                post(() -> callback.invoke(error));
            }
        }
        successCallbacks.clear();
        failureCallbacks.clear();
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
