package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A block launched on the dispatcher. Its success and failure callbacks run on the main thread,
 * also when they are added after the block ended.
 */
public final class DispatchJob {
    private final CompletableFuture<Object> result;
    private final Executor mainThread;

    DispatchJob(CompletableFuture<Object> result, Executor mainThread) {
        this.result = result;
        this.mainThread = mainThread;
    }

    public DispatchJob onSuccess(Function1<Object, Unit> callback) {
        result.thenAccept(value -> mainThread.execute(() -> callback.invoke(value)));
        return this;
    }

    public DispatchJob onFailure(Function1<? super Throwable, Unit> callback) {
        result.exceptionally(error -> {
            mainThread.execute(() -> callback.invoke(error));
            return null;
        });
        return this;
    }
}
