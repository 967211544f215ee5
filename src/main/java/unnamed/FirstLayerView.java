/*
 * Builds the first-layer dialog in code and turns a button press into a stored decision.
 * showFirstLayer moves to the UI thread, where show looks up the consent service and its loaded
 * texts, builds the dialog and records that it was shown. A press runs choose, which closes the
 * dialog, applies the choice and hands the resulting consents to the caller's callback. If the
 * service or the texts are missing, show logs and returns, so no dialog appears and the callback
 * is never called.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.usercentrics.sdk.UsercentricsServiceConsent;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The consent banner's first layer, shown as a dialog over the activity: the settings' title and
 * description with "accept all" and "deny all". The choice is saved through the consent service
 * (TCF purposes first, when TCF is on) and answered with the resulting service consents.
 */
public final class FirstLayerView {
    /**
     * Each tag is set as the view tag of its button, so the buttons can be found with
     * findViewWithTag.
     */
    public static final String ACCEPT_ALL_TAG = "accept_all";
    public static final String DENY_ALL_TAG = "deny_all";
    private static final String TAG = "FirstLayerView";

    private final Activity activity;

    public FirstLayerView(Activity activity, FirstLayerConfig config) {
        this.activity = activity;
    }

    public void showFirstLayer(Function1<ConsentEvent, Unit> callback) {
        // show creates views, so it has to run on the UI thread; runOnUiThread runs it at once
        // when the caller is already on that thread.
        activity.runOnUiThread(() -> show(callback));
    }

    private void show(Function1<ConsentEvent, Unit> callback) {
        ConsentServiceImpl service;
        try {
            // Both a facade that isn't ready and a cast failure land in this catch.
            service = (ConsentServiceImpl) UsercentricsFacade.getInstance();
        } catch (Exception e) {
            Log.w(TAG, "Consent service not ready", e);
            return;
        }
        Translations texts = service.container.translationService.getValue().translations;
        if (texts == null) {
            Log.w(TAG, "No texts loaded");
            return;
        }

        Dialog dialog = new Dialog(activity);
        // With cancel turned off, back and outside taps do nothing, so the dialog only closes
        // through one of the two buttons.
        dialog.setCancelable(false);

        // For example, at a density of 2.0 this is 32 px, and the description gets 16 px above it.
        int padding = dp(16);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setText(texts.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        layout.addView(title);

        TextView description = new TextView(activity);
        description.setText(texts.description);
        description.setPadding(0, padding / 2, 0, padding);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(description);
        // A height of 0 with weight 1 gives the scroll view whatever height the layout has left
        // once the title and buttons are placed.
        layout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Both buttons have width 0 and weight 1, so they share the row equally, with deny on the
        // left.
        buttons.addView(button(texts.denyAll, DENY_ALL_TAG, () -> choose(dialog, service, false, callback)),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(button(texts.acceptAll, ACCEPT_ALL_TAG, () -> choose(dialog, service, true, callback)),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(buttons);

        dialog.setContentView(layout);
        dialog.show();
        service.saveDecision(AnalyticsEvent.CMP_SHOWN);
    }

    private Button button(String text, String tag, Runnable onClick) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(v -> onClick.run());
        return button;
    }

    private void choose(Dialog dialog, ConsentServiceImpl service, boolean acceptAll,
                        Function1<ConsentEvent, Unit> callback) {
        // A second tap that arrives after the first has dismissed the dialog returns here, so the
        // choice is applied and the callback invoked only once.
        if (!dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
        List<UsercentricsServiceConsent> consents;
        if (acceptAll) {
            service.getCmpApi().acceptAll();
            consents = service.acceptAllServices();
            service.saveDecision(AnalyticsEvent.ACCEPT_ALL_FIRST_LAYER);
        } else {
            service.getCmpApi().denyAll();
            consents = service.denyAllServices();
            service.saveDecision(AnalyticsEvent.DENY_ALL_FIRST_LAYER);
        }
        callback.invoke(new ConsentEvent(consents));
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, so 1 dp at a density of 1.5 becomes 2 px.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
