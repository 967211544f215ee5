package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The name AnalyticsSender answers a SettingsRequest under: a ConsentCallback, where 12 hands the
 * result to the given function.
 */
public final class SettingsCallback extends ConsentCallback {
    public SettingsCallback(int kind, ConsentServiceImpl service, Function1<?, Unit> target) {
        super(kind, service, target);
    }
}
