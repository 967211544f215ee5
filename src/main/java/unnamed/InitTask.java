/*
 * Runnable that hands its stored Context to one static method chosen by kind. The methods come
 * from AppCompatDelegate, Chartboost, MyTargetManager, ProfileInstallerInitializer and other SDK
 * helpers, and nothing else happens when the task runs.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.chartboost.sdk.Chartboost;
import com.my.target.common.MyTargetManager;

 public final class InitTask implements Runnable {
    public InitTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        // Kinds 0 through 7 each map to a distinct call; 8 and any other value, negatives
        // included, fall to the AppLovin helper in the default branch.
        switch (this.kind) {
            case 0:
                AppCompatDelegate.a(context);
                break;
            case 1:
                AppCompatDelegate.b(context);
                break;
            case 2:
                Chartboost.a(context);
                break;
            case 3:
                MyTargetManager.a(context);
                break;
            case 4:
                ProfileInstallerInitializer.c(context);
                break;
            case 5:
                ProfileInstallerInitializer.b(context);
                break;
            case 6:
                com.my.tracker.obfuscated.b1.e(context);
                break;
            case 7:
                com.my.target.ba.a(context);
                break;
            default:
                com.applovin.impl.i1.c(context);
                break;
        }
    }

    public final int kind;
    public final Context context;
}
