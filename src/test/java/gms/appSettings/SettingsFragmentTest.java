/*
 * Shows SettingsFragment over the running activity and checks its single notifications checkbox
 * against the default shared preferences, before and after a click.
 */
package gms.appSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ralvilor.mahjong.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Test
    public void showsAppPreferencesAndKeepsChanges() {
        GameHost host = GameHost.launch();
        CheckBox box = show(host);
        assertEquals("Notifications", box.getText().toString());
        assertTrue(box.isChecked());

        // The click must write false to notifications_enabled; the read uses true as its default,
        // so a key that was never written fails the check.
        box.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.activity)
                .getBoolean("notifications_enabled", true));
        assertFalse(show(host).isChecked());
    }

    /**
     * Builds a fresh fragment on each call, so the second show reads the stored value instead of
     * reusing view state; commitNow makes the view exist when it returns.
     */
    private static CheckBox show(GameHost host) {
        SettingsFragment fragment = new SettingsFragment();
        host.activity.getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commitNow();
        ViewGroup list = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
        assertEquals(1, list.getChildCount());
        return (CheckBox) list.getChildAt(0);
    }
}
