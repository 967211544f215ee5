package unnamed;

import java.util.List;

/**
 * A stored session as the consent service restores it: the settings it was saved under, and its
 * services with their consents.
 */
public final class StoredSession {
    public final ConsentSettings settings;
    public final List<ServiceEntry> services;

    public StoredSession(ConsentSettings settings, List<ServiceEntry> services) {
        this.settings = settings;
        this.services = services;
    }
}
