/*
 * Collects byte ranges into a growable buffer, but only while enabled. Each append copies
 * data[start, end) to the current length and then advances it.
 */
package unnamed;

import java.util.Arrays;

public final class NalUnitReader{
    public boolean enabled;
    public int length;

    public static final byte[] START_CODE;

    public byte[] buffer;

    public int count;

    public final void append(byte[] data, int start, int end){
        // While disabled, appends are dropped and length does not change.
        if(this.enabled){
            int size = end-start;
            byte[] target = this.buffer;
            int capacity = target.length;
            int current = this.length;
            if(capacity<current+size){
                // The buffer grows to twice the needed size; with length 10, appending 8 bytes to
                // a 16-byte buffer gives a 36-byte copy.
                target = Arrays.copyOf(target, (current+size)*2);
                this.buffer=target;
            }

            System.arraycopy(data, start, target, this.length, size);
            this.length+=size;
        }
    }

    static{
 
        START_CODE = new byte[]{0,0,1};
    }
}
