package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class ValueTableBuilder {
    /**
     * Builds one string per row, keyed 1 to rowCount in insertion order. Each value is the chosen
     * mark's symbol repeated maxLevels times, or "" when no step has a mark in that row.
     */
    public static LinkedHashMap buildMap(StepContainer stepContainer) {
        LinkedHashMap mapRows = new LinkedHashMap<>();
        Iterator iterator = stepContainer.steps.entrySet().iterator();
        // Holds the largest last level across all steps; stays 0 when every level set is empty.
        int maxLevels = 0;
        while (iterator.hasNext()) {
            Object lvl = null;
            TreeSet list2 = ((LevelSet) ((Map.Entry) iterator.next()).getValue()).levels;
            if (list2 instanceof List) {
                List list4 = (List) list2;
                if (!list4.isEmpty()) {
                    lvl = CollectionHelpers.elementFromEnd(1, list4);
                }
            } else {
                // Take the last element of the set.
                Iterator itor = list2.iterator();
                // A TreeSet's last element is its highest level, e.g. {1, 3, 4} gives 4.
                if (itor.hasNext()) {
                    lvl = itor.next();
                    while (itor.hasNext()) {
                        lvl = itor.next();
                    }
                }
            }
            Integer value = (Integer) lvl;
            if (value != null) {
                maxLevels = Math.max(value.intValue(), maxLevels);
            }
        }

        RowConfig range = stepContainer.rowConfig;
        Map progress;
        int rowCount;
        if (range != null && (progress = range.rows) != null) {
            rowCount = progress.size();
        } else {
            // With no row config there are 11 rows. With a config there is one row per entry, so
            // an empty rows map yields an empty result.
            rowCount = 11;
        }

        IntIterator iterator2 = new IntRange(1, rowCount).iterator();

        while (iterator2.hasNext()) {
            int level = iterator2.nextInt();

            // Steps 1 to maxLevels are read per row; when maxLevels is 0, no step is read and
            // every row gets "".
            IntProgression range3 = new IntRange(1, maxLevels);
            ArrayList list = new ArrayList<>();

            IntIterator iterator3 = range3.iterator();

            while (iterator3.hasNext()) {
                // Keep the lowest-ordinal mark of this step that belongs to the row.
                Mark maxEnd = null;
                for (StepEntry spanCoord : (ArrayList<StepEntry>) stepContainer.entriesForStep(iterator3.nextInt())) {
                    Integer endingLevel = spanCoord.row;
                    // Entries without a row or in another row are ignored; on equal ordinals the
                    // first mark found stays.
                    if (endingLevel == null || endingLevel.intValue() != level
                            || maxEnd != null && maxEnd.ordinal() <= spanCoord.getMark().ordinal()) {
                        continue;
                    }
                    maxEnd = spanCoord.getMark();
                }

                if (maxEnd != null) {
                    list.add(maxEnd);
                }
            }

            // Pick the mark with the smallest symbol.
            Iterator marks = list.iterator();
            Object best;
            if (!marks.hasNext()) {
                best = null;
            } else {
                best = marks.next();
                if (marks.hasNext()) {
                    // Symbols are negated, so the largest negated value is the smallest symbol; on
                    // ties the earlier mark stays. E.g. symbols 5, 2, 7 pick 2.
                    int maxSteps = -((Mark) best).symbol;
                    do {
                        Object o2 = marks.next();
                        int v2 = -((Mark) o2).symbol;
                        if (maxSteps < v2) {
                            best = o2;
                            maxSteps = v2;
                        }
                    } while (marks.hasNext());
                }
            }

            Mark end = (Mark) best;
            Integer key = Integer.valueOf(level);
            String value = "";
            if (end != null) {
                StringBuilder builder = new StringBuilder();
                // Appends the symbol once per level, so maxLevels 3 gives three copies.
                for (int t = 0; t < maxLevels; ++t) {
                    builder.append(end.symbol);
                }
                value = builder.toString();
            }
            // Every row is put, even with "", so the map always has rowCount entries.
            mapRows.put(key, value);
        }

        return mapRows;
    }
}
