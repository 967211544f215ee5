/*
 * Holds one event time, a string and two long values captured at construction and replays them to
 * each listener passed to invoke, as a ListenerSet event. The kind field picks which of two static
 * DefaultAnalyticsCollector methods gets those values together with the listener.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventDispatcher implements ListenerSet.Event {
    public AnalyticsEventDispatcher(AnalyticsListener.EventTime eventTime, String format, long timeMs, long durationMs, int kind) {
        this.kind = kind;
        this.eventTime = eventTime;
        this.format = format;
        this.timeMs = timeMs;
        this.durationMs = durationMs;
    }

    @Override
    public final void invoke(Object listener) {
        AnalyticsListener.EventTime eventTime = this.eventTime;
        String format = this.format;
        long timeMs = this.timeMs;
        long durationMs = this.durationMs;
        // Only kind 0 uses the first method; every other value, negatives included, goes to the
        // default branch.
        switch (this.kind) {
            case 0:
                DefaultAnalyticsCollector.a0(eventTime, format, timeMs, durationMs, (AnalyticsListener) listener);
                break;
            default:
                DefaultAnalyticsCollector.g(eventTime, format, timeMs, durationMs, (AnalyticsListener) listener);
                break;
        }
    }

    public final int kind;
    public final AnalyticsListener.EventTime eventTime;
    public final String format;
    public final long timeMs;
    public final long durationMs;
}
