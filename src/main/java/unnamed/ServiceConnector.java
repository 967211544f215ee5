package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.play.core.review.ReviewInfo;

/**
 * The link to a store app's review service, made while the store's package is installed. Its work
 * runs on one shared background thread.
 */
public final class ServiceConnector {
    private static HandlerThread thread;
    private static Handler handler;
    private final String servicePackage;

    public ServiceConnector(String servicePackage) {
        this.servicePackage = servicePackage;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Handler getHandler() {
        synchronized (ServiceConnector.class) {
            if (thread == null || !thread.isAlive()) {
                thread = new HandlerThread("ReviewService");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            return handler;
        }
    }

    /** The review flow for an app: the store's page of that app, opened in the store. */
    public ReviewInfo requestReviewInfo(String packageName) {
        Intent flow = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        flow.setPackage(servicePackage);
        return new ReviewInfo(flow);
    }
}
