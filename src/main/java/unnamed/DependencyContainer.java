/*
 * Wires together the parts of one consent SDK instance. The logger, dispatcher, JSON format and
 * settings service are built along with the container; every other part is a Kotlin lazy whose
 * initializer runs on the first getValue. Many initializers receive the container itself, so a
 * part reaches its siblings through it. The constructor only creates the lazies and calls none of
 * them, so every field is assigned before any initializer can read one.
 */
package unnamed;

import android.content.Context;

import com.usercentrics.sdk.UsercentricsOptions;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The parts of one consent SDK instance, each made on first use and shared afterwards.
 */
public final class DependencyContainer {
    public final Context context;

    private final Logger logger;
    private final Dispatcher dispatcher = new Dispatcher();
    private final JsonFormat json = new JsonFormat();
    private final SettingsService settingsService = new SettingsService();

    public final Lazy<LocationService> locationService;
    public final Lazy<SettingsLoader> settingsLoader;
    public final Lazy<TranslationService> translationService;
    public final Lazy<VariantManager> variantManager;
    public final Lazy<SettingsState> settingsState;
    public final Lazy<InitializationState> initializationState;
    public final Lazy<Storage> storage;
    public final Lazy<TcfService> tcfService;
    public final Lazy<GppService> gppService;
    public final Lazy<GppOptOut> gppOptOut;
    public final Lazy<CcpaService> ccpaService;
    public final Lazy<MediationService> mediationService;
    public final Lazy<AnalyticsService> analyticsService;
    private final Lazy<ConsentStore> consentStore;

    public DependencyContainer(Context context, UsercentricsOptions options) {
        this.context = context;
        this.logger = new Logger(options.e);
        locationService = LazyKt.lazy(() -> new LocationService(context));
        settingsLoader = LazyKt.lazy(() -> new SettingsLoader(this));
        translationService = LazyKt.lazy(TranslationService::new);
        variantManager = LazyKt.lazy(() -> new VariantManager(this));
        settingsState = LazyKt.lazy(SettingsState::new);
        initializationState = LazyKt.lazy(InitializationState::new);
        storage = LazyKt.lazy(() -> new Storage(context));
        tcfService = LazyKt.lazy(() -> new TcfService(this));
        gppService = LazyKt.lazy(() -> new GppService(this));
        // Built from the GPP service, so the first use of gppOptOut also creates gppService if it
        // does not exist yet.
        gppOptOut = LazyKt.lazy(() -> new GppOptOut(gppService.getValue()));
        ccpaService = LazyKt.lazy(() -> new CcpaService(this));
        mediationService = LazyKt.lazy(() -> new MediationService(this));
        // The analytics service shares this container's single dispatcher and logger instead of
        // getting its own.
        analyticsService = LazyKt.lazy(() -> new AnalyticsService(dispatcher, logger));
        consentStore = LazyKt.lazy(() -> new ConsentStore(this));
    }

    public Logger logger() {
        return logger;
    }

    public Dispatcher dispatcher() {
        return dispatcher;
    }

    public JsonFormat json() {
        return json;
    }

    public SettingsService settingsService() {
        return settingsService;
    }

    /**
     * Unlike the public lazy fields, the store is reached only through this method, which creates
     * it on the first call.
     */
    public ConsentStore consentStore() {
        return consentStore.getValue();
    }
}
