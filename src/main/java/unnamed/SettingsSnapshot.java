/*
 * Holds one consistent view of the consent data for a reader: the constructor takes the five
 * values and keeps them in final fields, so each reference stays fixed for the snapshot's life.
 */
package unnamed;

import com.usercentrics.sdk.UsercentricsLocation;
import com.usercentrics.sdk.v2.settings.data.UsercentricsService;
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings;

import java.util.List;

/**
 * The CMP data at one moment: settings, services, texts, legal framework and location.
 */
public final class SettingsSnapshot {
    public final UsercentricsSettings settings;
    public final List<UsercentricsService> services;
    public final Translations translations;
    public final ConsentVariant variant;
    public final UsercentricsLocation location;

    public SettingsSnapshot(UsercentricsSettings settings, List<UsercentricsService> services,
                            Translations translations, ConsentVariant variant, UsercentricsLocation location) {
        this.settings = settings;
        // The list is stored as passed, not copied, so later changes made through the caller's
        // list show here too.
        this.services = services;
        this.translations = translations;
        this.variant = variant;
        this.location = location;
    }
}
