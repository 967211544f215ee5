/*
 * Adapts UUID generation to the native bridge, passing the call's JSON arguments to UuidGenerator
 * and returning its result unchanged.
 */
package unnamed;

import gms.nativeBridge.NativeBridge;
import gms.uuid.UuidGenerator;

import org.json.JSONObject;

/** The generateUUID bridge function (kind 0). */
public final class UuidFunction implements NativeBridge.NativeFunction {
    private final int kind;

    public UuidFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public JSONObject call(JSONObject args) {
        // Any kind but 0 fails on each call, not at construction.
        if (kind != 0) {
            throw new IllegalArgumentException("unknown kind " + kind);
        }
        return UuidGenerator.generateUuid(args);
    }
}
