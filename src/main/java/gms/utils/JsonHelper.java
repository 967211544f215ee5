package gms.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between JSON and plain Java maps and lists.
 */
public class JsonHelper {
    /**
     * Maps become JSONObjects and collections or arrays become JSONArrays, nested ones included.
     * Other values are wrapped as JSON values (null becomes JSONObject.NULL).
     */
    public static Object toJSON(Object object) {
        return JSONObject.wrap(object);
    }

    /**
     * Nested objects become maps, arrays become lists and JSON null becomes null.
     */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJSON(json.get(key)));
        }
        return map;
    }

    /**
     * Every value in its string form; nested objects and arrays as their JSON text.
     */
    public static Map<String, String> toMapOfStrings(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    private static Object fromJSON(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJSON(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
