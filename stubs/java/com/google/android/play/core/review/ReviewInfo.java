/* Stand-in for Play Core's ReviewInfo: the review flow the store handed out, as the intent that opens it. */
package com.google.android.play.core.review;

import android.content.Intent;

public class ReviewInfo {
    private final Intent flowIntent;

    public ReviewInfo(Intent flowIntent) {
        this.flowIntent = flowIntent;
    }

    public Intent getFlowIntent() {
        return flowIntent;
    }
}
