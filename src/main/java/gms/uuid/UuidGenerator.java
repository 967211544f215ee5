/*
 * Answers the native "generateUUID" call with a new random UUID string wrapped as {"result": ...}.
 */
package gms.uuid;

import android.app.Activity;

import gms.nativeBridge.NativeBridge;

import java.util.UUID;

import org.json.JSONObject;

import unnamed.UuidFunction;

public class UuidGenerator {

    /**
     * The request data is ignored, and if put fails the empty catch returns the object without
     * "result".
     */
    private static JSONObject createUuidResult(JSONObject data) {
        final JSONObject result = new JSONObject();
        try {
            result.put("result", UUID.randomUUID().toString());
        } catch (Exception e) {
        }
        return result;
    }

    public static JSONObject generateUuid(JSONObject data) {
        return createUuidResult(data);
    }

    public static void init(Activity activity) {
        NativeBridge.registerFunction(
                "generateUUID",
                new UuidFunction(0));
    }
}
