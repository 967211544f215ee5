package unnamed;

/**
 * The texts of the consent UI in the settings' language; null until the settings are loaded.
 */
public final class TranslationService {
    public volatile Translations translations;
}
