package unnamed;

import gms.nativeBridge.NativeBridge;
import gms.notifications.NotificationsService;

/**
 * Hands a received push token on to a bridge callback, chosen by kind.
 */
public final class CallbackAdapter implements NotificationsService.OnReceiveTokenListener<String> {
    private final NativeBridge.NativeFunctionCallback callback;
    private final int kind;

    public CallbackAdapter(NativeBridge.NativeFunctionCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onComplete(String token) {
        switch (kind) {
            case 1:
                // notifications_remote: answers {"token": ...} or an error for an empty token.
                NotificationsService.sendTokenResult(callback, token);
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
