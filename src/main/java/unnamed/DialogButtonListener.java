/*
 * Routes an alert dialog's button click to the UINative handler chosen by the kind fixed at
 * construction, passing the dialog and the platform's which value on unchanged.
 */
package unnamed;

import android.content.DialogInterface;

import gms.ui.UINative;

/** An alert button's click, chosen by kind: 0 ok, 1 cancel, 2 neutral. */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    private final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                UINative.onPositiveButtonClicked(dialog, which);
                break;
            case 1:
                UINative.onCancelButtonClicked(dialog, which);
                break;
            case 2:
                UINative.onNeutralButtonClicked(dialog, which);
                break;
            // A listener with any other kind is still built, and throws only when it is clicked.
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
