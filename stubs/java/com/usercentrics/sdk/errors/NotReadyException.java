// Stand-in for the Usercentrics SDK's "not initialized yet" failure.
package com.usercentrics.sdk.errors;

public class NotReadyException extends UsercentricsException {
    public NotReadyException() {
        super("Usercentrics was not initialized yet");
    }
}
