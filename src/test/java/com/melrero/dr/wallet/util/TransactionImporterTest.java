package com.melrero.dr.wallet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import app.receipt.NfcUsage;

import com.melrero.dr.wallet.db.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import n7.b_2;
import parser.ParseResult;

@RunWith(RobolectricTestRunner.class)
public class TransactionImporterTest {
    @Test
    public void readsTheSimulatedCardAndSavesItsUsages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The sample card: fare 190, shop 200, charge 1000, newest first, balance 1810.
        b_2 reader = new b_2(new Bundle());
        reader.d(3);
        int cardId = reader.c().c();
        ParseResult.initialize();
        List<ParseResult.ParsedLine> lines = new ArrayList<>();
        for (byte block = 0; reader.f(new p7.a_2.e_2(0x090f), block).d() == 0; block++) {
            lines.add(new ParseResult.ParsedLine(reader.f(new p7.a_2.e_2(0x090f), block).c(), context));
        }
        List<NfcUsage> usages = TransactionImporter.buildEntries(cardId, lines);
        assertEquals(3, usages.size());
        assertEquals(3, usages.get(0).kind);
        assertEquals(Integer.valueOf(1000), usages.get(0).amount);
        assertEquals(Integer.valueOf(200), usages.get(1).amount);
        assertEquals(Integer.valueOf(190), usages.get(2).amount);

        Account card = new Account("Suica", 0, true);
        card.save();
        assertNull(TransactionImporter.saveEntries(cardId, 1810, usages, card));
        assertEquals(1810, Account.getCurrentBalance(card.getId()));
        assertEquals(Integer.valueOf(cardId), card.getNfcCardId());
    }
}
