/*
 * Stand-in for Play Games' AchievementsClient: keeps the unlocked achievement ids in the local
 * state; the achievements screen is an intent for Play Games.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    private final Activity activity;

    AchievementsClient(Activity activity) {
        this.activity = activity;
    }

    public void unlock(String achievementId) {
        if (PlayGames.signedInPlayer(activity) == null || achievementId == null) {
            Log.w("PlayGames", "unlock of " + achievementId + " dropped: not signed in or no achievement");
            return;
        }
        // Unlocks only go to the local preferences here, whereas Play Games records them on its
        // servers for the player.
        PlayGames.state(activity).edit().putBoolean("achievement:" + achievementId, true).apply();
        Log.i("PlayGames", "achievement unlocked " + achievementId);
    }

    public Task<Intent> getAchievementsIntent() {
        if (PlayGames.signedInPlayer(activity) == null) {
            return Tasks.forException(new IllegalStateException("Not signed in to Play Games"));
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS").setPackage("com.google.android.gms"));
    }
}
