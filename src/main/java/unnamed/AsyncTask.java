package unnamed;

import gms.notifications.NotificationsService;

import org.json.JSONObject;

/**
 * Notification work that NotificationsService runs on its thread pool, chosen by kind; each kind
 * does the job of the bridge name it is submitted for.
 */
public final class AsyncTask implements Runnable {
    private final int kind;
    private final JSONObject params;

    public AsyncTask(int kind, JSONObject params) {
        this.kind = kind;
        this.params = params;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // notifications_init: schedules one notification.
                NotificationsService.runScheduleOne(params);
                break;
            case 1:
                // notifications_array_cancel: cancels the listed tags.
                NotificationsService.runCancelTags(params);
                break;
            case 2:
                // notifications_array_init: schedules each notification of the array.
                NotificationsService.runScheduleArray(params);
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
