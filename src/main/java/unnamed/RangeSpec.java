/*
 * Immutable holder for a level, an enabled flag and a count, stored without checks.
 */
package unnamed;

public final class RangeSpec {
    public final int level;
    public final boolean enabled;
    public final int count;

    public RangeSpec(int level, boolean enabled, int count) {
        this.level = level;
        this.enabled = enabled;
        this.count = count;
    }
}
