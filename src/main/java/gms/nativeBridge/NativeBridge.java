/*
 * Provides a string-keyed registry of Java functions that native code calls with JSON text. It
 * also moves work onto the GL or UI thread. call runs a synchronous function and returns
 * {"result":...} or {"error":...} as a string. callAsync starts an async function whose callback
 * serializes its result and later sends it to the native callback on the GL thread, keyed by the
 * caller's cookie. Thread hops use reflection on the activity class stored by init. Until init
 * runs, queued work runs on the calling thread.
 */
package gms.nativeBridge;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NativeBridge {
    private static final String TAG = "NativeBridge";
    /**
     * Registering a name again replaces its earlier function.
     */
    static Map<String, NativeFunction> nameToFunction = new HashMap<>();
    static Map<String, AsyncNativeFunction> nameToAsyncFunction = new HashMap<>();
    private static Class<?> _activityClass;
    private static boolean _initialized = false;


    @FunctionalInterface
    public interface NativeFunction {
        org.json.JSONObject call(org.json.JSONObject args);
    }
    @FunctionalInterface
    public interface NativeFunctionCallback {
        void call(org.json.JSONObject args);
    }
    @FunctionalInterface
    public interface AsyncNativeFunction {
        void call(org.json.JSONObject args, NativeFunctionCallback callback);
    }

    public static void deliverCallback(int callbackId, String result) {
        invokeNativeCallback(callbackId,result);
    }
    public static void postCallbackJson(int callbackId, JSONObject result) {
        // run on gl thread
        postCallbackOnGl(callbackId,result);
    }
    public static void registerFunction(String name, NativeFunction function) {
        nameToFunction.put(name, function);
    }
    public static void dispatchEventToNative(String eventName, JSONObject eventData) {
        dispatchEventNow(eventName,eventData);
    }
    /**
     * For example, call("Market_open","{}") gives {"result":{}}, and an unknown name gives
     * {"error":"NativeBridge X not found"}. If args is not a JSON object or the function throws,
     * the reply is an error with the exception message. A null function result leaves no "result"
     * key.
     */
    public static String call(final String name, final String args) throws Error {
        final JSONObject result = new JSONObject();
        try {
            if (nameToFunction.containsKey(name)) {
                NativeFunction function = nameToFunction.get(name);

                try {
                    org.json.JSONObject argsJson = new org.json.JSONObject(args);
                    JSONObject funResult = function.call(argsJson);
                    result.put("result",funResult);

                } catch (java.lang.Exception e) {
                    System.out.println(name);
                    System.out.println(e.getMessage());

                    result.put("error", "NativeBridge " + name + " call error: " + e.getMessage());
                }

            } else {
                result.put("error", "NativeBridge " + name + " not found");
            }
        } catch (java.lang.Exception e) {
            System.out.println(name);
            System.out.println(e.getMessage());
        }

        return result.toString();
    }
    
    public static void registerAsyncFunction(String name, AsyncNativeFunction function) {
        nameToAsyncFunction.put(name, function);
    }
    
    public static void unregisterAsyncFunction(String name) {
        nameToAsyncFunction.remove(name);
    }
 
/**
 * Returns "{}" when the function was found and did not throw. The real answer arrives separately
 * through callback(cookie, json) whenever the function calls its callback, from any thread.
 */
public static String callAsync(final String name, final String args, final int cookie) {
        final JSONObject result = new JSONObject();
        try {
            if (nameToAsyncFunction.containsKey(name)) {
                AsyncNativeFunction function = nameToAsyncFunction.get(name);

                try {
                    org.json.JSONObject argsJson = new org.json.JSONObject(args);
                    // lets create callback
                    function.call(argsJson, (JSONObject callbackResult)->{
                        postCallbackJson(cookie, callbackResult);
                    });

                } catch (java.lang.Exception e) {
                    System.out.println(name);
                    System.out.println(e.getMessage());

                    result.put("error", "NativeBridge " + name + " call error: " + e.getMessage());
                }

            } else {
                result.put("error", "NativeBridge " + name + " not found");
            }
        } catch (java.lang.Exception e) {
            System.out.println(name);
            System.out.println(e.getMessage());
        }

        return result.toString();
    }


    /**
     * Decodes the bytes as UTF-8. A null buffer makes the constructor throw, and that is caught,
     * so the result is an empty string.
     */
    public static String convertCStringToJniSafeString(final byte[] buffer) {
        String value = "";
        try {
            value = new String(buffer, StandardCharsets.UTF_8);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static native void callback(int commandId, String result);
    public static native void nativeDispatchEvent(String eventName, String json);


    /**
     * eventData is turned into text only when the GL runnable runs, so changes made before then
     * are included.
     */
    public static void dispatchEvent(String eventName, JSONObject eventData){
        runOnGLThread(()->{
            dispatchEventToNative(eventName, eventData);
        });
    }

    /**
     * Needs a public runOnGLThread(Runnable) on the activity class. Before init, or on any
     * reflection or invocation failure, the runnable runs inline on the current thread, and
     * failures are logged to Crashlytics.
     */
    public static void runOnGLThread(Runnable runnable) {
        if(!_initialized) {
            Log.e(TAG,"runOnGLThread not initialized");
            runnable.run();
            return;
        }
        try {
            Activity activity = getActivity();
            Method method = _activityClass.getMethod("runOnGLThread", Runnable.class);
            method.invoke(activity, runnable);
        }catch (java.lang.Exception e){
            Log.e(TAG,"runOnGLThread",e);
            FirebaseCrashlytics.getInstance().recordException(e);
            runnable.run();
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, with no need for init or reflection.
        if(Looper.getMainLooper().isCurrentThread()) {
            runnable.run();
            return;
        }
        if(!_initialized) {
            Log.e(TAG,"runOnUiThread not initialized");
            runnable.run();
            return;
        }
        try {
            Activity activity = getActivity();
            activity.runOnUiThread(runnable);
        }catch (java.lang.Exception e){
            Log.e(TAG,"runOnUiThread",e);
            FirebaseCrashlytics.getInstance().recordException(e);
            runnable.run();
        }
    }

    // the activity class exposes a static getContext() returning the running activity
    private static Activity getActivity() throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, NullPointerException{
        // invoke(null) works only because getContext is static, and the cast fails unless it
        // returns an Activity.
        Method method = _activityClass.getMethod("getContext");
        return (Activity) method.invoke(null);
    }

    private static void invokeNativeCallback(int callbackId, String result)
    {
        NativeBridge.callback(callbackId, result);
    }

    private static void postCallbackOnGl(int callbackId, JSONObject result){
        // convert to string
        String resultStr = result.toString();
        // The string is built before posting, so later edits to result do not change what native
        // code receives.
        runOnGLThread(()->{
            NativeBridge.callback(callbackId, resultStr);
        });

    }
    private static void dispatchEventNow(String eventName, JSONObject eventData){
        try {
            nativeDispatchEvent(eventName, eventData.toString());
        } catch (java.lang.Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
    /**
     * Only the first call counts: a later activity is ignored and the first activity's class stays
     * in use.
     */
    public static void init(Activity activity){
        if(_initialized) {
            return;
        }
        _activityClass = activity.getClass();
        _initialized = true;
    }
}
