/* Stand-in for Play Games' Player. */
package com.google.android.gms.games;

/**
 * Holds only the player id, unlike the fuller Play Games Player.
 */
public final class Player {
    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
