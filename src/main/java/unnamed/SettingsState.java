package unnamed;

import java.util.Collections;

/**
 * The settings in force with the consents of their services; empty until loaded.
 */
public final class SettingsState {
    public volatile ConsentSettings settings = new ConsentSettings("", "", Collections.emptyList(), false, null);
}
