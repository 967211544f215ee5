/* Stand-in for the Facebook SDK's login result handler with the app's callback (shrunk name s). */
package com.facebook.login;

import android.content.Intent;

import com.facebook.internal.h;
import com.facebook.m;

public final class s implements h {
    private final w loginManager;
    private final m callback;

    public s(w loginManager, m callback) {
        this.loginManager = loginManager;
        this.callback = callback;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        return loginManager.onActivityResult(resultCode, data, callback);
    }
}
