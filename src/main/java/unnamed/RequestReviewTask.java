package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.ReviewInfo;

/**
 * Asks the review service's connection for the app's review flow and completes the request with
 * it; an error on the way goes to the failure source.
 */
public final class RequestReviewTask implements Runnable {
    private final ReviewService service;
    private final TaskCompletionSource<?> failure;
    private final TaskCompletionSource<ReviewInfo> result;

    public RequestReviewTask(ReviewService service, TaskCompletionSource<?> failure,
            TaskCompletionSource<ReviewInfo> result) {
        this.service = service;
        this.failure = failure;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            result.trySetResult(service.connection.requestReviewInfo(service.packageName));
        } catch (RuntimeException e) {
            failure.trySetException(e);
        }
    }
}
