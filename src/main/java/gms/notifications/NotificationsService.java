/*
 * Schedules, cancels and checks local notifications, and fetches push tokens, for a native layer
 * reached through NativeBridge. init must run first: it stores the activity class whose static
 * getContext method supplies every later Context, the receiver class that alarms broadcast to, and
 * the default title, and then registers the bridge function names. Scheduling writes the title,
 * text, tag and package name as extras on a broadcast PendingIntent keyed by the tag and hands it
 * to AlarmManager; BaseAlarmReceiver reads back the same keys. Schedule and cancel requests from
 * the bridge run one at a time on a single worker thread.
 */
package gms.notifications;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import gms.nativeBridge.NativeBridge;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AsyncFunction;
import unnamed.AsyncTask;
import unnamed.CallbackAdapter;
import unnamed.ChannelAdapter;
import unnamed.ComponentKey;
import unnamed.ContextFunctionHandler;
import unnamed.FirebaseAppHolder;
import unnamed.FunctionDispatcher;
import unnamed.InstanceIdComponent;
import unnamed.TokenFetchTask;
import unnamed.TokenResult;
import unnamed.TokenTaskListener;

public class NotificationsService {
    /**
     * These key names are shared by the intent extras, the JSON the native side sends, and
     * BaseAlarmReceiver. Changing one value breaks whichever side still uses the old string.
     */
    public static final String tagKey = "tag";
    public static final String delayKey = "delay";
    public static final String titleKey = "title";
    public static final String textKey = "text";
    public static final String packageNameKey = "packageName";
    public static final String notifIdKey = "notifId";
    public static final String notificationsKey = "notifications";
    public static final String notificationTagsKey = "notification_tags";
    private static Class<?> activityClass;
    private static Class<? extends BroadcastReceiver> receiverClass;
    private static String notifDefaultTitle;
    /**
     * Set in init and possibly turned off in initLocalNotification. It is only re-checked while it
     * is true, so once it becomes false it stays false for the life of the process.
     */
    private static boolean useSetExactMethod;
    /**
     * Holds the callback of the latest permission request until onPermissionResponse answers it. A
     * newer request overwrites it.
     */
    private static NativeBridge.NativeFunctionCallback permissionCallback;

    /**
     * This request code is sent with the notification permission request so the result can be told
     * apart from other permission requests.
     */
    public static final int PERMISSION_REQUEST_CODE = 1001;

    /**
     * One task at a time, in the order submitted, so a cancel submitted after a schedule finishes
     * after it.
     */
    private static final ExecutorService _executor = Executors.newSingleThreadExecutor();

    /**
     * Receives a token string; the fetch methods below pass an empty string on failure instead of
     * null.
     */
    public interface OnReceiveTokenListener<T> {
        public void onComplete(@NonNull T s);
    }

    /**
     * Stores the runtime class of mainActivity, not the object itself, so every later context
     * lookup goes through that class's static getContext. Each registration binds a bridge name to
     * a handler.
     */
    public static void init(Context mainActivity, Class<? extends BroadcastReceiver> cls, String title) {
        activityClass = mainActivity.getClass();
        receiverClass = cls;
        notifDefaultTitle = title;
        useSetExactMethod = hasBatterySaveService(mainActivity);

        NativeBridge.registerAsyncFunction("notifications_init", new AsyncFunction(2));
        NativeBridge.registerAsyncFunction("notifications_array_init", new AsyncFunction(3));
        NativeBridge.registerFunction("notifications_cancel", new FunctionDispatcher(20));
        NativeBridge.registerAsyncFunction("notifications_array_cancel", new AsyncFunction(4));
        NativeBridge.registerAsyncFunction("notifications_remote", new AsyncFunction(5));
        NativeBridge.registerFunction("notifications_is_enabled", new FunctionDispatcher(21));
        NativeBridge.registerAsyncFunction("notifications_request_permission", new AsyncFunction(6));
        NativeBridge.registerFunction("notifications_can_request_permission", new ContextFunctionHandler(mainActivity, 4));
        NativeBridge.registerFunction("notifications_open_app_settings", new FunctionDispatcher(19));
    }

