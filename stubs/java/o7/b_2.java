// Stand-in for the FeliCa reader library's ReadResponse (no such library is served): the answer to
// one Read Without Encryption command of the simulated card.
package o7;

public class b_2 {
    private final int statusFlag1;
    private final byte[] blockData;

    public b_2(int statusFlag1, byte[] blockData) {
        this.statusFlag1 = statusFlag1;
        this.blockData = blockData;
    }

    /** Status flag 1: 0 when the block was read. */
    public int d() {
        return statusFlag1;
    }

    /** The 16 bytes of the block read, or null on an error status. */
    public byte[] c() {
        return blockData;
    }
}
