/*
 * Stand-in for the APK expansion downloader's client entry: it starts the downloader service only
 * when the main expansion file for this package and version is missing from the obb folder.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public class DownloaderClientMarshaller {
    private static final String TAG = "DownloaderClientMarshaller";
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        String pkg = context.getPackageName();
        PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
        File main = new File(context.getObbDir(), "main." + info.getLongVersionCode() + "." + pkg + ".obb");
        if (main.isFile()) {
            Log.i(TAG, "expansion file present: " + main);
            return NO_DOWNLOAD_REQUIRED;
        }
        Log.i(TAG, "expansion file missing: " + main + ", starting " + serviceClass.getName());
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }
}
