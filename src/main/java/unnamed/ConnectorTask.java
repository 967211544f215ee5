package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Runs a piece of work on the connector's thread. Market makes a connector only while the Play
 * Store is installed and the work itself completes the request, so the connector and the sources
 * it is handed need no further use here.
 */
public final class ConnectorTask implements Runnable {
    private final Runnable work;

    public ConnectorTask(ServiceConnector connector, TaskCompletionSource<?> source,
            TaskCompletionSource<?> failure, Runnable work) {
        this.work = work;
    }

    @Override
    public void run() {
        work.run();
    }
}
