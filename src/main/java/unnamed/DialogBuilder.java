package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/** The alert dialog builder UINative uses: the platform's AlertDialog.Builder. */
public class DialogBuilder extends AlertDialog.Builder {
    public DialogBuilder(Context context) {
        super(context);
    }
}
