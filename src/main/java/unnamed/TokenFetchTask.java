package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Token work run on the messaging executor, chosen by kind; it completes the given source with
 * the result or the failure.
 */
public final class TokenFetchTask implements Runnable {
    private final int kind;
    private final FirebaseMessaging messaging;
    private final TaskCompletionSource<String> source;

    public TokenFetchTask(int kind, FirebaseMessaging messaging, TaskCompletionSource<String> source) {
        this.kind = kind;
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        switch (kind) {
            case 20:
                // Fetches the FCM token of this install.
                try {
                    source.setResult(messaging.blockingGetToken());
                } catch (Exception e) {
                    source.setException(e);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
