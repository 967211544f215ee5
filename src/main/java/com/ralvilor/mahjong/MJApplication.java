package com.ralvilor.mahjong;

import android.app.Application;

import gms.statistics.AnalyticsSender;

/**
 * The application class named in the manifest. It sets up the analytics and consent SDKs before
 * any activity starts, so listeners registered there see the first launch.
 */
public class MJApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsSender.onCreateApp(this);
    }
}
