/*
 * Forwards log lines and non-fatal error reports from native code to Firebase Crashlytics through
 * two NativeBridge handlers, and offers a static log method for Java callers. Both handlers always
 * return an empty JSONObject; a JSON error is printed and stops the rest of that call.
 */
package gms.crashlyticsLog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gms.nativeBridge.NativeBridge;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashlyticsLogger
{
    public static void init()
    {
        // Expects a "message" string; without it nothing is logged.
        NativeBridge.registerFunction("CrashlyticsLogger_log", (parameters) ->
        {
            return logMessageResult(parameters);
        });

        NativeBridge.registerFunction("CrashlyticsLogger_recordException", (parameters) ->
        {
            return recordExceptionResult(parameters);
        });
    }

    // Function result
    private static JSONObject logMessageResult(JSONObject parameters)
    {
        try
        {
            String message = parameters.getString("message");

            FirebaseCrashlytics.getInstance().log(message);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return new JSONObject();
    }

    // Function result
    private static JSONObject recordExceptionResult(JSONObject parameters)
    {
        try
        {
            String domain = parameters.getString("domain");

            // The Exception is built here with the domain as its message, so its captured stack
            // trace points into this method.
            Exception exception = new Exception(domain);

            // Custom keys are set before recordException so they accompany this report; a missing
            // or non-integer "code" throws before anything is recorded.
            FirebaseCrashlytics.getInstance().setCustomKey("code", parameters.getInt("code"));

            if(parameters.has("userInfo"))
            {
                JSONObject userInfo = parameters.getJSONObject("userInfo");

                for(Iterator<String> iterator = userInfo.keys(); iterator.hasNext();)
                {
                    String key = iterator.next();
                    // getString coerces numbers and booleans in userInfo to text, so every entry
                    // is stored as a string key.
                    String value = userInfo.getString(key);

                    FirebaseCrashlytics.getInstance().setCustomKey(key, value);
                }
            }

            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return new JSONObject();
    }

    public static void log(String message)
    {
        FirebaseCrashlytics.getInstance().log(message);
    }
}
