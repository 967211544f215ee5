/*
 * Registers a bridge function that plays a short click vibration through the vibrator service
 * captured in init.
 */
package gms.haptic;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import gms.nativeBridge.NativeBridge;

import org.json.JSONObject;

public class HapticFeedback {
    private static Vibrator vibrator;

    public static void init(Activity activity) {
        // init must run before the bridge function fires, or playClickEffect uses a null vibrator.
        HapticFeedback.vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        NativeBridge.registerFunction("HapticFeedback_clickEffect", HapticFeedback::playClickEffect);
    }

    private static JSONObject playClickEffect(final JSONObject parameters) {
        // Android Q and later use the predefined click effect; older versions fall back to a plain
        // 40 ms vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VibrationEffect vibe = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
            vibrator.vibrate(vibe);
        } else {
            vibrator.vibrate(40);
        }
        return new JSONObject();
    }
}
