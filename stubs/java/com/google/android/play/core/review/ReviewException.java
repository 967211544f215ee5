/* Stand-in for Play Core's ReviewException: a failed review request, its text is the status message. */
package com.google.android.play.core.review;

import com.google.android.gms.common.api.Status;

public class ReviewException extends Exception {
    public ReviewException(Status status) {
        super(status.getStatusMessage());
    }
}
