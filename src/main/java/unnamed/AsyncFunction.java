package unnamed;

import gms.nativeBridge.NativeBridge;
import gms.notifications.NotificationsService;
import gms.ui.UINative;

import org.json.JSONObject;

/**
 * An async bridge function chosen by kind; each kind calls the public static method that does the
 * job of the name it is registered under.
 */
public final class AsyncFunction implements NativeBridge.AsyncNativeFunction {
    private final int kind;

    public AsyncFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public void call(JSONObject args, NativeBridge.NativeFunctionCallback callback) {
        switch (kind) {
            case 2:
                NotificationsService.scheduleNotificationAsync(args, callback);
                break;
            case 3:
                NotificationsService.scheduleNotificationsAsync(args, callback);
                break;
            case 4:
                NotificationsService.cancelNotificationsAsync(args, callback);
                break;
            case 5:
                NotificationsService.registerPushTokenCallback(args, callback);
                break;
            case 6:
                NotificationsService.requestNotificationPermission(args, callback);
                break;
            case 11:
                // ui_alert_view while the activity is stopped: no dialog, the alert counts as cancelled.
                UINative.replyCancel(args, callback);
                break;
            case 12:
                // ui_private_policy_view while the activity is stopped: answered as acknowledged.
                UINative.replyOk(args, callback);
                break;
            case 13:
                UINative.showAlertView(args, callback);
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
