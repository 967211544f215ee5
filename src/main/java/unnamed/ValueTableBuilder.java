/*
 * Builds an ordered map from each row number to a string made of one repeated mark symbol. It
 * first takes maxLevels as the largest level found in any step's level set. Then, for each row and
 * for each step from 1 to maxLevels, it keeps the lowest-ordinal mark among that step's entries
 * for the row. Of those marks, the one with the smallest symbol is appended maxLevels times; for
 * example, maxLevels 3 appends it three times.
 */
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
    public static LinkedHashMap buildMap(StepContainer stepContainer) {
        LinkedHashMap mapRows = new LinkedHashMap<>();
        Iterator iterator = stepContainer.steps.entrySet().iterator();
        // maxLevels stays 0 when steps is empty or every level set is empty; the step range 1..0
        // is then empty, so every row maps to an empty string.
        int maxLevels = 0;
        while (iterator.hasNext()) {
            Object last = null;
            TreeSet levels = ((LevelSet) ((Map.Entry) iterator.next()).getValue()).levels;
            if (levels instanceof List) {
                List levelList = (List) levels;
                if (!levelList.isEmpty()) {
                    last = CollectionHelpers.elementFromEnd(1, levelList);
                }
            } else {
                // Take the last element of the set.
                Iterator itor = levels.iterator();
                // Walks to the end of the sorted set, so last becomes its largest level; an empty
                // set leaves last null, and that set is skipped.
                if (itor.hasNext()) {
                    last = itor.next();
                    while (itor.hasNext()) {
                        last = itor.next();
                    }
                }
            }
            Integer lastLevel = (Integer) last;
            if (lastLevel != null) {
                maxLevels = Math.max(lastLevel.intValue(), maxLevels);
            }
        }

        RowConfig rowConfig = stepContainer.rowConfig;
        Map rows;
        int rowCount;
        // Only the size of rows is used, not its keys: three entries give rows 1 to 3. Without a
        // config or rows, 11 rows are built.
        if (rowConfig != null && (rows = rowConfig.rows) != null) {
            rowCount = rows.size();
        } else {
            rowCount = 11;
        }

        IntIterator rowIterator = new IntRange(1, rowCount).iterator();

        while (rowIterator.hasNext()) {
            int row = rowIterator.nextInt();

            IntProgression steps = new IntRange(1, maxLevels);
            ArrayList rowMarks = new ArrayList<>();

            IntIterator stepIterator = steps.iterator();

            while (stepIterator.hasNext()) {
                // Keep the lowest-ordinal mark of this step that belongs to the row.
                Mark stepMark = null;
                for (StepEntry entry : (ArrayList<StepEntry>) stepContainer.entriesForStep(stepIterator.nextInt())) {
                    Integer entryRow = entry.row;
                    // Entries with no row or another row are skipped. A later entry replaces the
                    // kept one only with a strictly lower ordinal, so ordinals 2, 1, 1 keep the
                    // first 1.
                    if (entryRow == null || entryRow.intValue() != row
                            || stepMark != null && stepMark.ordinal() <= entry.getMark().ordinal()) {
                        continue;
                    }
                    stepMark = entry.getMark();
                }

                if (stepMark != null) {
                    rowMarks.add(stepMark);
                }
            }

            // Pick the mark with the smallest symbol.
            Iterator marks = rowMarks.iterator();
            Object best;
            if (!marks.hasNext()) {
                best = null;
            } else {
                best = marks.next();
                if (marks.hasNext()) {
                    // Comparing negated symbols picks the smallest: for 5 then 3, -5 < -3, so 3
                    // wins; ties keep the earlier mark.
                    int bestNegatedSymbol = -((Mark) best).symbol;
                    do {
                        Object candidate = marks.next();
                        int negatedSymbol = -((Mark) candidate).symbol;
                        if (bestNegatedSymbol < negatedSymbol) {
                            best = candidate;
                            bestNegatedSymbol = negatedSymbol;
                        }
                    } while (marks.hasNext());
                }
            }

            Mark mark = (Mark) best;
            Integer key = Integer.valueOf(row);
            String value = "";
            if (mark != null) {
                StringBuilder builder = new StringBuilder();
                for (int t = 0; t < maxLevels; ++t) {
                    builder.append(mark.symbol);
                }
                value = builder.toString();
            }
            // Every row gets a key, so the map has rowCount entries in ascending row order.
            mapRows.put(key, value);
        }

        return mapRows;
    }
}
