/*
 * Click listener that runs a stored Kotlin function in one of three ways chosen by kind: it
 * invokes the function directly, or it passes the function and the clicked view to one of two
 * static Chartboost helpers.
 */
package unnamed;

import android.view.View;

import com.usercentrics.sdk.ui.components.UCButton;

import kotlin.jvm.functions.Function0;

public final class ClickDispatcher implements View.OnClickListener {
    public ClickDispatcher(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Function0 function = this.action;
        switch (this.kind) {
            case 0:
                int ignored = UCButton.t;
                function.invoke();
                break;
            case 1:
                com.chartboost.sdk.impl.rd.a(function, view);
                break;
            // Any kind other than 0 or 1 lands here.
            default:
                com.chartboost.sdk.impl.vl.a(function, view);
                break;
        }
    }

    public final int kind;
    public final Function0 action;
}