    private static void submitScheduleArray(JSONObject params, NativeBridge.NativeFunctionCallback callback) {
        _executor.submit(new AsyncTask(2, params));
    }

    private static void submitCancelTags(JSONObject params, NativeBridge.NativeFunctionCallback callback) {
        _executor.submit(new AsyncTask(1, params));
    }

    private static void submitScheduleOne(JSONObject params, NativeBridge.NativeFunctionCallback callback) {
        _executor.submit(new AsyncTask(0, params));
    }

    public static void scheduleNotificationAsync(JSONObject params, NativeBridge.NativeFunctionCallback callback) {
        submitScheduleOne(params, callback);
    }

    public static void scheduleNotificationsAsync(JSONObject params, NativeBridge.NativeFunctionCallback callback) {
        submitScheduleArray(params, callback);
    }

    public static void cancelNotificationsAsync(JSONObject params, NativeBridge.NativeFunctionCallback callback) {
        submitCancelTags(params, callback);
    }

    /**
     * These three methods run the schedule or cancel work directly on the calling thread, with no
     * executor.
     */
    public static void runScheduleOne(JSONObject params) {
        scheduleOne(params);
    }

    public static void runScheduleArray(JSONObject params) {
        scheduleArray(params);
    }

    public static void runCancelTags(JSONObject params) {
        cancelTags(params);
    }

