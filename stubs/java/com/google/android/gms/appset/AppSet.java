/*
 * Stand-in for Play services' AppSet: its client's task yields an App Set ID made once per install
 * and kept in the app's preferences.
 */
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class AppSet {
    public static Client getClient(Context context) {
        return new Client(context.getApplicationContext());
    }

    public static final class Client {
        private final Context context;

        Client(Context context) {
            this.context = context;
        }

        public Task<AppSetIdInfo> getAppSetIdInfo() {
            SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appset", Context.MODE_PRIVATE);
            String id = prefs.getString("app_set_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("app_set_id", id).commit();
            }
            return Tasks.forResult(new AppSetIdInfo(id));
        }
    }
}
