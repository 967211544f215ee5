package unnamed;

import java.util.HashMap;

/** Names the game sends (leaderboards, achievements) to their Play Games ids. */
public class PlayGamesIdMap extends HashMap<String, String> {
}
