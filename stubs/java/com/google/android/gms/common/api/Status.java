/* Stand-in for Play services' Status: a status code with its message; only the message is read. */
package com.google.android.gms.common.api;

public class Status {
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
