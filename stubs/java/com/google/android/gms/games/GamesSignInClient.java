/*
 * Stand-in for Play Games' GamesSignInClient. Sign-in is not rebuilt: signIn() signs in the
 * install's local player when Play services is on the device and fails otherwise.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class GamesSignInClient {
    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedInPlayer(activity) != null));
    }

    public Task<AuthenticationResult> signIn() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            return Tasks.forException(new IllegalStateException("Play Games sign-in failed: Google Play services is missing (" + status + ")"));
        }
        SharedPreferences state = PlayGames.state(activity);
        String playerId = state.getString("player_id", null);
        if (playerId == null) {
            // The player id is a random local one kept per install, whereas Play Games gives the
            // signed-in account's own player id.
            playerId = "g" + Long.toUnsignedString(new SecureRandom().nextLong());
        }
        state.edit().putString("player_id", playerId).putBoolean("signed_in", true).apply();
        Log.i("PlayGames", "signed in player " + playerId);
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
