// Stands in for the Usercentrics settings server, which can't be had here: it serves the ruleset
// and the settings from data files on the class path (usercentrics/<ruleset id>.json and
// usercentrics/settings/<settings id>.json), answering as the server would, in JSON.
package com.usercentrics.sdk.v2.settings.api;

import android.util.Log;

import com.usercentrics.sdk.errors.UsercentricsException;

import java.io.ByteArrayOutputStream;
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
        // Ids are names of files: anything that could leave the folder is not found.
        if (!path.matches("usercentrics/[A-Za-z0-9/_.-]+\\.json") || path.contains("..")) {
            throw new UsercentricsException("Not found: " + what);
        }
        ClassLoader loader = SettingsApi.class.getClassLoader();
        try (InputStream in = loader == null ? null : loader.getResourceAsStream(path)) {
            if (in == null) {
                throw new UsercentricsException("Not found: " + what);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            Log.d(TAG, "served " + what);
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new UsercentricsException("Cannot read " + what, e);
        }
    }
}
