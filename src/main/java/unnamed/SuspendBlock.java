package unnamed;

/**
 * The name ConsentServiceImpl launches a SettingsRequest under: 7 reads the TCF data.
 */
public final class SuspendBlock extends SettingsRequest {
    public SuspendBlock(ConsentServiceImpl service, Object continuation, int kind) {
        super(service, continuation, kind);
    }
}
