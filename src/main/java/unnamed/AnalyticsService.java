package unnamed;

/**
 * Reports consent UI interactions. The CMP's analytics server can't be reached here, so each event
 * is logged.
 */
public final class AnalyticsService {
    public final Dispatcher dispatcher;
    public final Logger logger;

    public AnalyticsService(Dispatcher dispatcher, Logger logger) {
        this.dispatcher = dispatcher;
        this.logger = logger;
    }

    public void send(AnalyticsEvent event, String settingsId, String abTestingVariant) {
        String line = event + " settingsId=" + settingsId + (abTestingVariant != null ? " variant=" + abTestingVariant : "");
        logger.debug("[Analytics] " + line, null);
    }
}
