/* Stand-in for the Facebook SDK's request callback that hands a Graph answer's object to a w (shrunk name d, kind 1). */
package com.facebook;

public final class d implements a0.Callback {
    private final w callback;

    public d(w callback, int kind) {
        if (kind != 1) {
            throw new IllegalArgumentException("unknown kind " + kind);
        }
        this.callback = callback;
    }

    @Override
    public void a(d0 response) {
        callback.onCompleted(response.jsonObject, response);
    }
}
