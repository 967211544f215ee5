/*
 * Stand-in for the APK expansion downloader service: on start it asks the licence server (a
 * stand-in that always refuses) for the file list; refused, it downloads nothing and stops.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";
    public static final int STATE_IDLE = 1;
    public static final int STATE_FAILED_UNLICENSED = 15;

    private volatile int state = STATE_IDLE;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    public int getState() {
        return state;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new LicenseChecker(this, getPublicKey()).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void dontAllow(int reason) {
                Log.i(TAG, "licence refused (" + reason + "), no download");
                state = STATE_FAILED_UNLICENSED;
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
