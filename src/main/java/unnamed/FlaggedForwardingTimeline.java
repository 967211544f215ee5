package unnamed;

public final class FlaggedForwardingTimeline extends DelegatingTimeline {
  public FlaggedForwardingTimeline(final PlaybackTimeline timeline) {
    super(timeline);
  }

  /**
   * The delegate fills period first, then flagged is set on the same object that is returned.
   */
  @Override
  public TimelinePeriod getPeriod(int periodIndex, TimelinePeriod period, boolean setIds) {
    super.getPeriod(periodIndex, period, setIds);
    period.flagged = true;
    return period;
  }

  @Override
  public TimelineWindow getWindow(int windowIndex, TimelineWindow window, long defaultPositionProjectionUs) {
    // Same order as getPeriod: the delegate fills window, then the flag is set.
    super.getWindow(windowIndex, window, defaultPositionProjectionUs);
    window.flagged = true;
    return window;
  }
}
