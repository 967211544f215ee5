// Stands in for the Usercentrics settings server, which can't be had here: it serves the ruleset
// and the settings from data files on the class path (usercentrics/<ruleset id>.json and
// usercentrics/settings/<settings id>.json), answering as the server would, in JSON.
package com.usercentrics.sdk.v2.settings.api;

import android.util.Log;

import com.usercentrics.sdk.errors.UsercentricsException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsApi {
    private static final String TAG = "SettingsApi";

    private SettingsApi() {
    }

    public static JSONObject fetchRuleSet(String ruleSetId) throws UsercentricsException {
        return fetch("usercentrics/" + ruleSetId + ".json", "ruleset " + ruleSetId);
    }

    public static JSONObject fetchSettings(String settingsId) throws UsercentricsException {
        return fetch("usercentrics/settings/" + settingsId + ".json", "settings " + settingsId);
    }

    private static JSONObject fetch(String path, String what) throws UsercentricsException {
        try (InputStream in = SettingsApi.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new UsercentricsException("Not found: " + what);
            }
            Log.d(TAG, "served " + what);
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new UsercentricsException("Cannot read " + what, e);
        }
    }
}
