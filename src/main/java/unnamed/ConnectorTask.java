package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.ReviewException;

/**
 * Runs a piece of work on the connector's thread once it is connected. If it cannot connect, the
 * failure source gets the Play Store error; a request that has already completed is skipped.
 */
public final class ConnectorTask implements Runnable {
    private final ServiceConnector connector;
    private final TaskCompletionSource<?> source;
    private final TaskCompletionSource<?> failure;
    private final Runnable work;

    public ConnectorTask(ServiceConnector connector, TaskCompletionSource<?> source,
            TaskCompletionSource<?> failure, Runnable work) {
        this.connector = connector;
        this.source = source;
        this.failure = failure;
        this.work = work;
    }

    @Override
    public void run() {
        if (source.getTask().isComplete()) {
            return;
        }
        if (!connector.connect()) {
            int code = ReviewErrorCodes.PLAY_STORE_NOT_FOUND;
            failure.trySetException(new ReviewException(new Status(code, ReviewErrorCodes.describe(code))));
            return;
        }
        work.run();
    }
}
