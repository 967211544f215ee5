/* Stand-in for the Facebook SDK's request callback that hands a Graph answer's "data" array to a v (shrunk name u). */
package com.facebook;

public final class u implements a0.Callback {
    private final v callback;

    public u(v callback) {
        this.callback = callback;
    }

    @Override
    public void a(d0 response) {
        callback.onCompleted(response.jsonObject == null ? null : response.jsonObject.optJSONArray("data"), response);
    }
}
