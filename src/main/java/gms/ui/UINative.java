/*
 * Shows alert and privacy-policy dialogs when the native side asks, and reports the user's choice
 * back as {"result": ...} objects. All state is static: init records the activity class, and its
 * static getContext() is called by reflection each time the live Activity is needed; stop clears
 * that class, which silences both result senders. Alerts keep the caller's callback in _callback
 * and answer through sendResult. The privacy-policy dialog answers through the
 * "PrivatePolicyEvent" event instead. Dialogs are shown from tasks posted with runOnUiThread.
 */
package gms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vizorapps.mahjong.R;

import gms.nativeBridge.NativeBridge;

import org.json.JSONObject;

import unnamed.AsyncFunction;
import unnamed.DialogButtonListener;
import unnamed.DialogBuilder;
import unnamed.DialogShowTask;
import unnamed.FunctionDispatcher;
import unnamed.HtmlUtil;
import unnamed.ShowPrivatePolicyTask;

public class UINative {
    private static String TAG = "UINative";
    /**
     * Null before init and after stop. Reflective Activity lookups then throw and are caught, and
     * sendResult and sendResultToEvent do nothing.
     */
    private static Class<?> _activityClass;
    /**
     * Only the latest showAlert callback is kept, so a second alert replaces the first one's
     * callback and any later answer reaches the newer caller.
     */
    private static NativeBridge.NativeFunctionCallback _callback;

    /**
     * Dialog that passes its focus changes to the Activity through dispatchWindowFocusChanged, so
     * the Activity's own onWindowFocusChanged runs while this dialog holds focus.
     */
    public static class CustomDialog extends Dialog {
        public CustomDialog(@NonNull Context context, int themeId) {
            super(context, themeId);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            dispatchWindowFocusChanged(hasFocus);
        }
    }

    public static Class getActivityClass() {
        return _activityClass;
    }

    public static void init(final Activity activity) {
        // Only the class is kept, not the instance; the current Activity is fetched later through
        // the class's static getContext().
        _activityClass = activity.getClass();
        // The alert is registered as asynchronous because its answer comes later through a
        // callback. The privacy view is synchronous, returns an empty object, and answers through
        // an event.
        NativeBridge.registerAsyncFunction("ui_alert_view", new AsyncFunction(13));
        NativeBridge.registerFunction("ui_private_policy_view", new FunctionDispatcher(29));
    }

    public static JSONObject showPrivatePolicyView(JSONObject data) {
        return showPrivatePolicy(data);
    }

    public static void showAlertView(final JSONObject data, final NativeBridge.NativeFunctionCallback callback) {
        showAlert(data, callback);
    }

    public static void showPrivatePolicyDialog(final JSONObject data, final Activity activity, int visibility) {
        buildAlertDialog(data, activity, visibility);
    }

