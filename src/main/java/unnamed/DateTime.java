/*
 * Reads the clock once at construction, so repeated timestampMillis calls agree.
 */
package unnamed;

/**
 * The current time.
 */
public final class DateTime {
    private final long millis = System.currentTimeMillis();

    public long timestampMillis() {
        return millis;
    }
}
