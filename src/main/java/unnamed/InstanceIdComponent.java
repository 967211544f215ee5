package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The instance-id component of a FirebaseAppHolder: it fetches this install's push token on the
 * messaging executor, whose one thread makes the fetches run one at a time.
 */
public final class InstanceIdComponent implements ComponentKey {
    /** Read by NotificationsService.registerForRemoveNotifications, which locks nothing with it. */
    public static final Object LOCK = new Object();
    private final FirebaseAppHolder app;

    InstanceIdComponent(FirebaseAppHolder app) {
        this.app = app;
    }

    public Task<TokenResult> fetchToken() {
        final FirebaseMessaging messaging = FirebaseMessaging.getInstance(app);
        final TaskCompletionSource<TokenResult> source = new TaskCompletionSource<>();
        messaging.f.execute(() -> {
            try {
                source.setResult(new TokenResult(messaging.blockingGetToken()));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
