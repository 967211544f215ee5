package unnamed;

/**
 * How a saved consent was given: the app saves only the user's own choices.
 */
public enum ConsentType {
    EXPLICIT
}
