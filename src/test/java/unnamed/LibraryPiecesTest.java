/*
 * Checks two helpers through their fields: IntTable, which maps one flat index onto rows of 768
 * ints, and NalUnitReader, which copies byte ranges into its buffer only while enabled.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class LibraryPiecesTest {
    @Test
    public void intTableSpansRowsOf768() {
        IntTable table = new IntTable();
        table.rows = new ArrayList<>(Arrays.asList(new int[768], new int[768]));
        // Index 1000 passes the first row, so it lands in row 1 at 1000 - 768 = 232; 767 and 768
        // sit on each side of that boundary.
        table.setValue(1000, 7);
        table.setValue(767, 5);
        table.setValue(768, 6);
        assertEquals(7, ((int[]) table.rows.get(1))[232]);
        assertEquals(5, ((int[]) table.rows.get(0))[767]);
        assertEquals(6, ((int[]) table.rows.get(1))[0]);
        assertEquals(7, table.getValue(1000));
        assertEquals(0, table.getValue(999));
    }

    @Test
    public void nalUnitReaderAppendsWhileEnabledAndDoublesNeededSize() {
        NalUnitReader reader = new NalUnitReader();
        reader.buffer = new byte[12];
        byte[] data = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

        // With enabled still false, the bytes are dropped and length stays 0.
        reader.append(data, 0, 10);
        assertEquals(0, reader.length);

        reader.enabled = true;
        reader.append(data, 0, 10);
        // The last argument is an end index, not a count: (2, 8) copies positions 2 to 7, which is
        // six bytes, giving a length of 16. The 12-byte buffer then grows to 32, twice the 16
        // needed.
        reader.append(data, 2, 8);
        assertEquals(16, reader.length);
        assertEquals(32, reader.buffer.length);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 3, 4, 5, 6, 7, 8},
                Arrays.copyOf(reader.buffer, 16));

        // Filling the buffer exactly does not grow it.
        reader.append(data, 0, 12);
        // 12 bytes bring length to 28 and these 4 bring it to 32, exactly the capacity.
        reader.append(data, 0, 4);
        assertEquals(32, reader.length);
        assertEquals(32, reader.buffer.length);
    }
}
