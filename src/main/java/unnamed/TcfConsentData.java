package unnamed;

/**
 * The TCF decision handed to consent mediation: its TC string.
 */
public final class TcfConsentData {
    public final String tcString;

    public TcfConsentData(String tcString) {
        this.tcString = tcString;
    }
}
