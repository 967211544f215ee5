/*
 * Saves and restores the consent session as three strings in a private preferences file: the
 * settings id, the version, and a JSON array holding one object per service with its consent
 * status and history. saveSession serializes each service through writeService, and
 * getStoredSettings parses them back through readService, so the keys written by one must match
 * the keys read by the other. A read that meets bad JSON yields an empty session instead of an
 * exception.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the consent session (settings id, version and the services with their consents) in the
 * consent SDK's preferences, so it survives a restart.
 */
public final class Storage {
    private static final String PREFERENCES = "usercentrics";
    private static final String SETTINGS_ID = "settings_id";
    private static final String SETTINGS_VERSION = "settings_version";
    private static final String SERVICES = "services";

    public final KeyValueStorage keyValueStorage;

    public Storage(Context context) {
        keyValueStorage = new KeyValueStorage(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE));
    }

    public StoredSettings getStoredSettings() {
        // Missing keys read as "", and a missing services entry reads as "[]", so a first launch
        // yields an empty id, an empty version and no services.
        String settingsId = keyValueStorage.preferences.getString(SETTINGS_ID, "");
        String version = keyValueStorage.preferences.getString(SETTINGS_VERSION, "");
        List<ServiceEntry> services = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(keyValueStorage.preferences.getString(SERVICES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // A service object that lacks a key or holds a value of the wrong type throws
                // JSONException here, which drops the whole session, not just that entry.
                services.add(readService(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A damaged session counts as none.
            return new StoredSettings("", "", Collections.emptyList());
        }
        return new StoredSettings(settingsId, version, services);
    }

    public void saveSession(ConsentSettings settings, List<ServiceEntry> services) {
        // The array is built before the editor is opened, so if serializing fails nothing is
        // written and the stored session stays as it was.
        JSONArray array = new JSONArray();
        try {
            for (ServiceEntry service : services) {
                array.put(writeService(service));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // All three keys go into one edit, so the id, version and services are replaced together;
        // apply updates memory at once and writes to disk in the background.
        keyValueStorage.preferences.edit()
                .putString(SETTINGS_ID, settings.getSettingsId())
                .putString(SETTINGS_VERSION, settings.getVersion())
                .putString(SERVICES, array.toString())
                .apply();
    }

    private static JSONObject writeService(ServiceEntry service) throws JSONException {
        JSONArray history = new JSONArray();
        for (ConsentHistoryItem item : service.getConsent().history) {
            history.put(new JSONObject()
                    .put("status", item.status)
                    .put("type", item.type.name())
                    .put("timestamp", item.timestampInMillis));
        }
        return new JSONObject()
                .put("templateId", service.getTemplateId())
                .put("name", service.getName())
                .put("status", service.getConsent().status)
                .put("history", history)
                .put("dataProcessor", service.getDataProcessor())
                .put("version", service.getVersion())
                .put("essential", service.isEssential())
                .put("category", service.getCategorySlug());
    }

    private static ServiceEntry readService(JSONObject json) throws JSONException {
        List<ConsentHistoryItem> history = new ArrayList<>();
        JSONArray array = json.getJSONArray("history");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Each history item becomes a ConsentHistoryItem in stored order; the overall status
            // is read separately from the top-level "status" key and is not derived from the
            // history.
            history.add(new ConsentHistoryItem(item.getBoolean("status"),
                    ConsentType.valueOf(item.getString("type")), item.getLong("timestamp")));
        }
        return new ServiceEntry(json.getString("templateId"), json.getString("name"),
                new ConsentState(history, json.getBoolean("status")), json.getString("dataProcessor"),
                json.getString("version"), json.getBoolean("essential"), json.getString("category"));
    }
}
