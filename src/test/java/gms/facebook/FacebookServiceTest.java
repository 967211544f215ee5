/*
 * Drives the Facebook login bridge end to end through GameHost. Each test launches the activity
 * and invokes bridge names either synchronously with call, or asynchronously with callAsync and a
 * cookie whose answer is read back with callback. The login helper catches the SDK activity
 * started for a result and feeds it a result code and intent, which simulates the user's answer,
 * then settles so the answer is delivered. The second test walks the failing branches: no token, a
 * canceled login, an error result, and a token for an account the Graph does not know.
 */
package gms.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.ralvilor.mahjong.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookServiceTest {
    /**
     * The fb_isLoggedIn reply while no token is held; reused before login, after logout and after
     * failed logins.
     */
    private static final String LOGGED_OUT = "{\"result\":{\"result\":false}}";

    /** fb_login, then the user's answer through the activity result; returns the login request. */
    private static LoginClient.Request login(GameHost host, int cookie, int resultCode, Intent data) {
        // The cookie ties the later callback to this call; nothing is answered until the started
        // activity returns a result.
        host.callAsync("fb_login", "{}", cookie);
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // The login must go through FacebookActivity and use exactly this request code, or the
        // result below would not be routed back to the SDK.
        assertEquals(0xface, started.requestCode);
        // Delivers the answer as onActivityResult would; settle then runs the queued work so the
        // caller can read the callback at once.
        shadowOf(host.activity).receiveResult(started.intent, resultCode, data);
        host.settle();
        // The SDK packs its request into the started intent, so the caller can inspect the
        // requested permissions and the PKCE fields.
        return started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
    }

    /**
     * Builds a successful login result in which the token is the user id with a prefix, so
     * fb_getSign can be checked against the same id: token("100001") carries access token
     * "EAA-100001".
     */
    private static Intent token(String userId) {
        return new Intent().putExtra("access_token", "EAA-" + userId).putExtra("user_id", userId);
    }

    @Test
    public void loginLoadsUserAndFriendsThenLogsOut() throws Exception {
        GameHost host = GameHost.launch();
        assertEquals(LOGGED_OUT, host.call("fb_isLoggedIn", "{}"));

        LoginClient.Request request = login(host, 7, Activity.RESULT_OK, token("100001"));
        assertEquals("{\"result\":\"success\"}", host.callback(7));
        // The requested permissions must include all three scopes; other entries are allowed.
        assertTrue(request.c.containsAll(java.util.Arrays.asList("public_profile", "user_friends", "openid")));
        // the PKCE verifier built from the stdlib calls: 43..128 unreserved characters, S256 challenge
        assertTrue(request.codeVerifier, request.codeVerifier.matches("[-._~A-Za-z0-9]{43,128}"));
        assertEquals(1, request.codeChallengeMethod);

        assertEquals("{\"result\":{\"result\":true}}", host.call("fb_isLoggedIn", "{}"));
        assertEquals("{\"result\":{\"userId\":\"100001\"}}", host.call("fb_getUserId", "{}"));
        assertEquals("{\"result\":{\"sign\":\"EAA-100001\"}}", host.call("fb_getSign", "{}"));

        // The user answer carries the id, the name and two photo URLs; the JSON escapes forward
        // slashes, hence the backslashes.
        host.callAsync("fb_loadUser", "{}", 8);
        assertEquals("{\"id\":\"100001\",\"name\":\"Ann Lee\","
                + "\"photoUrl\":\"https:\\/\\/graph.facebook.com\\/100001\\/picture?width=100&height=100\","
                + "\"photoUrlAlt\":\"https:\\/\\/pictures.graph.local\\/100001.jpg?height=100&width=100\"}", host.callback(8));

        host.callAsync("fb_loadAppFriends", "{}", 9);
        String friends = host.callback(9);
        // 100009 does not use the app; each friend has both photo URLs and no "picture"
        assertTrue(friends, friends.startsWith("{\"data\":[{\"id\":\"100002\",\"name\":\"Bo Chen\",\"photoUrl\":"));
        // These checks run on the raw string, so only the first friend's leading fields are fixed
        // in order.
        assertTrue(friends, friends.contains("\"id\":\"100003\"") && !friends.contains("100009") && !friends.contains("picture\":"));
        assertTrue(friends, friends.contains("\"photoUrlAlt\":\"https:\\/\\/pictures.graph.local\\/100003.jpg?height=100&width=100\""));

        // After logout the id and sign getters answer with empty strings rather than errors.
        assertEquals("{\"result\":{}}", host.call("fb_logout", "{}"));
        assertEquals(LOGGED_OUT, host.call("fb_isLoggedIn", "{}"));
        assertEquals("{\"result\":{\"userId\":\"\"}}", host.call("fb_getUserId", "{}"));
        assertEquals("{\"result\":{\"sign\":\"\"}}", host.call("fb_getSign", "{}"));
    }

    @Test
    public void cancelErrorAndMissingAnswers() {
        GameHost host = GameHost.launch();
        // without a token both loads answer with an error
        host.callAsync("fb_loadUser", "{}", 1);
        host.callAsync("fb_loadAppFriends", "{}", 2);
        assertEquals("{\"error\":\"fb_loadUser no user logged in\"}", host.callback(1));
        assertEquals("{\"error\":\"fb_loadAppFriends no user logged in\"}", host.callback(2));

        // A canceled login has no data intent; null goes straight through to the activity result.
        login(host, 3, Activity.RESULT_CANCELED, null);
        assertEquals("{\"result\":\"canceled\"}", host.callback(3));
        // RESULT_OK with an error_message and no token is reported as error and leaves the session
        // logged out.
        login(host, 4, Activity.RESULT_OK, new Intent().putExtra("error_message", "denied"));
        assertEquals("{\"result\":\"error\"}", host.callback(4));
        assertEquals(LOGGED_OUT, host.call("fb_isLoggedIn", "{}"));

        // a token whose account the Graph does not know: null answers give the code's error texts
        login(host, 5, Activity.RESULT_OK, token("100777"));
        assertEquals("{\"result\":\"success\"}", host.callback(5));
        host.callAsync("fb_loadUser", "{}", 6);
        host.callAsync("fb_loadAppFriends", "{}", 7);
        assertEquals("{\"error\":\"fb_loadUser recieved empty object\"}", host.callback(6));
        assertEquals("{\"error\":\"fb_loadAppFriends recieved empty object\"}", host.callback(7));
    }
}
