package unnamed;

import java.util.concurrent.Callable;

/**
 * A request for the consent service's data, run on its dispatcher, by kind: 7 reads the TCF data.
 */
public class SettingsRequest implements Callable<Object> {
    public final ConsentServiceImpl service;
    public final Object continuation;
    public final int kind;

    public SettingsRequest(ConsentServiceImpl service, Object continuation, int kind) {
        this.service = service;
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 7:
                return service.getCmpApi().getTCFData();
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
