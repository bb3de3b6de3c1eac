/*
 * Polls a simulated FeliCa card, reads history blocks from one service until a read fails, parses
 * each block into a ParsedLine and checks the newest entries: a fare, a sale and a charge.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.kazzz.felica.FeliCaTag;
import net.kazzz.felica.command.ReadResponse;
import net.kazzz.felica.lib.FeliCaLib;

@RunWith(RobolectricTestRunner.class)
public class ParseResultTest {
    /** Reads the simulated card's history the way NfcFragment.readBlocks does and parses each block. */
    @Test
    public void parsesTheCardHistoryNewestFirst() throws Exception {
        FeliCaTag felica = new FeliCaTag(new Bundle());
        felica.polling(3);
        FeliCaLib.ServiceCode history = new FeliCaLib.ServiceCode(0x90f);
        ParseResult.initialize();
        List<ParseResult.ParsedLine> lines = new ArrayList<>();
        byte b = 0;
        // The block number b starts at 0 and rises by one per read; a nonzero status flag 1 ends
        // the loop, so the loop depends on the card failing a read past its last record.
        for (ReadResponse block = felica.readWithoutEncryption(history, b); block.getStatusFlag1() == 0; block = felica.readWithoutEncryption(history, ++b)) {
            lines.add(new ParseResult.ParsedLine(block.getBlockData(), RuntimeEnvironment.getApplication()));
        }

        assertEquals(4, lines.size());
        // The first block is the newest record, so fare, sale and charge are the three latest
        // entries in that order.
        ParseResult.ParsedLine fare = lines.get(0), sale = lines.get(1), charge = lines.get(2);
        assertEquals(Long.valueOf(1810), fare.getBalance());
        assertEquals("2024-05-02", new SimpleDateFormat("yyyy-MM-dd").format(fare.getUsedAt()));
        assertEquals("E3-10→E3-23", fare.getMemo());
        assertEquals(Integer.valueOf(4), fare.getHistoryId());
        assertTrue(sale.isCharge());
        assertNull(sale.getMemo());
        assertTrue(charge.isTransfer() && charge.hasInitialTransfer());
        assertEquals("チャージ", charge.getTransferName());
        assertFalse(fare.isEmpty() || fare.isCharge() || fare.isTransfer());
        // An all-zero block counts as empty, and a null context is accepted for it.
        assertTrue(new ParseResult.ParsedLine(new byte[16], null).isEmpty());
    }
}
