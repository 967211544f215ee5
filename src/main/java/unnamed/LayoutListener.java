package unnamed;

import android.view.ViewTreeObserver;

import androidx.compose.ui.platform.AndroidComposeView;

import com.helpshift.chat.HSChatFragment;
import com.hyprmx.android.sdk.banner.HyprMXBannerView;

/**
 * Runs on every global layout pass; kind picks both the handler and the type obj is cast to.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public LayoutListener(Object obj, int i) {
        this.obj = obj;
        this.kind = i;
    }

    @Override
    public final void onGlobalLayout() {
        Object obj = this.obj;
        // If obj does not match kind, the cast throws ClassCastException; every kind above 1 takes
        // the banner branch.
        switch (this.kind) {
            case 0:
                AndroidComposeView.d((AndroidComposeView) obj);
                break;
            case 1:
                HSChatFragment.b((HSChatFragment) obj);
                break;
            default:
                HyprMXBannerView.a((HyprMXBannerView) obj);
                break;
        }
    }

    public final Object obj;
    public final int kind;
}
