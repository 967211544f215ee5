package unnamed;

/**
 * Sets the CCPA opt-out in the GPP data.
 */
public final class GppOptOut {
    private final GppService gppService;

    public GppOptOut(GppService gppService) {
        this.gppService = gppService;
    }

    public void setOptOut(boolean optOut) {
        gppService.setOptOut(optOut);
    }
}
