/*
 * Stand-in for the Facebook SDK's GraphRequest (shrunk name a0). The Graph API is not reached: the
 * answer comes from a small local dataset of accounts (graph_accounts.json beside this class), for
 * the account of the request's token: "me", and "me/friends" (the friends who use the app), with
 * the fields the parameters ask for.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers each request from a bundled JSON resource keyed by user id instead of calling the Graph
 * API, checking the token, the account and then the path. Errors come back as a message string in
 * d0 rather than as an error object.
 */
public class a0 {
    /** The SDK's GraphRequest.Callback. */
    public interface Callback {
        void a(d0 response);
    }

    /** The parameters. */
    public Bundle d;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public a0(AccessToken accessToken, String graphPath, Bundle parameters, String httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.d = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    /** executeAsync: the answer reaches the callback on the main thread. */
    public void d() {
        // The SDK runs the request off the main thread, but here the lookup itself also runs on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            d0 response = execute();
            if (callback != null) {
                callback.a(response);
            }
        });
    }

    private d0 execute() {
        try {
            if (accessToken == null || accessToken.a()) {
                return new d0(null, "An active access token must be used to query information about the current user.");
            }
            JSONObject accounts = accounts();
            JSONObject me = accounts.optJSONObject(accessToken.j);
            if (me == null) {
                return new d0(null, "Object with ID '" + accessToken.j + "' does not exist");
            }
            String[] fields = d.getString("fields", "id,name").split(",");
            if ("me".equals(graphPath)) {
                return new d0(select(accessToken.j, me, fields), null);
            }
            if ("me/friends".equals(graphPath)) {
                int limit = Integer.parseInt(d.getString("limit", "25"));
                JSONArray friends = me.optJSONArray("friends");
                JSONArray data = new JSONArray();
                for (int n = 0; friends != null && n < friends.length() && data.length() < limit; n++) {
                    JSONObject friend = accounts.optJSONObject(friends.getString(n));
                    if (friend != null) {
                        data.put(select(friends.getString(n), friend, fields));
                    }
                }
                // Only data is returned, without the paging and summary that the Graph API adds to
                // this edge.
                return new d0(new JSONObject().put("data", data), null);
            }
            return new d0(null, "Unknown path components: /" + graphPath);
        } catch (IOException | JSONException e) {
            return new d0(null, e.getMessage());
        }
    }

    private static JSONObject accounts() throws IOException, JSONException {
        try (InputStream in = a0.class.getResourceAsStream("graph_accounts.json")) {
            if (in == null) {
                throw new IOException("graph_accounts.json is missing");
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The asked fields of an account; "picture" may carry .height(N).width(N). */
    private static JSONObject select(String id, JSONObject account, String[] fields) throws JSONException {
        JSONObject out = new JSONObject();
        for (String field : fields) {
            String spec = field.trim();
            String key = spec.contains(".") ? spec.substring(0, spec.indexOf('.')) : spec;
            if (key.equals("id")) {
                out.put("id", id);
            } else if (key.equals("picture")) {
                int height = size(spec, "height");
                int width = size(spec, "width");
                out.put("picture", new JSONObject().put("data", new JSONObject().put("height", height).put("width", width)
                        .put("url", account.getString("picture") + "?height=" + height + "&width=" + width)));
            } else if (!key.equals("friends") && account.has(key)) {
                out.put(key, account.get(key));
            }
        }
        return out;
    }

    private static int size(String spec, String name) {
        Matcher matcher = Pattern.compile("\\." + name + "\\((\\d+)\\)").matcher(spec);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 50;
    }
}
