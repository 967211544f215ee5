package unnamed;

/**
 * What led to a saved consent change.
 */
public enum ConsentAction {
    ACCEPT_ALL_SERVICES,
    DENY_ALL_SERVICES,
    UPDATE_SERVICES
}
