package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * An action posted to the main thread, by kind: 20 runs a handler.
 */
public final class DispatchAction implements Runnable {
    public final Object handler;
    public final int kind;

    public DispatchAction(Object handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 20:
                ((Function0<?>) handler).invoke();
                break;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
