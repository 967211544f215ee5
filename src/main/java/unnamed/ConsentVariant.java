package unnamed;

/**
 * The legal framework of the active settings.
 */
public enum ConsentVariant {
    DEFAULT,
    CCPA,
    TCF
}
