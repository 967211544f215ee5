package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies consent changes to the settings in force and stores the session.
 */
public final class ConsentStore {
    private final DependencyContainer container;

    public ConsentStore(DependencyContainer container) {
        this.container = container;
    }

    // The stored session; with none stored, the settings in force and no services.
    public StoredSession loadSession() {
        ConsentSettings current = container.settingsState.getValue().settings;
        StoredSettings stored = container.storage.getValue().getStoredSettings();
        if (stored.settingsId.isEmpty()) {
            return new StoredSession(current, new ArrayList<>());
        }
        ConsentSettings settings = new ConsentSettings(stored.settingsId, stored.version, current.getServices(),
                current.isTcfEnabled(), current.getCcpa());
        return new StoredSession(settings, stored.services);
    }

    // Each given service takes its new status, with an entry for it in its history; the others
    // stay as they are. A blank settings id stands for the active settings.
    public void saveConsents(String settingsId, List<ServiceEntry> services, ConsentAction action, ConsentType type) {
        long now = new DateTime().timestampMillis();
        Map<String, ServiceEntry> changed = new HashMap<>();
        for (ServiceEntry service : services) {
            List<ConsentHistoryItem> history = new ArrayList<>(service.getConsent().history);
            history.add(new ConsentHistoryItem(service.getConsent().status, type, now));
            changed.put(service.getTemplateId(), new ServiceEntry(service.getTemplateId(), service.getName(),
                    new ConsentState(history, service.getConsent().status), service.getDataProcessor(),
                    service.getVersion(), service.isEssential(), service.getCategorySlug()));
        }
        SettingsState state = container.settingsState.getValue();
        ConsentSettings current = state.settings;
        List<ServiceEntry> all = new ArrayList<>();
        for (ServiceEntry service : current.getServices()) {
            ServiceEntry updated = changed.get(service.getTemplateId());
            all.add(updated != null ? updated : service);
        }
        String id = settingsId.trim().isEmpty() ? container.settingsLoader.getValue().getActiveSettingsId() : settingsId;
        state.settings = new ConsentSettings(id, current.getVersion(), all, current.isTcfEnabled(), current.getCcpa());
        container.storage.getValue().saveSession(state.settings, all);
        container.logger().debug("Saved " + changed.size() + " consents (" + action + ", " + type + ")", null);
    }
}
