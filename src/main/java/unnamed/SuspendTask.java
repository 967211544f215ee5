/*
 * Holds a target, three arguments and a kind, and on call casts them to the types that kind needs
 * before delegating; arguments of the wrong type fail with ClassCastException only when the task
 * is called.
 */
package unnamed;

import com.usercentrics.sdk.UsercentricsServiceConsent;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * A task launched on a dispatcher, by kind: 0 sends an analytics event (service, event, settings
 * id, A/B variant); 2 mediates consents (consent service, consents, TCF data, legal framework).
 */
public final class SuspendTask implements Callable<Object> {
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object continuation;
    public final int kind;

    public SuspendTask(Object target, Object first, Object second, Object third, Object continuation, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object call() {
        switch (kind) {
            case 0:
                ((AnalyticsService) target).send((AnalyticsEvent) first, (String) second, (String) third);
                // Sending has no value of its own, so the Kotlin Unit singleton is returned as the
                // result.
                return Unit.INSTANCE;
            case 2:
                // Returns whatever the mediation service's mediate gives for the consents, TCF
                // data and variant.
                return ((ConsentServiceImpl) target).container.mediationService.getValue()
                        .mediate((List<UsercentricsServiceConsent>) first, (TcfConsentData) second, (ConsentVariant) third);
            default:
                // Only kinds 0 and 2 are handled; any other kind fails when called.
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
