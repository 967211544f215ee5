/* Stand-in for Play services' AppSetIdInfo: the App Set ID that an AppSet client's task yields. */
package com.google.android.gms.appset;

public class AppSetIdInfo {
    private final String id;

    public AppSetIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
