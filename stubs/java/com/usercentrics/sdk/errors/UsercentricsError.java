// Stand-in for the Usercentrics SDK's error handed to the failure callback of isReady.
package com.usercentrics.sdk.errors;

public class UsercentricsError extends Exception {
    public UsercentricsError(String message, Throwable cause) {
        super(message, cause);
    }
}
