package unnamed;

import android.content.Context;

import com.usercentrics.sdk.UsercentricsOptions;

/**
 * A consent SDK call held for later, chosen by kind: 10 initializes with the options and context.
 */
public final class UsercentricsInitTask implements Runnable {
    public final int kind;
    public final UsercentricsOptions options;
    public final Context context;

    public UsercentricsInitTask(int kind, UsercentricsOptions options, Context context) {
        this.kind = kind;
        this.options = options;
        this.context = context;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10:
                UsercentricsSdk.initialize(options, context);
                break;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
