package unnamed;

import android.view.ViewTreeObserver;

import androidx.compose.ui.platform.AndroidComposeView;

import com.helpshift.chat.HSChatFragment;
import com.hyprmx.android.sdk.banner.HyprMXBannerView;

/**
 * Runs on every global layout pass; kind picks both the handler and the type target is cast to.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public LayoutListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onGlobalLayout() {
        // If target does not match kind, the cast throws ClassCastException; every kind above 1 takes
        // the banner branch.
        switch (this.kind) {
            case 0:
                AndroidComposeView.d((AndroidComposeView) target);
                break;
            case 1:
                HSChatFragment.b((HSChatFragment) target);
                break;
            default:
                HyprMXBannerView.a((HyprMXBannerView) target);
                break;
        }
    }

    public final Object target;
    public final int kind;
}
