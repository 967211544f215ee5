/* Stand-in for the Facebook SDK's GraphJSONObjectCallback (shrunk name w). */
package com.facebook;

import org.json.JSONObject;

public interface w {
    void onCompleted(JSONObject object, d0 response);
}
