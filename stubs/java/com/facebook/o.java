/* Stand-in for a shrunk Facebook SDK helper (o) that throws a FacebookException with a message. */
package com.facebook;

public final class o {
    private o() {
    }

    public static void e(String message) {
        throw new FacebookException(message);
    }
}
