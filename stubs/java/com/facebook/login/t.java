/* Stand-in for the Facebook SDK's app-wide login result handler without a callback (shrunk name t). */
package com.facebook.login;

import android.content.Intent;

import com.facebook.internal.h;

public final class t implements h {
    private final w loginManager;

    public t(w loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        return loginManager.onActivityResult(resultCode, data, null);
    }
}
