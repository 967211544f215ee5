package unnamed;

import com.usercentrics.sdk.v2.settings.data.UsercentricsService;
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings;

import java.util.List;

/**
 * Settings as the server sent them: the settings data and their services.
 */
public final class LoadedSettings {
    public final UsercentricsSettings data;
    public final List<UsercentricsService> services;

    public LoadedSettings(UsercentricsSettings data, List<UsercentricsService> services) {
        this.data = data;
        this.services = services;
    }
}
