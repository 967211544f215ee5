/*
 * An immutable record that ConsentStore.saveConsents appends to a service's history, holding the
 * status given, how it was given and when.
 */
package unnamed;

/**
 * One saved change of a service's consent.
 */
public final class ConsentHistoryItem {
    public final boolean status;
    public final ConsentType type;
    public final long timestampInMillis;

    public ConsentHistoryItem(boolean status, ConsentType type, long timestampInMillis) {
        this.status = status;
        this.type = type;
        this.timestampInMillis = timestampInMillis;
    }
}
