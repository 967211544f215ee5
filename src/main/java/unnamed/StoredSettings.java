package unnamed;

import java.util.List;

/**
 * The session that was stored last: its settings id ("" when none), version and services.
 */
public final class StoredSettings {
    public final String settingsId;
    public final String version;
    public final List<ServiceEntry> services;

    public StoredSettings(String settingsId, String version, List<ServiceEntry> services) {
        this.settingsId = settingsId;
        this.version = version;
        this.services = services;
    }
}
