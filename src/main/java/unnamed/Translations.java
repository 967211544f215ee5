/*
 * Reads four first-layer texts from a key-to-text map once, at construction, substituting a fixed
 * default for each one.
 */
package unnamed;

import java.util.Map;

/**
 * The first layer's texts.
 */
public final class Translations {
    public final String title;
    public final String description;
    public final String acceptAll;
    public final String denyAll;

    public Translations(Map<String, String> texts) {
        title = text(texts, "title", "Privacy Settings");
        description = text(texts, "description", "");
        acceptAll = text(texts, "acceptAll", "Accept All");
        denyAll = text(texts, "denyAll", "Deny All");
    }

    private static String text(Map<String, String> texts, String key, String fallback) {
        String value = texts.get(key);
        // Missing and empty texts both fall back, so a title of "" becomes "Privacy Settings".
        return value == null || value.isEmpty() ? fallback : value;
    }
}
