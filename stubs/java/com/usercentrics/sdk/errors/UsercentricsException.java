// Stand-in for the Usercentrics SDK's checked failure (bad options, missing ruleset or settings).
package com.usercentrics.sdk.errors;

public class UsercentricsException extends Exception {
    public UsercentricsException(String message) {
        super(message);
    }

    public UsercentricsException(String message, Throwable cause) {
        super(message, cause);
    }
}
