// Stand-in for the Usercentrics SDK's consent of one service: template id (a), status (b), history (c),
// type of the last change (d), data processor (e), version (f), essential (g), category (h).
package com.usercentrics.sdk;

import java.util.List;

import unnamed.ConsentType;

public final class UsercentricsServiceConsent {
    public final String a;
    public final boolean b;
    public final List<UsercentricsConsentHistoryEntry> c;
    public final ConsentType d;
    public final String e;
    public final String f;
    public final boolean g;
    public final String h;

    public UsercentricsServiceConsent(String templateId, boolean status, List<UsercentricsConsentHistoryEntry> history,
                                      ConsentType type, String dataProcessor, String version, boolean isEssential,
                                      String category) {
        this.a = templateId;
        this.b = status;
        this.c = history;
        this.d = type;
        this.e = dataProcessor;
        this.f = version;
        this.g = isEssential;
        this.h = category;
    }

    @Override
    public String toString() {
        return a + "=" + b;
    }
}
