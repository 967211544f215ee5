package unnamed;

import gms.nativeBridge.NativeBridge;
import gms.notifications.NotificationsService;
import gms.secureStorage.SecureStorage;
import gms.ui.UINative;

import org.json.JSONObject;

/**
 * A bridge function chosen by kind; each kind calls the public static method that does the job of
 * the name it is registered under.
 */
public final class FunctionDispatcher implements NativeBridge.NativeFunction {
    private final int kind;

    public FunctionDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public JSONObject call(JSONObject args) {
        switch (kind) {
            case 19:
                return NotificationsService.openNotificationSettings(args);
            case 20:
                return NotificationsService.cancelNotificationTags(args);
            case 21:
                return NotificationsService.getNotificationsEnabled(args);
            case 27:
                return SecureStorage.getStorageValueFromJson(args);
            case 28:
                return SecureStorage.setStorageValueFromJson(args);
            case 29:
                return UINative.showPrivatePolicyView(args);
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
