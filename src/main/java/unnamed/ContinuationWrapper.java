/*
 * Adapts a cancellable continuation to the waiter interfaces of a MutexLock, and most calls go
 * straight to the wrapped continuation. The two resume paths that take a CancellationHandler also
 * clear the lock's OWNER field. tryResume clears it only when the continuation accepts the resume.
 * resumeWithHandler clears it every time, before resuming. In both paths the handler the caller
 * passes is replaced by one bound to this lock and this wrapper.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

public final class ContinuationWrapper implements ResumableContinuation, SegmentWaiter {
    /**
     * The lock whose OWNER field is cleared when this waiter is resumed.
     */
    public final MutexLock state;
    public final CancellableContinuationCore continuation;

    public ContinuationWrapper(MutexLock state, CancellableContinuationCore continuation) {
        this.state = state;
        this.continuation = continuation;
    }

    @Override
    public boolean cancel(Throwable cause) {
        return this.continuation.cancel(cause);
    }

    @Override
    public ResumeToken tryResume(Object value, CancellationHandler onCancellation) {
        Unit unit = (Unit) value;
        // This handler, bound to the lock and this wrapper, is what the continuation receives; the
        // onCancellation argument is not passed on.
        TryResumeHandler serializedCancellation = new TryResumeHandler(state, this);
        ResumeToken token = this.continuation.tryResumeImpl(unit, serializedCancellation);
        // A null token means the continuation did not accept the resume, so the owner is left as
        // it was.
        if (token != null) {
            MutexLock.OWNER.set(state, null);
        }
        return token;
    }

    @Override
    public void invokeOnCancellation(QueueSegment segment, int index) {
        this.continuation.invokeOnCancellation(segment, index);
    }

    @Override
    public void resume(Object value, Function1 onCancellation) {
        Unit unit = (Unit) value;
        this.continuation.resume(unit, onCancellation);
    }

    @Override
    public CoroutineContext getContext() {
        return this.continuation.context;
    }

    @Override
    public boolean isActive() {
        // Active for as long as the continuation's state is still an IncompleteState.
        return this.continuation.getState() instanceof IncompleteState;
    }

    @Override
    public void completeResume(Object token) {
        this.continuation.completeResume(token);
    }

    @Override
    public void resumeWithHandler(Object value, CancellationHandler onCancellation) {
        Unit mutexValue = (Unit) value;
        // The owner is cleared before the continuation resumes, and the given onCancellation is
        // replaced by a CallbackFunction bound to the lock and this wrapper.
        MutexLock.OWNER.set(state, null);
        this.continuation.resume(mutexValue, new CallbackFunction(state, this));
    }

    @Override
    public void resumeWith(Object result) {
        this.continuation.resumeWith(result);
    }
}
