/*
 * Stand-in for Play Games' LeaderboardsClient: keeps each leaderboard's best submitted score in the
 * local state; the leaderboard screen is an intent for Play Games.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final Activity activity;

    LeaderboardsClient(Activity activity) {
        this.activity = activity;
    }

    public void submitScore(String leaderboardId, long score) {
        if (PlayGames.signedInPlayer(activity) == null || leaderboardId == null) {
            Log.w("PlayGames", "score " + score + " for " + leaderboardId + " dropped: not signed in or no leaderboard");
            return;
        }
        SharedPreferences state = PlayGames.state(activity);
        String key = "leaderboard:" + leaderboardId;
        // Scores only go to the local state here, keeping the highest, whereas Play Games sends
        // them to its servers, where the leaderboard's own sort order decides the best.
        state.edit().putLong(key, Math.max(score, state.getLong(key, Long.MIN_VALUE))).apply();
        Log.i("PlayGames", "score " + score + " submitted to " + leaderboardId);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (PlayGames.signedInPlayer(activity) == null) {
            return Tasks.forException(new IllegalStateException("Not signed in to Play Games"));
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .setPackage("com.google.android.gms")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
    }
}
