package unnamed;

import com.usercentrics.sdk.errors.NotReadyException;

/**
 * The legal framework of the loaded settings (null until loaded), and the view to show first.
 */
public final class VariantManager {
    public volatile ConsentVariant variant;
    private final DependencyContainer container;

    public VariantManager(DependencyContainer container) {
        this.container = container;
    }

    // The first layer is shown where the banner is needed, until consents of the settings in
    // force (id and version) are stored.
    public InitialView getInitialView() throws NotReadyException {
        if (variant == null) {
            throw new NotReadyException();
        }
        if (container.settingsLoader.getValue().getHideBannerAtLocation()) {
            return InitialView.NONE;
        }
        ConsentSettings current = container.settingsState.getValue().settings;
        StoredSettings stored = container.storage.getValue().getStoredSettings();
        boolean decided = !stored.services.isEmpty() && stored.settingsId.equals(current.getSettingsId())
                && stored.version.equals(current.getVersion());
        return decided ? InitialView.NONE : InitialView.FIRST_LAYER;
    }
}
