// Stand-in for the FeliCa reader library's FeliCaTag (no such library is served, and the reader is
// a device): it reads a simulated card. Tests put their own card in `card`; until then a sample
// transit card (system code 3, history service 0x090f, newest block first) is on the reader.
package net.kazzz.felica;

import android.os.Parcelable;

import net.kazzz.felica.command.ReadResponse;
import net.kazzz.felica.lib.FeliCaLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeliCaTag {
    /** A card: its IDm, its system code and the blocks of each service. */
    public static class SimulatedCard {
        public final byte[] idm;
        public final int systemCode;
        public final Map<Integer, List<byte[]>> services = new HashMap<>();

        public SimulatedCard(byte[] idm, int systemCode) {
            this.idm = idm;
            this.systemCode = systemCode;
        }
    }

    public static SimulatedCard card = sampleCard();

    private SimulatedCard polled;

    public FeliCaTag(Parcelable tag) {
        if (tag == null) throw new NullPointerException("no tag");
    }

    /** Polling: the card answers a wildcard (0xFFFF) or its own system code. */
    public void polling(int systemCode) throws FeliCaException {
        if (card == null || (systemCode != 0xFFFF && systemCode != card.systemCode)) {
            throw new FeliCaException("no answer to polling " + Integer.toHexString(systemCode));
        }
        polled = card;
    }

    /** The IDm of the polled card. */
    public FeliCaLib.IDm getIDm() throws FeliCaException {
        return new FeliCaLib.IDm(polledCard().idm);
    }

    /** Read Without Encryption of one block; a block or service the card lacks gives status 1. */
    public ReadResponse readWithoutEncryption(FeliCaLib.ServiceCode serviceCode, byte blockNumber) throws FeliCaException {
        List<byte[]> blocks = polledCard().services.get(serviceCode.code);
        if (blocks == null || blockNumber < 0 || blockNumber >= blocks.size()) return new ReadResponse(1, null);
        return new ReadResponse(0, blocks.get(blockNumber).clone());
    }

    private SimulatedCard polledCard() throws FeliCaException {
        // Replacing FeliCaTag.card after polling counts as the card leaving the reader: every read
        // then throws until polling runs again.
        if (polled == null || polled != card) throw new FeliCaException("card not polled or gone");
        return polled;
    }

    /**
     * One usage-history block of a transit card (0x090f): machine and usage type, date, entry and
     * exit line/station codes, balance (little endian), serial number and region.
     */
    public static byte[] historyBlock(int machine, int usage, int year, int month, int day,
                                      int inLine, int inStation, int outLine, int outStation, int balance, int serial) {
        // Years since 2000 take bits 9 and up, the month bits 5 to 8 and the day bits 0 to 4:
        // 2024-05-02 gives (24 << 9) | (5 << 5) | 2 = 12450, stored as bytes 0x30 and 0xa2.
        int date = ((year - 2000) << 9) | (month << 5) | day;
        return new byte[]{(byte) machine, (byte) usage, 0, 0, (byte) (date >> 8), (byte) date,
                (byte) inLine, (byte) inStation, (byte) outLine, (byte) outStation,
                (byte) balance, (byte) (balance >> 8), (byte) (serial >> 16), (byte) (serial >> 8), (byte) serial, 0};
    }

    public static SimulatedCard sampleCard() {
        SimulatedCard sample = new SimulatedCard(new byte[]{1, 1, 0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc}, 3);
        sample.services.put(0x090f, new ArrayList<>(Arrays.asList(
                historyBlock(0x16, 0x01, 2024, 5, 2, 0xe3, 0x10, 0xe3, 0x23, 1810, 4),
                historyBlock(0xc7, 0x46, 2024, 5, 1, 0, 0, 0, 0, 2000, 3),
                historyBlock(0x07, 0x02, 2024, 5, 1, 0xe3, 0x10, 0, 0, 2200, 2),
                historyBlock(0x16, 0x01, 2024, 4, 30, 0xe3, 0x23, 0xe3, 0x10, 1200, 1))));
        return sample;
    }
}
