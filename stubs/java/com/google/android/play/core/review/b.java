/*
 * Stand-in for Play Core's review manager (shrunk name b): launches the review flow in the store
 * app, and the flow's task completes when the store answers through the result receiver.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import unnamed.ReviewFlowManager;
import unnamed.ReviewService;

public class b extends ReviewFlowManager {
    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";
    public final ReviewService a;

    public b(ReviewService service) {
        a = service;
    }

    public Task<Void> a(Activity activity, ReviewInfo reviewInfo) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Intent intent = new Intent(reviewInfo.getFlowIntent());
        intent.putExtra(EXTRA_RESULT_RECEIVER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // The flow tells nothing of what the user did: any answer completes it.
                source.trySetResult(null);
            }
        });
        activity.runOnUiThread(() -> activity.startActivity(intent));
        return source.getTask();
    }
}
