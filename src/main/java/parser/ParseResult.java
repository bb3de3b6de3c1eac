/*
 * Decodes a transit card's 16-byte history blocks into the values a wallet entry needs: name,
 * balance, date, memo, serial, and whether the usage is a charge, a sale or an issue. initialize
 * fills the shared usage-name table that getName reads, so it must run before any block is named.
 * Each ParsedLine wraps one block and decodes a field only when asked.
 */
package parser;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the usage history of a transit IC card (FeliCa service 0x090f). Each 16-byte block holds
 * one usage: machine and usage type, date, entry and exit line/station codes, the balance after it
 * (little endian), its serial number and region.
 */
public class ParseResult {
    /**
     * Usage-type codes, as found in byte 1 of a block.
     */
    public static final int USAGE_FARE = 0x01, USAGE_CHARGE = 0x02, USAGE_ISSUE = 0x07, USAGE_AUTO_CHARGE_IN = 0x14,
            USAGE_AUTO_CHARGE_OUT = 0x15, USAGE_BUS_CHARGE = 0x1f, USAGE_SALE = 0x46, USAGE_REGISTER_CHARGE = 0x49,
            USAGE_SALE_AT_GATE = 0x4b, USAGE_SALE_WITH_CASH = 0xc6, USAGE_SALE_AT_GATE_WITH_CASH = 0xcb;

    /**
     * Null until initialize runs; several codes share one display name.
     */
    public static Map<Integer, String> usageNames;

    /** Builds the usage-type names; called before a card's blocks are parsed. */
    public static void initialize() {
        usageNames = new HashMap<>();
        usageNames.put(USAGE_FARE, "電車");
        usageNames.put(USAGE_CHARGE, "チャージ");
        usageNames.put(USAGE_ISSUE, "新規発行");
        usageNames.put(USAGE_AUTO_CHARGE_IN, "オートチャージ");
        usageNames.put(USAGE_AUTO_CHARGE_OUT, "オートチャージ");
        usageNames.put(USAGE_BUS_CHARGE, "チャージ");
        usageNames.put(USAGE_REGISTER_CHARGE, "チャージ");
        usageNames.put(USAGE_SALE, "物販");
        usageNames.put(USAGE_SALE_AT_GATE, "物販");
        usageNames.put(USAGE_SALE_WITH_CASH, "物販");
        usageNames.put(USAGE_SALE_AT_GATE_WITH_CASH, "物販");
    }

    public static class ParsedLine {
        private final byte[] block;
        private final int usage;

        public ParsedLine(byte[] block, Context context) {
            this.block = block;
            // Byte 1 holds the usage type; & 0xff turns the signed byte into a value from 0 to
            // 255.
            this.usage = block[1] & 0xff;
        }

        /** An unused history slot is all zeros. */
        public boolean isEmpty() {
            for (byte b : block) if (b != 0) return false;
            return true;
        }

        public Long getBalance() {
            // Bytes 10 and 11 are little endian: 0xE8 followed by 0x03 gives 1000. The range is 0
            // to 65535.
            return (long) ((block[10] & 0xff) | (block[11] & 0xff) << 8);
        }

        /** Money put on the card: a charge, at a machine, a bus or a shop register. */
        public boolean isTransfer() {
            return usage == USAGE_CHARGE || usage == USAGE_AUTO_CHARGE_IN || usage == USAGE_AUTO_CHARGE_OUT
                    || usage == USAGE_BUS_CHARGE || usage == USAGE_REGISTER_CHARGE;
        }

        /** A purchase at a shop. */
        public boolean isCharge() {
            return usage == USAGE_SALE || usage == USAGE_SALE_AT_GATE || usage == USAGE_SALE_WITH_CASH
                    || usage == USAGE_SALE_AT_GATE_WITH_CASH;
        }

        public String getName() {
            String name = usageNames.get(usage);
            // Codes missing from the table fall back to a generic label.
            return name != null ? name : "ICカード利用";
        }

        /** A fare's entry and exit station codes (line-station, hex); none for other usages. */
        public String getMemo() {
            if (usage != USAGE_FARE) return null;
            // Example: if bytes 6 to 9 are 0x01, 0x2A, 0x03 and 0x10, the memo is "01-2A→03-10".
            return String.format("%02X-%02X→%02X-%02X", block[6] & 0xff, block[7] & 0xff, block[8] & 0xff, block[9] & 0xff);
        }

        public Date getUsedAt() {
            // Bytes 4 and 5 form a big-endian 16-bit date. Bits 9 to 15 are years after 2000, bits
            // 5 to 8 the month and bits 0 to 4 the day, so 0x2A6F splits into 21, 3 and 15.
            int date = (block[4] & 0xff) << 8 | (block[5] & 0xff);
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes every field, so the result falls at midnight local time on that day.
            calendar.clear();
            // Calendar months start at 0, hence the minus one.
            calendar.set(2000 + (date >> 9), ((date >> 5) & 0x0f) - 1, date & 0x1f);
            return calendar.getTime();
        }

        public Integer getHistoryId() {
            // Bytes 12 to 14 are read as a big-endian 24-bit serial; for example, 0x00, 0x01, 0x2C
            // gives 300.
            return (block[12] & 0xff) << 16 | (block[13] & 0xff) << 8 | (block[14] & 0xff);
        }

        /** The card's oldest usage brought its whole balance in: a charge or the card's issue. */
        public boolean hasInitialTransfer() {
            // Used on the oldest block, where an issue also brings the balance in.
            return isTransfer() || usage == USAGE_ISSUE;
        }

        public String getTransferName() {
            return getName();
        }
    }
}
