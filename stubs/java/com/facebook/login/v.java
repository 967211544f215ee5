/* Stand-in for the Facebook SDK's LoginLoggerHolder (shrunk name v): one login logger for the app. */
package com.facebook.login;

import android.content.Context;

public final class v {
    public static final v a = new v();

    private Context context;
    private r logger;

    /** getLogger; null without a context. */
    public synchronized r a(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        if (logger == null || this.context != app) {
            this.context = app;
            logger = new r(app);
        }
        return logger;
    }
}
