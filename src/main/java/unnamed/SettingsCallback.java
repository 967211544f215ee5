package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The answer to a SettingsRequest, by kind: 12 hands the result to the given function.
 */
public final class SettingsCallback implements Function1<Object, Unit> {
    public final int kind;
    public final ConsentServiceImpl service;
    public final Function1<Object, Unit> target;

    @SuppressWarnings("unchecked")
    public SettingsCallback(int kind, ConsentServiceImpl service, Function1<?, Unit> target) {
        this.kind = kind;
        this.service = service;
        this.target = (Function1<Object, Unit>) target;
    }

    @Override
    public Unit invoke(Object result) {
        switch (kind) {
            case 12:
                target.invoke(result);
                break;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
        return Unit.INSTANCE;
    }
}
