/*
 * Registers a "Clipboard_set" handler that copies the "value" parameter to the system clipboard as
 * plain text under the label "GMS", and always returns an empty JSONObject.
 */
package gms.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import gms.nativeBridge.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class Clipboard
{
    public static void init(Activity activity)
    {
        NativeBridge.registerFunction("Clipboard_set", (parameters) ->
        {
            return setClipboardTextResult(activity, parameters);
        });
    }

    // Function result
    private static JSONObject setClipboardTextResult(Activity activity, JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        // Prepares a Looper on a calling thread that lacks one, so the framework clipboard call
        // can run on whatever thread the bridge uses.
        if(Looper.myLooper() == null)
        {
            Looper.prepare();
        }

        try
        {
            // A missing "value" throws JSONException and nothing is copied.
            String value = parameters.getString("value");

            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("GMS", value);
            clipboardManager.setPrimaryClip(clipData);
        }
        catch (JSONException jsonException)
        {
            jsonException.printStackTrace();
        }
        catch (NullPointerException nullptrException)
        {
            nullptrException.printStackTrace();
        }

        return result;
    }
}
