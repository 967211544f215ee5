/*
 * Holds a built dialog and, when run, hands it to UINative.showDialogBuilder; 24 is the only kind
 * handled, and any other throws IllegalArgumentException when run.
 */
package unnamed;

import gms.ui.UINative;

/** Shows a built dialog on the UI thread, chosen by kind. */
public final class DialogShowTask implements Runnable {
    private final DialogBuilder builder;
    private final int kind;

    public DialogShowTask(DialogBuilder builder, int kind) {
        this.builder = builder;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 24:
                UINative.showDialogBuilder(builder);
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
