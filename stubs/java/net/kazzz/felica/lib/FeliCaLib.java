// Stand-in for the FeliCa reader library's FeliCaLib value classes (no such library is served):
// the card's IDm and a service code.
package net.kazzz.felica.lib;

public class FeliCaLib {
    /** IDm: the 8-byte card identifier; getCardId() gives its last four bytes as the card id. */
    public static class IDm {
        private final byte[] bytes;

        public IDm(byte[] bytes) {
            this.bytes = bytes;
        }

        public int getCardId() {
            return java.nio.ByteBuffer.wrap(bytes, bytes.length - 4, 4).getInt();
        }
    }

    /** A service code, such as 0x090f for a transit card's usage history. */
    public static class ServiceCode {
        public final int code;

        public ServiceCode(int code) {
            this.code = code;
        }
    }
}
