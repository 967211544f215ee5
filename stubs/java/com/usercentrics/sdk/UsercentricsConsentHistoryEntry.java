// Stand-in for the Usercentrics SDK's consent history entry: status (a), type (b), time (c).
package com.usercentrics.sdk;

import unnamed.ConsentType;

public final class UsercentricsConsentHistoryEntry {
    public final boolean a;
    public final ConsentType b;
    public final long c;

    public UsercentricsConsentHistoryEntry(boolean status, ConsentType type, long timestampInMillis) {
        this.a = status;
        this.b = type;
        this.c = timestampInMillis;
    }
}
