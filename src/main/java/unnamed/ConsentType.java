package unnamed;

/**
 * Whether a consent was given by the user's own choice.
 */
public enum ConsentType {
    EXPLICIT,
    IMPLICIT
}
