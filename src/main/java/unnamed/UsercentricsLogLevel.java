package unnamed;

/**
 * How much the consent SDK logs; each level includes the ones before it.
 */
public enum UsercentricsLogLevel {
    NONE,
    ERROR,
    WARNING,
    DEBUG
}
