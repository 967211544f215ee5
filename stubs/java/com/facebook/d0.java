/* Stand-in for the Facebook SDK's GraphResponse (shrunk name d0): the answer's object, or an error. */
package com.facebook;

import org.json.JSONObject;

public final class d0 {
    public final a0 request;
    public final JSONObject jsonObject;
    public final String error;

    d0(a0 request, JSONObject jsonObject, String error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }
}
