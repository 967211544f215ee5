/*
 * Stand-in for Play Games' PlayGames: the clients, working on a local state kept in the app's
 * preferences (sign-in, the install's player id, best scores, unlocked achievements).
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class PlayGames {
    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(activity);
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity);
    }

    static SharedPreferences state(Context context) {
        return context.getApplicationContext().getSharedPreferences("com.google.android.gms.games", Context.MODE_PRIVATE);
    }

    /** The signed-in player's id, or null. */
    static String signedInPlayer(Context context) {
        SharedPreferences state = state(context);
        return state.getBoolean("signed_in", false) ? state.getString("player_id", null) : null;
    }
}
