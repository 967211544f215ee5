package unnamed;

public final class FlaggedForwardingTimeline extends DelegatingTimeline {
  public FlaggedForwardingTimeline(final PlaybackTimeline stream) {
    super(stream);
  }

  /**
   * The delegate fills w first, then flagged is set on the same object that is returned.
   */
  @Override
  public TimelinePeriod getPeriod(int n, TimelinePeriod w, boolean exit) {
    super.getPeriod(n, w, exit);
    w.flagged = true;
    return w;
  }

  @Override
  public TimelineWindow getWindow(int n, TimelineWindow d, long i) {
    // Same order as getPeriod: the delegate fills d, then the flag is set.
    super.getWindow(n, d, i);
    d.flagged = true;
    return d;
  }
}
