/*
 * Stand-in for a shrunk helper class (h) over the Facebook SDK's enums as 1-based ints: the login
 * request code, login behavior, default audience and target app names.
 */
package com.appsflyer.internal;

public final class h {
    private static final String[] BEHAVIORS = {"NATIVE_WITH_FALLBACK", "NATIVE_ONLY", "KATANA_ONLY", "WEB_ONLY", "DIALOG_ONLY", "DEVICE_AUTH"};
    private static final String[] AUDIENCES = {"NONE", "ONLY_ME", "FRIENDS", "EVERYONE"};
    private static final String[] TARGET_APPS = {"facebook", "instagram"};

    private h() {
    }

    /** RequestCodeOffset.toRequestCode: 0xface plus the offset's index (1 is Login). */
    public static int a(int requestCodeOffset) {
        return 0xface + requestCodeOffset - 1;
    }

    /** LoginTargetApp.toString. */
    public static String e(int targetApp) {
        return TARGET_APPS[targetApp - 1];
    }

    /** DefaultAudience.name. */
    public static String o(int audience) {
        return AUDIENCES[audience - 1];
    }

    /** LoginBehavior.name, also the action of the login activity's intent. */
    public static String p(int behavior) {
        return BEHAVIORS[behavior - 1];
    }
}
