/* Stand-in for the Facebook SDK's CallbackManagerImpl.Callback (shrunk name internal.h). */
package com.facebook.internal;

import android.content.Intent;

public interface h {
    /** onActivityResult; true when the result was handled. */
    boolean a(int resultCode, Intent data);
}
