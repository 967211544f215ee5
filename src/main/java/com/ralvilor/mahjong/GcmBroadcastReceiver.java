package com.ralvilor.mahjong;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives GCM broadcasts and hands each one to GcmIntentService, holding a wake lock until the
 * service calls completeWakefulIntent with the intent it was given.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "com.ralvilor.mahjong.wakelockid";
    private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        Intent work = new Intent(intent).setComponent(service);
        synchronized (wakeLocks) {
            int id = nextId++;
            if (nextId <= 0) {
                nextId = 1;
            }
            work.putExtra(EXTRA_WAKE_LOCK_ID, id);
            if (context.startService(work) == null) {
                return;
            }
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mahjong:gcm");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
            wakeLocks.put(id, wakeLock);
        }
    }

    /** Releases the wake lock taken for this intent; false when it carries none or it is gone. */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            wakeLocks.remove(id);
            return true;
        }
    }
}
