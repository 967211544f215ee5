/*
 * A Kotlin failure handler whose type fits DispatchJob.onFailure, which runs it on the main
 * thread; kind 0 writes the throwable to the analytics service's logger.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Failure callbacks of the analytics service, by kind: 0 logs a failed event.
 */
public final class EventFailureCallback implements Function1<Throwable, Unit> {
    public final AnalyticsService service;
    public final int kind;

    public EventFailureCallback(AnalyticsService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Throwable failure) {
        switch (kind) {
            case 0:
                service.logger.error("Failed to send an analytics event", failure);
                break;
            default:
                // The constructor accepts any kind, so an unknown kind throws only when a failure
                // arrives.
                throw new IllegalStateException("Unknown kind " + kind);
        }
        return Unit.INSTANCE;
    }
}
