/*
 * Converts between the NFC card ids kept on local accounts and a single synced preference entry.
 * collectNfcAssociations builds the outgoing entry from every account that has both a card id and
 * a guid, and applyNfcAssociations writes an incoming map back onto the matching local accounts.
 */
package com.melrero.dr.wallet.util;

import com.melrero.dr.wallet.api.model.PreferenceSync;
import com.melrero.dr.wallet.api.model.Syncable;
import com.melrero.dr.wallet.db.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.EntityRepository;

/**
 * Syncs which account each NFC card belongs to, as the "nfc_card_association" setting: a map of
 * card id to account guid.
 */
public class NfcCardSync {
    public static final String KEY = "nfc_card_association";

    public static List<Syncable> collectNfcAssociations() {
        Map<String, Integer> cardToAccount = new HashMap<>();
        for (Account account : EntityRepository.forClass(Account.class).findAll()) {
            if (account.getNfcCardId() != null && account.getGuId() != null) {
                // Card ids become string keys. If two accounts share a card, the map keeps only
                // the account found later.
                cardToAccount.put(account.getNfcCardId().toString(), account.getGuId());
            }
        }
        List<Syncable> data = new ArrayList<>();
        data.add(new PreferenceSync.KeyValue(KEY, new PreferenceSync.PrefValue(cardToAccount)));
        return data;
    }

    /**
     * Cards whose account is not on this device yet are skipped.
     */
    public static void applyNfcAssociations(PreferenceSync.PrefValue value) {
        for (Map.Entry<String, Integer> entry : value.string_to_int_map.entrySet()) {
            Account account = EntityRepository.forClass(Account.class).findByGuid(entry.getValue());
            // Each key must be a decimal integer, or Integer.valueOf throws NumberFormatException.
            Integer cardId = Integer.valueOf(entry.getKey());
            // An account whose card id already matches is not saved again.
            if (account != null && !cardId.equals(account.getNfcCardId())) {
                account.setNfcCardId(cardId);
                account.save();
            }
        }
    }
}
