package unnamed;

import java.nio.ByteBuffer;

public interface ContentLengthProvider {

    /** Returns the stored content length, or -1 when none is stored. */
    static long getContentLength(ContentLengthProvider provider) {
        byte[] bytes = (byte[]) ((ContentMetadataMap) provider).metadata.get("exo_len");
        if (bytes != null) {
            // Reads the first eight bytes as a big-endian long and throws if fewer than eight are
            // stored.
            return ByteBuffer.wrap(bytes).getLong();
        }
        return -1L;
    }
}
