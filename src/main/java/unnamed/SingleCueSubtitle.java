/*
 * Subtitle with one event at time zero: before it no cues show, and from then on the stored list
 * applies. EMPTY shows nothing at any time.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class SingleCueSubtitle implements CueSubtitle {
  public static final SingleCueSubtitle EMPTY = new SingleCueSubtitle();

  public final List<SubtitleCue> cues;

  /**
   * @param cue The single subtitle {@link SubtitleCue}.
   */
  public SingleCueSubtitle(SubtitleCue cue) {
    this.cues =
        Collections.singletonList(cue);
  }

  public SingleCueSubtitle() {
    this.cues = Collections.<SubtitleCue>emptyList();
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // Negative times still have event 0 ahead of them; from 0 on there is none, hence -1.
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }

  @Override
  public long getEventTime(int index) {
    Checks.checkArgument(index == 0);
    return 0L;
  }

  @Override
  public List<SubtitleCue> getCues(long timeUs) {
    return timeUs >= 0L ? cues : Collections.<SubtitleCue>emptyList();
  }
}
