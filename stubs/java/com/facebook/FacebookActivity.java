/*
 * Stand-in for the Facebook SDK's login activity. Sign-in is not rebuilt: whoever plays the user
 * answers the request (extra "com.facebook.LoginFragment:Request") with the activity result, the
 * way the login dialog's redirect does: RESULT_OK with the extras "access_token", "user_id" and
 * optionally "expires_in" (seconds) and "id_token"; RESULT_OK with "error_message" for a failure;
 * RESULT_CANCELED when the user backs out.
 */
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}
