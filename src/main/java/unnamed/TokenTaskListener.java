/*
 * Bridges a Play services task completion to the notifications service: when the TokenResult task
 * finishes, the stored listener and the task are passed on according to kind.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import gms.notifications.NotificationsService;

/**
 * Listens for a finished token task and hands it on, chosen by kind.
 */
public final class TokenTaskListener implements OnCompleteListener<TokenResult> {
    private final NotificationsService.OnReceiveTokenListener listener;
    private final int kind;

    public TokenTaskListener(NotificationsService.OnReceiveTokenListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onComplete(@NonNull Task<TokenResult> task) {
        switch (kind) {
            case 13:
                NotificationsService.handleRemoveTokenTask(listener, task);
                break;
            default:
                // Kinds other than 13 throw only when the task completes, not when the listener is
                // built.
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
