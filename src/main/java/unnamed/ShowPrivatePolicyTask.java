/*
 * Carries a privacy-policy request (data, activity, visibility) until it is run, then dispatches
 * on kind to the native dialog call; the constructor only stores the values and checks nothing.
 */
package unnamed;

import android.app.Activity;

import gms.ui.UINative;

import org.json.JSONObject;

/** Shows the privacy-policy dialog on the UI thread, chosen by kind. */
public final class ShowPrivatePolicyTask implements Runnable {
    private final JSONObject data;
    private final Activity activity;
    private final int visibility;
    private final int kind;

    public ShowPrivatePolicyTask(JSONObject data, Activity activity, int visibility, int kind) {
        this.data = data;
        this.activity = activity;
        this.visibility = visibility;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 11:
                UINative.showPrivatePolicyDialog(data, activity, visibility);
                break;
            // Any kind other than 11 fails only when the task runs, not when it is built.
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
