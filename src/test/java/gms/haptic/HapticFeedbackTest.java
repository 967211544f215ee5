/*
 * Checks that the click bridge call asks the system vibrator for the predefined click effect,
 * reading the effect id back from the Robolectric shadow vibrator.
 */
package gms.haptic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.ralvilor.mahjong.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HapticFeedbackTest {
    @Test
    public void clickEffectVibrates() {
        GameHost host = GameHost.launch();
        host.call("HapticFeedback_clickEffect", "{}");
        Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(VibrationEffect.EFFECT_CLICK, shadowOf(vibrator).getEffectId());
    }
}
