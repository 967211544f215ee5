/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl (shrunk name internal.i): result handlers by
 * request code, per manager (a) and app-wide (c, guarded by the lock b).
 */
package com.facebook.internal;

import com.facebook.k;

import java.util.HashMap;

public class i implements k {
    public static final io.sentry.hints.k b = new io.sentry.hints.k();
    public static final HashMap<Integer, h> c = new HashMap<>();

    public final HashMap<Integer, h> a = new HashMap<>();
}
