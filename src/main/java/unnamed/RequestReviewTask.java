package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.ReviewInfo;

/**
 * Asks the review service's connection for the app's review flow and completes the request with
 * it. Building the flow cannot fail, so the failure source Market hands over is not used.
 */
public final class RequestReviewTask implements Runnable {
    private final ReviewService service;
    private final TaskCompletionSource<ReviewInfo> result;

    public RequestReviewTask(ReviewService service, TaskCompletionSource<?> failure,
            TaskCompletionSource<ReviewInfo> result) {
        this.service = service;
        this.result = result;
    }

    @Override
    public void run() {
        result.trySetResult(service.connection.requestReviewInfo(service.packageName));
    }
}
