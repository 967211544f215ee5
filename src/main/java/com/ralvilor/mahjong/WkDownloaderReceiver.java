/*
 * Restarts the expansion-file download when a broadcast arrives, handing the context and intent to
 * the downloader library together with GlDownloaderService.
 */
package com.ralvilor.mahjong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Starts the expansion file download service if a download is still required.
 */
public class WkDownloaderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, GlDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only printed, so the receiver returns without starting
            // anything.
            e.printStackTrace();
        }
    }
}
