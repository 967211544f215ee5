package unnamed;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Tells that a GPP section changed. Nothing in the app listens for it, so it is logged.
 */
public final class GppSectionChange implements Function0<Unit> {
    public final String sectionName;

    public GppSectionChange(String sectionName) {
        this.sectionName = sectionName;
    }

    @Override
    public Unit invoke() {
        Log.d("Usercentrics", "GPP section changed: " + sectionName);
        return Unit.INSTANCE;
    }
}
