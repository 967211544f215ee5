// Stand-in for the Usercentrics SDK's user decision on one service: template id (a), consent (b).
package com.usercentrics.sdk;

public final class UserDecision {
    public final String a;
    public final boolean b;

    public UserDecision(String templateId, boolean consent) {
        this.a = templateId;
        this.b = consent;
    }
}
