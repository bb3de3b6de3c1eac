/*
 * Groups stored NFC serial numbers by card so they can be synced as preference key/value pairs.
 * getAll reads each card id and its distinct serials from the local table. toKeyValue writes a
 * card under a prefixed key, and the String constructor parses that key back to a card id. save
 * marks as saved the incoming serials that the table does not already hold for the card.
 */
package com.melrero.dr.wallet.api.model;

import app.db.QueryBuilder;
import com.melrero.dr.wallet.api.model.Syncable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NfcHistory implements Syncable {
    public static String NFC_HISTORY_PREFIX = "nfc_history_";
    private List<Integer> serials;
    private Integer cardId;

    /**
     * Runs one query for the distinct card ids, then one more query per card. Serials are
     * deduplicated through a HashSet, so their order is not kept in the result.
     */
    public static List<Syncable> getAll() {
        List<Integer> allCardIds = new QueryBuilder(com.melrero.dr.wallet.db.model.NfcHistory.class).select("card_id").groupBy("card_id").queryList("getAllCardIds");
        List<Syncable> histories = new ArrayList<>();
        for (Integer cardId : allCardIds) {
            Set<Integer> uniqueSerials = new HashSet<>();
            for (Integer i : new QueryBuilder(com.melrero.dr.wallet.db.model.NfcHistory.class).select("serial").whereEquals("card_id", cardId).<Integer>queryList("getAllSerials")) {
                uniqueSerials.add(i);
            }
            histories.add(new NfcHistory(cardId, new ArrayList(uniqueSerials)));
        }
        return histories;
    }

    /**
     * Requires a full match of the prefix followed by an optional minus sign and digits.
     * nfc_history_42 gives 42 and nfc_history_-7 gives -7, while nfc_history_42x or any other text
     * gives null.
     */
    private static Integer getCardIdFromKey(String key) {
        Pattern p = Pattern.compile(NFC_HISTORY_PREFIX + "(\\-?\\d+)");
        try {
            Matcher m = p.matcher(key);
            if (m.matches()) {
                return Integer.valueOf(m.group(1));
            } else {
                return null;
            }
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Match failed. Invalid key: " + key);
        }
    }

    public NfcHistory(Integer cardId, List<Integer> serials) {
        this.cardId = cardId;
        this.serials = serials;
    }

    public NfcHistory(String key, List<Integer> serials) {
        this.cardId = getCardIdFromKey(key);
        this.serials = serials;
    }

    public void save() {
        // This list holds the given serials that already have a row for this card.
        List<Integer> newSerials = new QueryBuilder(com.melrero.dr.wallet.db.model.NfcHistory.class).select("serial").whereEquals("card_id", this.cardId).whereIn("serial", this.serials).queryList("getNewSerials");

        // serials not yet stored for this card are recorded as saved
        List<Integer> oldSerials = new ArrayList<>(this.serials);
        // Example: serials [1, 2, 3] with 2 already stored leaves [1, 3], so setSaved runs for 1
        // and 3 only.
        oldSerials.removeAll(newSerials);

        for (Integer serial : oldSerials) {
            com.melrero.dr.wallet.db.model.NfcHistory.setSaved(this.cardId, serial);
        }
    }

    @Override
    public PreferenceSync.KeyValue toKeyValue() {
        // The key uses the same prefix that getCardIdFromKey expects, so card 42 becomes
        // nfc_history_42 and parses back to 42.
        return new PreferenceSync.KeyValue(NFC_HISTORY_PREFIX + this.cardId, new PreferenceSync.PrefValue(this.serials));
    }
}
