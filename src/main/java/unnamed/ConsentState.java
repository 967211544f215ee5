package unnamed;

import java.util.List;

/**
 * The consent of one service: whether it is given, and how it changed.
 */
public final class ConsentState {
    public final List<ConsentHistoryItem> history;
    public final boolean status;

    public ConsentState(List<ConsentHistoryItem> history, boolean status) {
        this.history = history;
        this.status = status;
    }
}
