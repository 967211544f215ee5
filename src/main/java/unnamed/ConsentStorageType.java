package unnamed;

/**
 * The kinds of storage a consent decision covers, as passed to Firebase Analytics with a
 * ConsentStatus for each.
 */
public enum ConsentStorageType {
    AD_STORAGE,
    ANALYTICS_STORAGE,
    AD_USER_DATA,
    AD_PERSONALIZATION
}
