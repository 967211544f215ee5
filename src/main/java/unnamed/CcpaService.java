package unnamed;

import com.usercentrics.sdk.v2.settings.data.CCPASettings;

/**
 * The CCPA side of the CMP: where its data goes, and whether the settings mark the sale of data
 * as an LSPA covered transaction.
 */
public final class CcpaService {
    public final Storage storage;
    public final CcpaStorage ccpaStorage;
    private final DependencyContainer container;

    public CcpaService(DependencyContainer container) {
        this.container = container;
        this.storage = container.storage.getValue();
        this.ccpaStorage = new CcpaStorage(container.context);
    }

    public boolean getLspact() {
        CCPASettings ccpa = container.settingsState.getValue().settings.getCcpa();
        return ccpa != null && ccpa.lspact;
    }
}
