package unnamed;

/**
 * The interactions with the consent UI that are reported to the CMP's analytics.
 */
public enum AnalyticsEvent {
    CMP_SHOWN,
    ACCEPT_ALL_FIRST_LAYER,
    DENY_ALL_FIRST_LAYER
}
