/*
 * Exposes two store actions to the native bridge: opening this app's store page and asking for an
 * in-app review. init registers "Market_open", which answers at once with an empty JSON object,
 * and "Market_asyncAskForReview", which replies later through the bridge callback. A review
 * request first checks Play services and that the review class can be loaded. It then builds a
 * review-info task and, when that task completes, starts the review flow. The callback gets
 * exactly one message: {"successful": true} or an {"error": ...} object. init must run before
 * native code calls either name.
 */
package gms.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.b;

import gms.nativeBridge.NativeBridge;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectorTask;
import unnamed.RequestReviewTask;
import unnamed.ReviewErrorCodes;
import unnamed.ReviewFlowManager;
import unnamed.ReviewService;
import unnamed.ServiceConnector;
import unnamed.ServiceLogger;

public class Market{
    /**
     * Request code given to the Play services error dialog that checkPlayServices shows.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static Class <?> activityClass;

    public static void onReviewFlowReady(b manager, Activity activity, NativeBridge.NativeFunctionCallback callback, Task < ReviewInfo > task) {
        launchReviewFlow(manager, activity, callback, task);
    }

    public static void askForReview(Activity activity, JSONObject args,  NativeBridge.NativeFunctionCallback callback){
        askForReviewImpl(activity, args, callback);
    }

    public static void reportResult(NativeBridge.NativeFunctionCallback callback, Task < Void > task){
        reportResultToCallback(callback, task);
    }

    /**
     * Loads the class by name, so a missing review library gives false here instead of a
     * class-loading error later in askForReviewImpl.
     */
    public static boolean checkCanShowInAppReview()
    {
        try {
            Class.forName("com.google.android.play.core.review.b");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    /**
     * Returns true only on SUCCESS. A user-resolvable status also shows the resolution dialog
     * before returning false, and any RuntimeException from the availability API also gives false.
     */
    public static boolean checkPlayServices(Activity activity)
    {
        try {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                    GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                            .show();
                }
                return false;
            }
            return true;
        }
        catch(RuntimeException e)
        {
            return false;
        }
    }
    public static JSONObject openStore(Activity activity, JSONObject args){
        return openStoreAndReply(activity, args);
    }
    public static void init(Activity activity){
        activityClass = activity.getClass();

        // The lambdas keep this activity instance. Registering again replaces the earlier
        // functions with the same names.
        NativeBridge.registerFunction("Market_open", args -> openStore(activity, args));
        NativeBridge.registerAsyncFunction("Market_asyncAskForReview", (args, callback) -> askForReview(activity, args, callback));
    }
    /**
     * NativeBridge.call wraps the empty object, so native code always receives {"result":{}}, even
     * when open fails.
     */
    private static JSONObject openStoreAndReply(Activity activity, JSONObject args) {
        open(activity);

        return new JSONObject();
    }

    /**
     * If getException() returns null, the NullPointerException is caught and the callback still
     * fires, with an empty object.
     */
    private static void reportResultToCallback(NativeBridge.NativeFunctionCallback callback, Task < Void > task) {
        if (task.isSuccessful()) {
            JSONObject result = new JSONObject();
            try {
                result.put("successful", Boolean.valueOf(true));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.call(result);
        } else {
            JSONObject error = new JSONObject();
            try {
                error.put("error", task.getException().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.call(error);
        }
    }

    /**
     * The callback is passed on only on success, through the flow task's listener. On failure the
     * error is reported here and no flow starts.
     */
    private static void launchReviewFlow(ReviewFlowManager manager, Activity activity, NativeBridge.NativeFunctionCallback callback, Task < ReviewInfo > task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            Task < Void > flow = ((b) manager).a(activity, reviewInfo);
            flow.addOnCompleteListener(flowTask -> reportResult(callback, flowTask));
        } else {
            JSONObject error = new JSONObject();
            try {
                error.put("error", task.getException().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.call(error);
        }
    }
    private static void askForReviewImpl(Activity activity, JSONObject args, NativeBridge.NativeFunctionCallback callback){
        // The Play services check runs first and may show a dialog before this error is sent.
        if (!checkPlayServices(activity) || !checkCanShowInAppReview()) {
            try {
                JSONObject error = new JSONObject();
                error.put("error", "Play services is unavailable");
                callback.call(error);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // Uses the application context when there is one, otherwise the activity itself.
        Context context = activity.getApplicationContext();
        if (context == null) {
            context = activity;
        }
        b manager = new b(new ReviewService(context));
        ReviewService reviewService = manager.a;
        ServiceLogger logger = ReviewService.logger;
        logger.log("requestInAppReview (%s)", new Object[]{reviewService.packageName});
        ServiceConnector connector = reviewService.connection;
        Task < ReviewInfo > request;
        // Both branches assign request, so the listener at the end handles an instant failure and
        // a real request in the same way.
        if (connector == null) {
            // no usable Play Store connection: fail the request with error code -1
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore",
                        ServiceLogger.format(logger.tag, "Play Store app is either not installed or not the official version", new Object[0]));
            }
            Locale locale = Locale.getDefault();
            Integer errorCode = ReviewErrorCodes.PLAY_STORE_NOT_FOUND;
            HashMap messages = ReviewErrorCodes.messages;
            // Produces "Review Error(<code>): <text> (<reference link>#<name>)". When the code has
            // no entry in messages, the text part is an empty string.
            String message = String.format(locale, "Review Error(%d): %s", errorCode,
                    !messages.containsKey(errorCode) ? ""
                    : messages.get(errorCode)
                    + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                    + ReviewErrorCodes.names.get(errorCode) + ")");
            Status status = new Status(ReviewErrorCodes.PLAY_STORE_NOT_FOUND, message);
            request = Tasks.forException(new ReviewException(status));
        } else {
            // The same completion source goes to both wrapper tasks, and its task is the one the
            // listener observes.
            TaskCompletionSource < ReviewInfo > source = new TaskCompletionSource<>();
            RequestReviewTask reviewTask = new RequestReviewTask(reviewService, source, source);
            ConnectorTask connectorTask = new ConnectorTask(connector, source, source, reviewTask);
            // Posting to the connector's handler makes the request run later, so askForReviewImpl
            // returns before any result exists.
            connector.getHandler().post(connectorTask);
            request = source.getTask();
        }
        request.addOnCompleteListener(task -> onReviewFlowReady(manager, activity, callback, task));
    }
    /**
     * Tries the market: URI first and falls back to the web store page only on
     * ActivityNotFoundException. Any other failure, including one in the fallback, is printed and
     * swallowed.
     */
    public static void open(Activity activity) {
        try {
            String pkg = activity.getPackageName();
            try {
                activity.startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
