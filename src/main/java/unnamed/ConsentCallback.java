package unnamed;

import com.usercentrics.sdk.UsercentricsServiceConsent;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Callbacks of the consent service, by kind: 11 ends a consent change (logs the consents it
 * gave); 12 hands a launched block's result to the given function.
 */
public class ConsentCallback implements Function1<Object, Unit> {
    public final int kind;
    public final ConsentServiceImpl service;
    public final Object target;

    public ConsentCallback(int kind, ConsentServiceImpl service, Object target) {
        this.kind = kind;
        this.service = service;
        this.target = target;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Unit invoke(Object result) {
        switch (kind) {
            case 11:
                service.container.logger().debug("Consents updated: " + (List<UsercentricsServiceConsent>) target, null);
                break;
            case 12:
                ((Function1<Object, Unit>) target).invoke(result);
                break;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
        return Unit.INSTANCE;
    }
}
