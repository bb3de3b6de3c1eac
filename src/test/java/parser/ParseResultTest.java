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

import n7.b_2;
import p7.a_2;

@RunWith(RobolectricTestRunner.class)
public class ParseResultTest {
    /** Reads the simulated card's history the way NfcFragment.readBlocks does and parses each block. */
    @Test
    public void parsesTheCardHistoryNewestFirst() throws Exception {
        b_2 felica = new b_2(new Bundle());
        felica.d(3);
        a_2.e_2 history = new a_2.e_2(0x90f);
        ParseResult.initialize();
        List<ParseResult.ParsedLine> lines = new ArrayList<>();
        byte b = 0;
        for (o7.b_2 block = felica.f(history, b); block.d() == 0; block = felica.f(history, ++b)) {
            lines.add(new ParseResult.ParsedLine(block.c(), RuntimeEnvironment.getApplication()));
        }

        assertEquals(4, lines.size());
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
        assertTrue(new ParseResult.ParsedLine(new byte[16], null).isEmpty());
    }
}