    /**
     * Builds {"result": result}; for example, makeResult("ok") gives {"result":"ok"}, and a null
     * result leaves the key out.
     */
    public static JSONObject makeResult(String result) {
        JSONObject res = new JSONObject();
        try {
            res.put("result", result);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return res;
    }

    public static void sendResult(String result) {
        // Needs both a stored callback and an active session; before any alert or after stop,
        // answers are dropped silently.
        if (_callback != null && _activityClass != null) {
            _callback.call(makeResult(result));
        }
    }

    /**
     * Privacy-policy answers go out as a broadcast event rather than to a callback, and are
     * dropped once stop has cleared the activity class.
     */
    public static void sendResultToEvent(String result) {
        if (_activityClass == null) {
            return;
        }
        NativeBridge.dispatchEvent("PrivatePolicyEvent", makeResult(result));
    }

    public static void stop() {
        // Clearing the class first makes pending dialog clicks stop reporting; both names are then
        // registered again with new AsyncFunction instances.
        _activityClass = null;
        NativeBridge.registerAsyncFunction("ui_alert_view", new AsyncFunction(11));
        NativeBridge.registerAsyncFunction("ui_private_policy_view", new AsyncFunction(12));

    }

    /**
     * Answers the given callback at once without showing a dialog or touching _callback; the
     * request data is not read.
     */
    public static void replyOk(final JSONObject data, final NativeBridge.NativeFunctionCallback callback) {
        replyOkCallback(data, callback);
    }

    public static void replyCancel(final JSONObject data, final NativeBridge.NativeFunctionCallback callback) {
        replyCancelCallback(data, callback);
    }

    /**
     * Each button handler answers the current alert's callback with a fixed word: ok, cancel or
     * neutral. The dialog and which arguments are not used.
     */
    public static void onPositiveButtonClicked(final DialogInterface dialog, final int which) {
        handleOkClick(dialog, which);
    }

    public static void onCancelButtonClicked(final DialogInterface dialog, final int which) {
        handleCancelClick(dialog, which);
    }

    public static void onNeutralButtonClicked(final DialogInterface dialog, final int which) {
        handleNeutralClick(dialog, which);
    }

    public static void showDialogBuilder(final DialogBuilder builder) {
        showBuilder(builder);
    }

    public static void dispatchWindowFocusChanged(boolean hasFocus) {
        onWindowFocusChanged(hasFocus);
    }

    private static void handleOkClick(DialogInterface dialog, int which) {
        sendResult("ok");
    }

    private static void handleCancelClick(DialogInterface dialog, int which) {
        sendResult("cancel");
    }

    private static void handleNeutralClick(DialogInterface dialog, int which) {
        sendResult("neutral");
    }

    private static void showBuilder(final DialogBuilder builder) {
        builder.create().show();
    }

    /**
     * Any failure, including a null activity class after stop, is printed and the focus change is
     * dropped.
     */
    private static void onWindowFocusChanged(boolean hasFocus) {
        try {
            // The activity instance is obtained through its static getContext() method
            final Activity activity = (Activity) _activityClass.getMethod("getContext").invoke(null);
            activity.onWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showAlert(final JSONObject data, NativeBridge.NativeFunctionCallback callback) {
        _callback = callback;
        try {
            final Activity activity = (Activity) _activityClass.getMethod("getContext").invoke(null);
            // A finishing or destroyed Activity can't host a dialog, so the caller gets "cancel"
            // at once.
            if (activity.isFinishing() || activity.isDestroyed()) {
                sendResult("cancel");
                return;
            }
            // title, text and okButtonText are required. A missing one throws, is logged below,
            // and the caller gets "cancel".
            final String title = data.getString("title");
            final String message = data.getString("text");
            final String positiveButtonText = data.getString("okButtonText");
            // Optional texts default to empty strings, and an empty text means that button is not
            // added; isCancelable defaults to false.
            final String negativeButtonText = data.optString("cancelButtonText");
            final String neutralButtonText = data.optString("neutralButtonText");
            final boolean isCancelable = data.optBoolean("isCancelable");
            final DialogBuilder builder = new DialogBuilder(activity);
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(isCancelable)
                    .setPositiveButton(positiveButtonText, new DialogButtonListener(0));
            if (!negativeButtonText.isEmpty()) {
                builder.setNegativeButton(negativeButtonText, new DialogButtonListener(1));
            }
            if (!neutralButtonText.isEmpty()) {
                builder.setNeutralButton(neutralButtonText, new DialogButtonListener(2));
            }
            // Showing is posted to the UI thread and this method returns without answering;
            // sendResult is called here only on the failure paths.
            activity.runOnUiThread(new DialogShowTask(builder, 24));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            sendResult("cancel");
        }
    }

    /**
     * Every field is optional: absent texts show as empty, and a missing themeId gives 0, which
     * makes Dialog use the context's default dialog theme.
     */
    private static void buildAlertDialog(final JSONObject data, final Activity activity, int visibility) {
        final String title = data.optString("title");
        final String message = data.optString("text");
        final String positiveButtonText = data.optString("okButtonText");
        final String privatePolicyText = data.optString("privatePolicyText");
        final String privatePoliceUrl = data.optString("privatePoliceUrl");
        final String userTermsText = data.optString("userTermsText");
        final String userTermsUrl = data.optString("userTermsUrl");
        final int themeId = data.optInt("themeId");
        final boolean isCancelable = data.optBoolean("isCancelable");
        final CustomDialog dialog = new CustomDialog(activity, themeId);
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(isCancelable);
        Button btnOk = dialog.findViewById(R.id.btn_ok);
        btnOk.setText(positiveButtonText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResultToEvent("ok");
                dialog.dismiss();
            }
        });
        TextView tvTitle = dialog.findViewById(R.id.title);
        tvTitle.setText(title);
        // The %private_policy% and %user_terms% placeholders in the text become anchors; for
        // example, url p and text Policy give <a href='p'>Policy</a>.
        final String privacyPolicyLink = "<a href='" + privatePoliceUrl + "'>" + privatePolicyText + "</a>";
        final String privacyUserTermsLink = HtmlUtil.buildLink("<a href='", userTermsUrl, "'>", userTermsText, "</a>");
        final TextView tvText = dialog.findViewById(R.id.text);
        tvText.setClickable(true);

        // privatePoliceUrl is passed on so that a link tap can tell the policy link from the other
        // links.
        setTextViewHTML(tvText, message.replace("%private_policy%", privacyPolicyLink).replace("%user_terms%", privacyUserTermsLink), privatePoliceUrl);
        dialog.show();
        // Flags are set after show(), once the dialog's window has a decor view; visibility
        // carries the system-UI flags the caller supplies.
        final View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(visibility);
    }

    /**
     * Always returns an empty object at once; the user's answer comes later as PrivatePolicyEvent.
     * The activity's current system-UI flags are read here and handed to the posted task.
     */
    private static JSONObject showPrivatePolicy(JSONObject data) {
        try {
            final Activity activity = (Activity) _activityClass.getMethod("getContext").invoke(null);
            // A dead activity is reported as "cancel" on the event, not through a callback.
            if (activity.isFinishing() || activity.isDestroyed()) {
                sendResultToEvent("cancel");
                return new JSONObject();
            }
            final Window window = activity.getWindow();
            final View decorView = window.getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            activity.runOnUiThread(new ShowPrivatePolicyTask(data, activity, visibility, 11));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return new JSONObject();
    }

    private static void replyCancelCallback(final JSONObject data, final NativeBridge.NativeFunctionCallback callback) {
        callback.call(makeResult("cancel"));
    }

    private static void replyOkCallback(final JSONObject data, final NativeBridge.NativeFunctionCallback callback) {
        callback.call(makeResult("ok"));
    }

    /**
     * Html.fromHtml turns the anchors into URLSpans. Each one is swapped for a ClickableSpan that
     * reports to the native side before opening the URL, and LinkMovementMethod makes those spans
     * respond to taps.
     */
    public static void setTextViewHTML(TextView text, String html, final String privatePoliceUrl) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            Log.e("UINative", "span string " + span.getURL());
            makeLinkClickable(strBuilder, span, privatePoliceUrl);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Puts a ClickableSpan over the same range with the same flags. A tap on the policy URL sends
     * "cancel" and any other link sends "neutral", then the URL opens through an ACTION_VIEW
     * intent. With policy url p and terms url t, tapping t sends "neutral". The dialog stays open,
     * and after stop taps do nothing.
     */
    public static void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final String privatePoliceUrl) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (UINative.getActivityClass() != null) {
                    try {
                        if (span.getURL().equals(privatePoliceUrl)) {
                            UINative.sendResultToEvent("cancel");
                        } else {
                            UINative.sendResultToEvent("neutral");
                        }
                        final Activity activity = (Activity) UINative.getActivityClass().getMethod("getContext").invoke(null);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // The original URLSpan is removed so that only the custom span is left over that range.
        strBuilder.removeSpan(span);
    }
}
