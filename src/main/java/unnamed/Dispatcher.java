package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the consent SDK's blocks one after another on its worker thread, and actions on the main
 * thread. Blocks keep their order, so a block sees the work of the blocks launched before it.
 */
public final class Dispatcher {
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "usercentrics-worker");
                thread.setDaemon(true);
                return thread;
            });

    public Dispatcher() {
        // One thread keeps the order; it ends when idle.
        worker.allowCoreThreadTimeOut(true);
    }

    public DispatchJob launch(Callable<?> block) {
        CompletableFuture<Object> result = new CompletableFuture<>();
        worker.execute(() -> {
            try {
                result.complete(block.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return new DispatchJob(result, this::post);
    }

    // The same as launch, under the name the Java callers use.
    public DispatchJob dispatch(Callable<?> block) {
        return launch(block);
    }

    public void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
