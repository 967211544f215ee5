package unnamed;

import java.util.Map;

/**
 * The SDKs whose consent the CMP hands on, by the template id of their service.
 */
public final class MediationConfig {
    public final Map<String, String> servicesById;

    public MediationConfig(Map<String, String> servicesById) {
        this.servicesById = servicesById;
    }
}
