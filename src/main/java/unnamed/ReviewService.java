package unnamed;

import android.content.Context;

/**
 * The in-app review service of the Play Store. It has a connection only when the Play Store app
 * is installed.
 */
public final class ReviewService {
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    public static final ServiceLogger logger = new ServiceLogger("ReviewService");

    public final String packageName;
    public final ServiceConnector connection;

    public ReviewService(Context context) {
        packageName = context.getPackageName();
        connection = ServiceConnector.isInstalled(context, PLAY_STORE_PACKAGE)
                ? new ServiceConnector(PLAY_STORE_PACKAGE) : null;
    }
}
