/* Stand-in for Play Games' PlayGamesSdk: notes that the app initialised Play Games. */
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        PlayGames.state(context).edit().putBoolean("initialized", true).apply();
        Log.i("PlayGames", "initialized for " + context.getPackageName());
    }
}
