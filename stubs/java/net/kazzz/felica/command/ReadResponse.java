// Stand-in for the FeliCa reader library's ReadResponse (no such library is served): the answer to
// one Read Without Encryption command of the simulated card.
package net.kazzz.felica.command;

public class ReadResponse {
    private final int statusFlag1;
    private final byte[] blockData;

    public ReadResponse(int statusFlag1, byte[] blockData) {
        this.statusFlag1 = statusFlag1;
        this.blockData = blockData;
    }

    /** Status flag 1: 0 when the block was read. */
    public int getStatusFlag1() {
        return statusFlag1;
    }

    /** The 16 bytes of the block read, or null on an error status. */
    public byte[] getBlockData() {
        return blockData;
    }
}
