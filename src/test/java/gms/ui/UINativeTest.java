package gms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ralvilor.mahjong.GameHost;
import com.vizorapps.mahjong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UINativeTest {
    private static final String ALERT = "{\"title\":\"T\",\"text\":\"M\",\"okButtonText\":\"Yes\"";
    private static final String POLICY = "{\"title\":\"Privacy\",\"text\":\"Read %private_policy% and %user_terms%\","
            + "\"okButtonText\":\"Accept\",\"privatePolicyText\":\"Policy\",\"privatePoliceUrl\":\"https://x.example/p\","
            + "\"userTermsText\":\"Terms\",\"userTermsUrl\":\"https://x.example/t\"}";
    private static final String OK = "{\"result\":\"ok\"}";
    private static final String CANCEL = "{\"result\":\"cancel\"}";

    @Test
    public void alertViewAnswersTheClickedButton() {
        GameHost host = GameHost.launch();
        host.callAsync("ui_alert_view", ALERT + ",\"cancelButtonText\":\"No\",\"neutralButtonText\":\"Later\",\"isCancelable\":true}", 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("T", shadowOf(dialog).getTitle().toString());
        assertEquals("M", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        assertNull(host.callback(1));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.settle();
        assertEquals("{\"result\":\"neutral\"}", host.callback(1));
        assertFalse(dialog.isShowing());

        host.callAsync("ui_alert_view", ALERT + "}", 2);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(OK, host.callback(2));

        // A missing required field: no dialog, and the answer is "cancel".
        host.callAsync("ui_alert_view", "{\"title\":\"T\",\"text\":\"M\"}", 3);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(CANCEL, host.callback(3));

        host.activity.finish();
        host.callAsync("ui_alert_view", ALERT + "}", 4);
        assertEquals(CANCEL, host.callback(4));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void privatePolicyViewSendsEventsAndOpensLinks() {
        GameHost host = GameHost.launch();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals("{\"result\":{}}", host.call("ui_private_policy_view", POLICY));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UINative.CustomDialog && dialog.isShowing());
        assertEquals("Privacy", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        TextView text = dialog.findViewById(R.id.text);
        assertEquals("Read Policy and Terms", text.getText().toString());
        while (app.getNextStartedActivity() != null) {
            // drop what the launch started
        }

        link(text, "Policy").onClick(text);
        host.settle();
        assertEquals(CANCEL, host.event("PrivatePolicyEvent"));
        assertEquals("https://x.example/p", app.getNextStartedActivity().getDataString());
        link(text, "Terms").onClick(text);
        host.settle();
        assertEquals("{\"result\":\"neutral\"}", host.event("PrivatePolicyEvent"));
        assertEquals("https://x.example/t", app.getNextStartedActivity().getDataString());

        TextView ok = dialog.findViewById(R.id.btn_ok);
        assertEquals("Accept", ok.getText().toString());
        ok.performClick();
        host.settle();
        assertEquals(OK, host.event("PrivatePolicyEvent"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void afterStopBothNamesAnswerAtOnceUntilResume() {
        GameHost host = GameHost.launch();
        host.callAsync("ui_alert_view", ALERT + "}", 1);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        host.call("ui_private_policy_view", POLICY);
        Dialog policy = ShadowDialog.getLatestDialog();
        host.controller.pause();
        host.settle();

        // Late clicks on dialogs shown before report nothing.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        policy.findViewById(R.id.btn_ok).performClick();
        host.settle();
        assertNull(host.callback(1));
        assertNull(host.event("PrivatePolicyEvent"));

        host.callAsync("ui_alert_view", ALERT + "}", 2);
        assertEquals(CANCEL, host.callback(2));
        host.callAsync("ui_private_policy_view", POLICY, 3);
        assertEquals(OK, host.callback(3));
        assertEquals("{\"result\":{}}", host.call("ui_private_policy_view", POLICY));
        assertSame(policy, ShadowDialog.getLatestDialog());
        assertNull(host.event("PrivatePolicyEvent"));

        host.controller.resume();
        host.callAsync("ui_alert_view", ALERT + "}", 4);
        assertNotSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(host.callback(4));
    }

    private static ClickableSpan link(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(word);
        ClickableSpan[] spans = text.getSpans(start, start + word.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        return spans[0];
    }
}
