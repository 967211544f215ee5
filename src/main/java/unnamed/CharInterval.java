package unnamed;

import java.util.Iterator;

import kotlin.ranges.CharRange;

/** The characters from first to last, both included, in order (a Kotlin char range). */
public final class CharInterval implements Iterable<Character> {
    private final CharRange range;

    public CharInterval(char first, char last) {
        range = new CharRange(first, last);
    }

    @Override
    public Iterator<Character> iterator() {
        return range.iterator();
    }
}