    /**
     * Adds delay seconds to the current wall-clock time; for example, a delay of 60 sets the alarm
     * 60,000 ms after now.
     */
    @SuppressLint("MissingPermission")
    public static void initLocalNotification(String title, String text, int delay, int tag) {
        Context context;
        try {
            // If no context is available, nothing is scheduled, and the reflective lookup failure
            // is only printed.
            context = getContext();
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(context, receiverClass);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, delay);
        intent.putExtra(textKey, text);
        // A null or empty title falls back to the default title given to init.
        intent.putExtra(titleKey, (title != null && !title.isEmpty()) ? title : notifDefaultTitle);
        intent.putExtra(notifIdKey, tag);
        intent.putExtra(packageNameKey, context.getPackageName());
        // The tag is the request code, so two calls with the same tag match one PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the new extras, and the alarm is replaced rather than
        // added. For example, tag 3 scheduled twice fires once, with the later text.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tag, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android 13, exact alarms need the app to be allowed to schedule them. If it is not
        // allowed, this call and all later calls fall back to set, which lets the system defer
        // delivery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && useSetExactMethod)
            useSetExactMethod = alarmManager.canScheduleExactAlarms();
        if (useSetExactMethod) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Rebuilds an intent equal to the scheduled one: same receiver, same request code, and extras
     * do not count for matching. That lets the pending alarm be cancelled. Any shown notification
     * with id tag is then removed, since BaseAlarmReceiver posts under that id.
     */
    public static void cancelLocalNotifications(int tag) {
        try {
            Intent intent = new Intent(getContext(), receiverClass);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), tag, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(tag);
        } catch (RuntimeException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject cancelNotificationTags(JSONObject params) {
        return cancelTag(params);
    }

    /**
     * Reads a single "tag" integer; a missing or non-integer tag is printed and nothing is
     * cancelled. An empty object is returned either way.
     */
    private static JSONObject cancelTag(JSONObject params) {
        try {
            cancelLocalNotifications(params.getInt(tagKey));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Cancels each tag in "notification_tags" in order. A bad entry ends the loop there, so
     * earlier tags stay cancelled and later ones are not touched.
     */
    private static void cancelTags(JSONObject params) {
        try {
            JSONArray tags = params.getJSONArray(notificationTagsKey);
            for (int i = 0; i < tags.length(); i++) {
                cancelLocalNotifications(tags.getInt(i));
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Each element needs title, text, delay and tag. The first element missing one of them ends
     * the loop, leaving earlier elements scheduled and the rest unscheduled.
     */
    private static void scheduleArray(JSONObject params) {
        try {
            JSONArray notifications = params.getJSONArray(notificationsKey);
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject notification = notifications.getJSONObject(i);
                String text = notification.getString(textKey);
                initLocalNotification(
                        notification.getString(titleKey),
                        text,
                        notification.getInt(delayKey),
                        notification.getInt(tagKey)
                );
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Schedules one notification from the top-level title, text, delay and tag; if any key is
     * missing, nothing is scheduled.
     */
    private static void scheduleOne(JSONObject params) {
        try {
            String text = params.getString(textKey);
            initLocalNotification(
                    params.getString(titleKey),
                    text,
                    params.getInt(delayKey),
                    params.getInt(tagKey)
            );
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Invokes a public no-argument getContext on the class recorded by init, passing a null
     * receiver, so the method must be static. init must have run first.
     */
    private static Context getContext() throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        return (Context) activityClass.getMethod("getContext").invoke(null);
    }

    public static void registerPushTokenCallback(JSONObject params, NativeBridge.NativeFunctionCallback callback) {
        checkAndRegisterToken(params, callback);
    }

    public static JSONObject getNotificationsEnabled(JSONObject params) {
        return buildEnabledResult(params);
    }

    public static void requestNotificationPermission(JSONObject params, NativeBridge.NativeFunctionCallback callback) {
        requestPermission(params, callback);
    }

    public static JSONObject getPermissionStatus(Context context, JSONObject params) {
        return buildPermissionStatus(context, params);
    }

    public static JSONObject openNotificationSettings(JSONObject params) {
        return openSettings(params);
    }

    /**
     * Returns true only when Play services reports SUCCESS; any exception, including a failed
     * context lookup, gives false.
     */
    public static boolean checkPlayServices() {
        try {
            Context context = getContext();
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int status = apiAvailability.isGooglePlayServicesAvailable(context);
            return ConnectionResult.SUCCESS == status;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns true when a particular vendor package is installed on the device; that alone makes
     * init choose exact alarms.
     */
    private static boolean hasBatterySaveService(Context applicationContext) {
        PackageManager pm = applicationContext.getPackageManager();
        try {
            pm.getPackageInfo("com.miui.powerkeeper", PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sums up whether notifications can be shown. On Android 13 and later, a missing notification
     * permission means disabled. From Android 8, notifications disabled for the app, or any
     * channel set to no importance, also count as disabled, so a single blocked per-id channel
     * from BaseAlarmReceiver makes the whole result false. Older versions ask the compat manager,
     * and any lookup or runtime failure gives false.
     */
    public static boolean areNotificationsEnabled() {
        try {
            Context context = getContext();
            int version = Build.VERSION.SDK_INT;
            // check api level android 13
            if (version >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                return false;

            if (version >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                boolean areEnabled = notificationManager.areNotificationsEnabled();
                if (!areEnabled) {
                    return false;
                }
                List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                for (NotificationChannel channel : channels) {
                    if (ChannelAdapter.asChannel(channel).getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        return false;
                    }
                }
                return true;
            } else {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                return notificationManager.areNotificationsEnabled();
            }
        } catch (RuntimeException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An empty token becomes {"error": "Can't get token"}, and any other token becomes {"token":
     * token}. A null token throws inside the try, so the callback then receives an empty object;
     * in every case the callback is called once.
     */
    private static void sendToken(NativeBridge.NativeFunctionCallback callback, String token) {
        JSONObject params = new JSONObject();
        try {
            if (!token.isEmpty()) {
                params.put("token", token);
            } else {
                params.put("error", "Can't get token");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        callback.call(params);
    }

    public static void sendTokenResult(NativeBridge.NativeFunctionCallback callback, String token) {
        sendToken(callback, token);
    }

    public static void handleRemoveTokenTask(OnReceiveTokenListener listener, Task<TokenResult> task) {
        onRemoveTokenTaskComplete(listener, task);
    }

    /**
     * Without Play services the callback gets {"error": "Play services is unavailable"} at once;
     * otherwise the FCM token reaches it later through CallbackAdapter.
     */
    private static void checkAndRegisterToken(JSONObject params, NativeBridge.NativeFunctionCallback callback) {
        if (checkPlayServices()) {
            registerForFCMNotifications(new CallbackAdapter(callback, 1));
        } else {
            try {
                JSONObject fail = new JSONObject();
                fail.put("error", "Play services is unavailable");
                callback.call(fail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns an object with a boolean "isEnabled" taken from areNotificationsEnabled.
     */
    private static JSONObject buildEnabledResult(JSONObject params) {
        JSONObject result = new JSONObject();
        boolean isEnabled = areNotificationsEnabled();
        try {
            result.put("isEnabled", isEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A failed task or a null result gives the listener an empty string; otherwise the result's
     * token field is passed.
     */
    private static void onRemoveTokenTaskComplete(OnReceiveTokenListener listener, Task<TokenResult> task) {
        if (!task.isSuccessful() || task.getResult() == null) {
            listener.onComplete("");
            return;
        }
        TokenResult tokenHandle = task.getResult();
        if (tokenHandle != null) {
            listener.onComplete(tokenHandle.token);
        }
    }

    /**
     * Sends {"result": isGranted} to the stored callback, or drops the response when no callback
     * is stored. The callback is not cleared, so a later response reaches the same callback.
     */
    public static void onPermissionResponse(boolean isGranted) {
        try {
            if (permissionCallback != null) {
                JSONObject responseObject = new JSONObject();
                responseObject.put("result", isGranted);
                permissionCallback.call(responseObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only Android 13 and later have a runtime notification permission, so there the callback is
     * kept until onPermissionResponse answers it. Older versions answer at once with an empty
     * object. The context must be an Activity; a failed request is only printed, and the stored
     * callback then waits for any later onPermissionResponse.
     */
    private static void requestPermission(JSONObject params, NativeBridge.NativeFunctionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionCallback = callback;
            try {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSION_REQUEST_CODE
                );
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            callback.call(new JSONObject());
        }
    }

    /**
     * "result" is true when the permission is not granted on Android 13 or later. It is false on
     * older versions, which have no runtime permission to deny.
     */
    private static JSONObject buildPermissionStatus(@NonNull Context context, JSONObject params) {
        JSONObject result = new JSONObject();
        boolean denied = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
        try {
            result.put("result", denied);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Both branches use the app notification settings action. The older branch passes the package
     * name and uid under the "app_package" and "app_uid" extra names instead of EXTRA_APP_PACKAGE.
     * A failed context lookup returns an empty object without opening anything.
     */
    private static JSONObject openSettings(JSONObject params) {
        Context context;
        try {
            context = getContext();
        } catch (Exception ex) {
            ex.printStackTrace();
            return new JSONObject();
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        context.startActivity(intent);
        return new JSONObject();
    }

    /**
     * Fetches the FCM token and passes it to the listener, or an empty string if the task fails.
     */
    public static void registerForFCMNotifications(@NonNull final NotificationsService.OnReceiveTokenListener<String> listener) {
        final FirebaseMessaging fcm;
        synchronized (FirebaseMessaging.class) {
            fcm = FirebaseMessaging.getInstance(FirebaseAppHolder.getInstance());
        }
        // The listener is attached to the task of completionSource, so it runs whenever that
        // source completes. A failed task yields an empty string, and a successful one passes its
        // result as is.
        final TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();
        fcm.f.execute(new TokenFetchTask(20, fcm, completionSource));
        completionSource.getTask().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    listener.onComplete("");
                    return;
                }
                String token = task.getResult();
                listener.onComplete(token);
            }
        });
    }

    /**
     * Requests a token from the installations component and passes it to the listener,
     * or an empty string if none is available.
     */
    public static void registerForRemoveNotifications(@NonNull final NotificationsService.OnReceiveTokenListener<String> listener) {
        Object lock = InstanceIdComponent.LOCK;
        FirebaseAppHolder app = FirebaseAppHolder.getInstance();
        Preconditions.checkArgument(true, "Null is not a valid value of FirebaseApp.");
        ((InstanceIdComponent) app.get(ComponentKey.class)).fetchToken().addOnCompleteListener(new TokenTaskListener(listener, 13));
    }

}
