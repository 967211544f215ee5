package unnamed;

/** The review manager as Market holds it; the Play Core implementation launches the flow. */
public abstract class ReviewFlowManager {
}
