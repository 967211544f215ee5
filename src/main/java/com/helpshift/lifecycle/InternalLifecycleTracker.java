/*
 * Tracks whether the app is in the foreground by counting activity starts and stops across all
 * activities, and forwards foreground, resumed and background events to one registered observer.
 * One shared instance holds the counters, the latest started or resumed activity behind a weak
 * reference, and a flag that hides a stop and restart caused by a configuration change from the
 * observer. addObserver replays the current state at once, so a late observer still learns it.
 */
package com.helpshift.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class InternalLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static InternalLifecycleTracker tracker;
    private int started = 0;
    private int stopped = 0;
    private boolean isConfigurationChanged = false;
    private boolean isAppForeground;
    private InternalLifecycleObserver observer;
    private WeakReference<Activity> activityWeakReference = new WeakReference<>(null);

    private InternalLifecycleTracker() {
    }

    public static InternalLifecycleTracker getInstance() {
        if (tracker == null) {
            tracker = new InternalLifecycleTracker();
        }
        return tracker;
    }

    /**
     * Replaces any earlier observer; before any activity has started, the weak reference holds
     * null, so notifyBackground receives null.
     */
    public void addObserver(InternalLifecycleObserver observer) {
        this.observer = observer;
        if (isAppForeground) {
            observer.notifyForeground(activityWeakReference.get());
        } else {
            observer.notifyBackground(activityWeakReference.get());
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        started++;
        activityWeakReference = new WeakReference<>(activity);
        // Example: a rotation stops activity A with isChangingConfigurations true, then restarts
        // it; notifyForeground is skipped and the flag is cleared below.
        if (!isConfigurationChanged) {
            if (!isAppForeground) {
                if (observer != null)
                    observer.notifyForeground(activity);
            }
            isAppForeground = true;
        }
        isConfigurationChanged = false;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        if (observer != null) {
            observer.notifyResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        stopped++;
        // A stop caused by a configuration change (e.g. rotation) is not a move to background
        isConfigurationChanged = activity.isChangingConfigurations();
        // The counts match only once every start has a stop: A started, B started, A stopped gives
        // 2 against 1, so the app stays foreground.
        if (!isConfigurationChanged && started == stopped) {
            isAppForeground = false;
            activityWeakReference = new WeakReference<>(null);
            if (observer != null) {
                observer.notifyBackground(activity);
            }
        }

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }


}
