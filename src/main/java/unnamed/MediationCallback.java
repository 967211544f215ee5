/*
 * Logs the outcome of a mediation, using the kind fixed at construction.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The end of a consent mediation, by kind: 0 logs what was applied, 1 logs the failure.
 */
public final class MediationCallback implements Function1<Object, Unit> {
    public final ConsentServiceImpl service;
    public final int kind;

    public MediationCallback(ConsentServiceImpl service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object value) {
        switch (kind) {
            case 0:
                // The value is logged through its string form and can be of any type.
                service.container.logger().debug("[Mediation] done: " + value, null);
                break;
            case 1:
                // With kind 1 the value must be a Throwable; anything else fails with a
                // ClassCastException.
                service.container.logger().error("[Mediation] failed", (Throwable) value);
                break;
            default:
                // An unknown kind is accepted by the constructor and only throws when invoke is
                // called.
                throw new IllegalStateException("Unknown kind " + kind);
        }
        return Unit.INSTANCE;
    }
}
