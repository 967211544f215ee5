/* Stand-in for the Facebook SDK's GraphJSONArrayCallback (shrunk name v). */
package com.facebook;

import org.json.JSONArray;

public interface v {
    void onCompleted(JSONArray objects, d0 response);
}
