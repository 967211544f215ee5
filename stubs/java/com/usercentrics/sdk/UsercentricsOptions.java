// Stand-in for the Usercentrics SDK's options: settings id (a), default language (b), version (c),
// timeout (d), log level (e), ruleset id (f), consent mediation (g), network mode (h), init timeout (i).
package com.usercentrics.sdk;

import unnamed.UsercentricsLogLevel;

public final class UsercentricsOptions {
    public String a;
    public String b;
    public String c;
    public long d;
    public UsercentricsLogLevel e;
    public String f;
    public boolean g;
    public String h;
    public long i;

    public UsercentricsOptions(String settingsId, String defaultLanguage, String version, long timeoutMillis,
                               UsercentricsLogLevel loggerLevel, String ruleSetId, boolean consentMediation,
                               String networkMode, long initTimeoutMillis) {
        this.a = settingsId;
        this.b = defaultLanguage;
        this.c = version;
        this.d = timeoutMillis;
        this.e = loggerLevel;
        this.f = ruleSetId;
        this.g = consentMediation;
        this.h = networkMode;
        this.i = initTimeoutMillis;
    }
}
