/*
 * Stand-in for a shrunk runnable of the SDKs (p): one class, a switch over the kinds that are
 * constructed. Kind 5 clears the Facebook app events user data (run on the app events executor).
 */
package com.appsflyer.internal;

import com.facebook.appevents.z;

public class p implements Runnable {
    private final int kind;

    public p(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                z.clear();
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
