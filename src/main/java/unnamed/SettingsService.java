package unnamed;

/**
 * The settings as loaded from the settings server; null until they are loaded.
 */
public final class SettingsService {
    public volatile LoadedSettings settings;
}
