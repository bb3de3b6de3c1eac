// Stand-in for the FeliCa reader library's FeliCaLib value classes (no such library is served):
// the card's IDm and a service code.
package p7;

public class a_2 {
    /** IDm: the 8-byte card identifier; c() gives its last four bytes as the card id. */
    public static class d_2 {
        private final byte[] bytes;

        public d_2(byte[] bytes) {
            this.bytes = bytes;
        }

        public int c() {
            return java.nio.ByteBuffer.wrap(bytes, bytes.length - 4, 4).getInt();
        }
    }

    /** A service code, such as 0x090f for a transit card's usage history. */
    public static class e_2 {
        public final int code;

        public e_2(int code) {
            this.code = code;
        }
    }
}
