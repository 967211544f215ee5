package unnamed;

/**
 * Scope of services.
 */
public enum ServiceScope
{
    /**
     * Declaration order sets the ordinals, so reordering changes ordinal() and compareTo.
     */
    GLOBAL,

    SERVICE
}
