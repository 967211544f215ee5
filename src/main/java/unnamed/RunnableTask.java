/*
 * A ScheduledTask that carries a Runnable with its submission time and task-context flag; run
 * delegates to the block.
 */
package unnamed;

public final class RunnableTask extends ScheduledTask{
    public final Runnable block;

    public RunnableTask(long submissionTime, Runnable block, boolean taskContext){
        super(submissionTime, taskContext);
        this.block = block;
    }

    @Override 
    public void run(){
        this.block.run();
    }

    public String toString(){
        // Sample output: "Task[Worker@<hex>, 1500, Blocking]"; the mode comes from the inherited
        // blocking field.
        return "Task[" + this.block.getClass().getSimpleName() + '@' + DebugStrings.hexAddress(this.block) + ", " + this.submissionTime + ", " + (blocking ? "Blocking" : "Non-blocking") + ']';
    }
}
