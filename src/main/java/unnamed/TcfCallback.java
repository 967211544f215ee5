package unnamed;

import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.services.tcf.interfaces.TCFData;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Takes the TCF data after a consent change: mediates the consents with it, then runs the done
 * callback (if any).
 */
public final class TcfCallback implements Function1<TCFData, Unit> {
    public final ConsentServiceImpl service;
    public final List<UsercentricsServiceConsent> consents;
    public final ConsentCallback done;

    public TcfCallback(ConsentServiceImpl service, List<UsercentricsServiceConsent> consents, ConsentCallback done) {
        this.service = service;
        this.consents = consents;
        this.done = done;
    }

    @Override
    public Unit invoke(TCFData tcfData) {
        service.mediateConsents(new ArrayList<>(consents), tcfData == null ? null : new TcfConsentData(tcfData.a));
        if (done != null) {
            done.invoke(tcfData);
        }
        return Unit.INSTANCE;
    }
}
