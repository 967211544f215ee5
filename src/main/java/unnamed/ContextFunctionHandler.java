/*
 * Handles a synchronous bridge call by the kind fixed at construction, passing the stored context
 * on to NotificationsService; kind 4 is the only one handled.
 */
package unnamed;

import android.content.Context;

import gms.nativeBridge.NativeBridge;
import gms.notifications.NotificationsService;

import org.json.JSONObject;

/**
 * A bridge function that needs the context it was registered with, chosen by kind.
 */
public final class ContextFunctionHandler implements NativeBridge.NativeFunction {
    private final Context context;
    private final int kind;

    public ContextFunctionHandler(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public JSONObject call(JSONObject args) {
        switch (kind) {
            case 4:
                // notifications_can_request_permission
                return NotificationsService.getPermissionStatus(context, args);
            default:
                // The constructor accepts any kind, so a handler built with a wrong kind fails on
                // its first call, not when it is registered.
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
