/*
 * Parses settings text into JSON objects.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON texts that the settings carry.
 */
public final class JsonFormat {
    public JSONObject parseObject(String text) {
        // Null, empty or whitespace-only text gives an empty object instead of an error.
        if (text == null || text.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // Text that isn't a JSON object, such as an array, throws with the text included in
            // the message.
            throw new IllegalArgumentException("Not a JSON object: " + text, e);
        }
    }
}
