/*
 * Supplies the game-specific values that BaseAlarmReceiver's overrides ask for: the game's
 * activity class and two drawables, one for the large icon and one for the small notification
 * icon.
 */
package com.ralvilor.mahjong.util;

import android.app.Activity;

import com.ralvilor.mahjong.MJGameActivity;
import com.vizorapps.mahjong.R;

import gms.notifications.BaseAlarmReceiver;

/**
 * Receives the alarms that NotificationsService schedules and posts the game's notification.
 */
public class AlarmReceiver extends BaseAlarmReceiver {
    @Override
    public Class<? extends Activity> getActivityClass() {
        return MJGameActivity.class;
    }

    @Override
    public int getIcon() {
        return R.drawable.icon;
    }

    /**
     * A different drawable from getIcon's, used for the small icon slot.
     */
    @Override
    public int getSmallIcon() {
        return R.drawable.icon_notif;
    }
}
