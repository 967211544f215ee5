/*
 * Continuation that, when resumed, stores the result, sets the sign bit of resultLabel and
 * re-enters the owning FileStore's execute with itself as the argument.
 */
package unnamed;

public final class SuspendingContinuation extends BaseContinuation {

    public SuspendingContinuation(FileStore fileStore, ContinuationHandle completion) {
        super(completion);
        this.owner = fileStore;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultLabel |= Integer.MIN_VALUE;
        return this.owner.execute(this);
    }

    public final FileStore owner;
    public Object result;
    public int resultLabel;

}
