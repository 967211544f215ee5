/*
 * Keeps the consent service of the current initialization and its outcome in static fields guarded
 * by the class lock. begin records a new service and clears the outcome; finish records success or
 * the error and answers every callback that isReady queued in the meantime; getInstance hands out
 * the service only after success. Callbacks are posted to the main looper, so they run after the
 * lock is released.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.usercentrics.sdk.UsercentricsReadyStatus;
import com.usercentrics.sdk.errors.NotReadyException;
import com.usercentrics.sdk.errors.UsercentricsError;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The consent service of the last initialization, and the wait for it: isReady answers on the main
 * thread once the service is initialized, or with the error that ended its initialization.
 */
public final class UsercentricsFacade {
    /**
     * These are parallel lists: index i in each holds the two callbacks of one isReady call, so
     * they are added together and cleared together.
     */
    private static final List<Function1<UsercentricsReadyStatus, Unit>> waitingForReady = new ArrayList<>();
    private static final List<Function1<UsercentricsError, Unit>> waitingForError = new ArrayList<>();
    private static ConsentServiceImpl instance;
    private static boolean initialized;
    private static UsercentricsError error;

    private UsercentricsFacade() {
    }

    public static synchronized ConsentServiceBase getInstance() throws NotReadyException {
        if (instance == null || !initialized) {
            throw new NotReadyException();
        }
        return instance;
    }

    public static synchronized void isReady(Function1<UsercentricsReadyStatus, Unit> onSuccess,
                                            Function1<UsercentricsError, Unit> onFailure) {
        if (instance == null) {
            UsercentricsError notStarted = new UsercentricsError("Usercentrics was not initialized", null);
            // This answer is posted too, so in every branch the caller gets its answer
            // asynchronously on the main thread.
            post(() -> onFailure.invoke(notStarted));
        } else if (!initialized && error == null) {
            // Still initializing.
            waitingForReady.add(onSuccess);
            waitingForError.add(onFailure);
        } else {
            answer(instance, error, onSuccess, onFailure);
        }
    }

    static synchronized boolean hasInstance() {
        return instance != null;
    }

    // A new initialization has started with this service.
    static synchronized void begin(ConsentServiceImpl service) {
        instance = service;
        initialized = false;
        // Callbacks still queued from an earlier initialization stay queued and are answered when
        // this new one finishes.
        error = null;
    }

    // The initialization of this service ended, with the failure or null.
    static synchronized void finish(ConsentServiceImpl service, Throwable failure) {
        // A finish from a service that a later begin has replaced is ignored, so a stale
        // initialization cannot set the outcome.
        if (service != instance) {
            return;
        }
        initialized = failure == null;
        error = failure == null ? null : new UsercentricsError(String.valueOf(failure.getMessage()), failure);
        if (failure != null) {
            service.container.logger().error("Initialization failed: " + failure.getMessage(), failure);
        }
        for (int i = 0; i < waitingForReady.size(); i++) {
            answer(service, error, waitingForReady.get(i), waitingForError.get(i));
        }
        waitingForReady.clear();
        waitingForError.clear();
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private static void answer(ConsentServiceImpl service, UsercentricsError failure,
                               Function1<UsercentricsReadyStatus, Unit> onSuccess,
                               Function1<UsercentricsError, Unit> onFailure) {
        if (failure != null) {
            post(() -> onFailure.invoke(failure));
        } else {
            // getReadyStatus is called inside the posted action on the main thread, not when the
            // answer is scheduled.
            post(() -> onSuccess.invoke(service.getReadyStatus()));
        }
    }
}
