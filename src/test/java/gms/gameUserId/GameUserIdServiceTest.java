/*
 * Tests the game user id service against Play Games state that the test reads back from a shared
 * preferences file. init either stores a player id and sends onUserIdReceived, or sends
 * onAuthFailed; the getters then reflect that state. gameServiceCall messages sent through ndk
 * drive score submission, achievements, the sign-in query and the Play Games screens. The service
 * keeps its state in static fields, so each test first resets them.
 */
package gms.gameUserId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.ralvilor.mahjong.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameUserIdServiceTest {
    /** Each test is a new process: the service's static state starts empty. */
    @Before
    public void newProcess() throws Exception {
        // Resets the three named static fields by reflection: the boolean one to false, the others
        // to null. If any field is renamed, getDeclaredField throws and every test fails in setup.
        for (String name : new String[] {"_googleUserId", "_tryToAuth", "_lastException"}) {
            java.lang.reflect.Field field = GameUserIdService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    /**
     * Registers a package under the Play services name with the shadow package manager; without it
     * the service reports Play services as missing.
     */
    private static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static SharedPreferences games() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.games", Context.MODE_PRIVATE);
    }

    @Test
    public void firstFailureSignsInAndGameServicesFollow() throws Exception {
        installPlayServices();
        GameHost host = GameHost.launch();
        // Before init the id getter answers an empty result object.
        assertEquals("{\"result\":{}}", host.call("GameUserIdService_getUserId", "{}"));

        // init completes within the call; the player id it stores is the one the event and the
        // getters must report.
        host.call("GameUserIdService_init", "{}");
        String playerId = games().getString("player_id", null);
        assertNotNull(playerId);
        assertEquals("{\"value\":\"" + playerId + "\"}", host.event("GameUserIdService_onUserIdReceived"));
        assertEquals("{\"result\":{\"value\":true}}", host.call("GameUserIdService_isSignedIn", "{}"));
        assertEquals("{\"result\":{\"value\":\"" + playerId + "\"}}", host.call("GameUserIdService_getUserId", "{}"));

        // The board name maps to a leaderboard id, and the score is stored under "leaderboard:"
        // plus that id.
        host.ndk("gameServiceCall", "{\"method\":\"submitScore\",\"board\":\"mtq_leaders\",\"score\":420}");
        assertEquals(420, games().getLong("leaderboard:CgkIxZSt-aABEAIQAA", 0));
        host.ndk("gameServiceCall", "{\"method\":\"isSignedIn\",\"callback\":\"onSigned\"}");
        assertEquals("{\"result\":\"true\"}", host.message("onSigned"));

        // Only the achievement at 100 is unlocked; the one at 99 leaves its key absent, so
        // progress below 100 does not unlock.
        host.ndk("gameServiceCall", "{\"method\":\"achievement\",\"data\":{\"get_pairs_1\":100,\"get_pairs_2\":99}}");
        assertTrue(games().getBoolean("achievement:CgkIxZSt-aABEAIQBg", false));
        assertFalse(games().contains("achievement:CgkIxZSt-aABEAIQBw"));

        ShadowActivity activity = shadowOf(host.activity);
        // The leaderboard screen is started for a result with request code 10006 and the board's
        // id as an extra; the achievements screen uses the same request code.
        host.ndk("gameServiceCall", "{\"method\":\"showLeaderboard\",\"board\":\"mtq_leaders\"}");
        ShadowActivity.IntentForResult board = activity.getNextStartedActivityForResult();
        assertEquals(10006, board.requestCode);
        assertEquals("CgkIxZSt-aABEAIQAA", board.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        host.ndk("gameServiceCall", "{\"method\":\"showAchievements\"}");
        assertEquals(10006, activity.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void laterFailureIsReportedAndNotSignedInBranches() throws Exception {
        GameHost host = GameHost.launch();
        // no Play services: the first failure's sign-in fails too, and that failure is sent
        host.call("GameUserIdService_init", "{}");
        // Without Play services, init's fallback sign-in fails as well, and the failure text
        // reaches the game.
        assertTrue(host.event("GameUserIdService_onAuthFailed"), host.event("GameUserIdService_onAuthFailed").contains("Play services is missing"));
        assertNull(host.event("GameUserIdService_onUserIdReceived"));
        assertEquals("{\"result\":{\"value\":false}}", host.call("GameUserIdService_isSignedIn", "{}"));

        // While not signed in, the isSignedIn callback answers the string "false" and a submitted
        // score is not stored.
        host.ndk("gameServiceCall", "{\"method\":\"isSignedIn\",\"callback\":\"onSigned\"}");
        assertEquals("{\"result\":\"false\"}", host.message("onSigned"));
        host.ndk("gameServiceCall", "{\"method\":\"submitScore\",\"board\":\"mtq_leaders\",\"score\":5}");
        assertFalse(games().contains("leaderboard:CgkIxZSt-aABEAIQAA"));

        // not signed in: showLeaderboard starts sign-in instead of a screen
        installPlayServices();
        // Play services is now present but the user is not signed in, so showLeaderboard signs in
        // rather than opening a screen; signed_in becomes true, and a later init delivers an id.
        host.ndk("gameServiceCall", "{\"method\":\"showLeaderboard\",\"board\":\"mtq_leaders\"}");
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        assertTrue(games().getBoolean("signed_in", false));
        host.call("GameUserIdService_init", "{}");
        assertNotNull(host.event("GameUserIdService_onUserIdReceived"));
    }
}
