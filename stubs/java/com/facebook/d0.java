/* Stand-in for the Facebook SDK's GraphResponse (shrunk name d0): the answer's object, or an error. */
package com.facebook;

import org.json.JSONObject;

public final class d0 {
    public final JSONObject jsonObject;
    public final String error;

    d0(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }
}
