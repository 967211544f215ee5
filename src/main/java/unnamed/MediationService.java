package unnamed;

import com.usercentrics.sdk.UsercentricsServiceConsent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Consent mediation: works out which SDK each consent of a mediated service belongs to. The app
 * hands the consents to the SDKs itself (AnalyticsSender), so mediation only reports them.
 */
public final class MediationService {
    public final Logger logger;
    public final MediationConfig config;

    public MediationService(DependencyContainer container) {
        this.logger = container.logger();
        LoadedSettings settings = container.settingsService().settings;
        this.config = new MediationConfig(settings == null
                ? Collections.emptyMap() : settings.data.mediatedSdks);
    }

    // The consents of the mediated SDKs, e.g. ["Firebase: granted"].
    public List<String> mediate(List<UsercentricsServiceConsent> consents, TcfConsentData tcfData, ConsentVariant variant) {
        List<String> result = new ArrayList<>();
        for (UsercentricsServiceConsent consent : consents) {
            String sdk = config.servicesById.get(consent.a);
            if (sdk == null) {
                continue;
            }
            result.add(sdk + ": " + (consent.b ? "granted" : "denied"));
        }
        logger.debug("[Mediation] " + variant + (tcfData != null ? " TC string " + tcfData.tcString : "")
                + " " + result, null);
        return result;
    }
}
