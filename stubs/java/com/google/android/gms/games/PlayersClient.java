/* Stand-in for Play Games' PlayersClient: the signed-in local player. */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Player> getCurrentPlayer() {
        // The sign-in state comes from the app's preferences, not from Play Games.
        String playerId = PlayGames.signedInPlayer(activity);
        return playerId != null ? Tasks.forResult(new Player(playerId)) : Tasks.forException(new IllegalStateException("Not signed in to Play Games"));
    }
}
