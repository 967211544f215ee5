/*
 * Checks that Clipboard_set copies its value to the system clipboard and replies with an empty
 * result.
 */
package gms.clipboard;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.ralvilor.mahjong.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
    @Test
    public void setPutsTheValueOnTheClipboardAndWithoutValueLeavesIt() {
        GameHost host = GameHost.launch();
        ClipboardManager clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the value back through the activity's ClipboardManager, as the first item of the
        // primary clip.
        assertEquals("{\"result\":{}}", host.call("Clipboard_set", "{\"value\":\"code-123\"}"));
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Without a value the call still succeeds, and the earlier clip stays as the primary one.
        assertEquals("{\"result\":{}}", host.call("Clipboard_set", "{}"));
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
