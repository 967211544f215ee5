/*
 * Stores ints in rows of 768 slots; for example, index 1000 maps to row 1, slot 232.
 */
package unnamed;

import java.util.ArrayList;

public final class IntTable{

    public ArrayList rows;

    public final int getValue(int index){
        return ((int[])this.rows.get(index/768))[index%768];
    }

    public final void setValue(int index, int value){
        ((int[])this.rows.get(index/768))[index%768] = value;
    }
}
