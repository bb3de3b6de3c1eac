/*
 * Packages one labelled group of app preferences for sync and writes received groups back into
 * preferences. The constructor picks the preferences for its label, turns each Syncable into a
 * KeyValue and stores the pairs in setting_data. save walks those pairs, sends NFC-specific keys
 * to their own handlers, and writes the rest as typed preferences. Account and receipt ids are
 * swapped for guids on the way out and back to ids on the way in, through AccountAwareIntPref for
 * integers and StringIdConverter for top-account keys.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.util.GuidConverter;
import com.melrero.dr.wallet.util.NfcCardSync;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.PrefStore.BooleanPref;
import com.melrero.dr.wallet.util.PrefStore.DatePref;
import com.melrero.dr.wallet.util.PrefStore.IntPref;
import com.melrero.dr.wallet.util.PrefStore.KeyedPref;
import com.melrero.dr.wallet.util.PrefStore.Pref;
import com.melrero.dr.wallet.util.PrefStore.StringPref;
import com.melrero.dr.wallet.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.melrero.dr.wallet.api.model.IdConverter;
import com.melrero.dr.wallet.api.model.Syncable;

public class PreferenceSync extends SyncableModel {

    /**
     * Labels accepted by the constructor's switch; getLabelsToSync returns a subset of them.
     */
    public static final String NFC = "NFC";
    public static final String GENERAL = "general";
    public static final String MOBILE = "mobile";
    public static final String ANDROID = "Android";
    public String name;
    public SettingData setting_data;

    public PreferenceSync(String name) {
        super(null);
        // A random non-negative id and guid 0 are assigned here rather than taken from a stored
        // entity.
        id = (new Random()).nextInt(Integer.MAX_VALUE);
        guid = 0;
        is_deleted = false;
        updated = PrefStore.settingUpdatedAt.get();
        this.name = name;

        List<Syncable> data = null;

        // A label outside the four constants leaves data null, so setting_data stays null and save
        // later does nothing; a null name throws NullPointerException from the string switch.
        switch (name) {
            case MOBILE:
                data = extractMobilePref();
                break;
            case GENERAL:
                data = extractGeneralPref();
                break;
            case NFC:
                data = NfcHistory.getAll();
                data.addAll(NfcCardSync.collectNfcAssociations());
                // NFC data carries its own timestamp, replacing the settings time set above.
                updated = PrefStore.nfcUpdatedAt.get();
                break;
            case ANDROID:
                data = extractAndroidPref();
                break;
        }

        if (data != null) {
            setting_data = new SettingData();
            setting_data.keyValues = new ArrayList<>();
            // Every Syncable supplies its own KeyValue; pairs already built as KeyValue return
            // themselves.
            for (Syncable p : data) {
                setting_data.keyValues.add(p.toKeyValue());
            }
        }
    }

    /**
     * Example: with only the settings timestamp set the result is general, mobile, Android; with
     * only the NFC timestamp it is just NFC; with neither it is empty.
     */
    public static List<String> getLabelsToSync() {
        ArrayList<String> labels = new ArrayList<>();
        if (PrefStore.settingUpdatedAt.get() != null) {
            labels.addAll(Arrays.asList(GENERAL, MOBILE, ANDROID));
        }
        if (PrefStore.nfcUpdatedAt.get() != null) {
            labels.add(NFC);
        }
        return labels;
    }

    /**
     * The first converter that accepts the key reverts it; a key no converter accepts comes back
     * unchanged.
     */
    private String convertKeyGuidToId(String keyGuid) {
        for (IdConverter<String> converter : getAllIdConverter()) {
            if (converter.canConvert(keyGuid)) {
                return converter.revert(keyGuid);
            }
        }
        return keyGuid;
    }

    private String convertKeyIdToGuid(String keyId) {
        for (IdConverter<String> converter : getAllIdConverter()) {
            if (converter.canConvert(keyId)) {
                return converter.convert(keyId);
            }
        }
        return keyId;
    }

    private List<IdConverter<String>> getAllIdConverter() {
        return Arrays.asList(
                new StringIdConverter()
        );
    }

    private List<Syncable> extractMobilePref() {
        List<Syncable> data = new ArrayList<>();
        data.add(PrefStore.afMode);
        data.add(PrefStore.aggregationAboutPage);
        data.add(PrefStore.calApplyCutoff);
        // Wrapping these integer prefs makes their synced values guids instead of local account or
        // receipt ids.
        data.add(new AccountAwareIntPref(PrefStore.cameraDefaultAccountId));
        data.add(new AccountAwareIntPref(PrefStore.defaultAccountId));
        data.add(new AccountAwareIntPref(PrefStore.defaultToAccountId));
        data.add(new AccountAwareIntPref(PrefStore.defaultFromAccountId));
        data.add(new AccountAwareIntPref(PrefStore.lastNotifiedReceiptId));
        return data;
    }

    private List<Syncable> extractAndroidPref() {
        List<Syncable> data = new ArrayList<>();
        data.add(PrefStore.preferStaggered);
        data.add(PrefStore.nfcEnabled);
        data.add(PrefStore.topAccountsInitialized);
        data.add(PrefStore.displayTopAccounts);
        data.add(PrefStore.searchOrder);
        data.add(PrefStore.searchGroup);
        // These keyed prefs are stored under many keys sharing a prefix, so matching keys are
        // gathered from the whole preference map instead.
        data.addAll(getAllKeyPref(
                PrefStore.tutorial,
                PrefStore.serverKarteSkipped,
                PrefStore.offerDisplayed,
                PrefStore.offerWonDisplayed,
                PrefStore.offerOffered,
                PrefStore.paymentNotified,
                PrefStore.topAccounts,
                PrefStore.abGroup));
        return data;
    }

    private List<Syncable> extractGeneralPref() {
        List<Syncable> data = new ArrayList<>();
        data.add(PrefStore.shiftCutoffV2);
        data.add(PrefStore.dailyNotification);
        return data;
    }

    /**
     * Each stored key is matched against the prefixes in order and added at most once, with its id
     * part turned into a guid where StringIdConverter applies; the value is cast to Boolean, so a
     * non-Boolean value under a matching prefix throws ClassCastException.
     */
    private List<Syncable> getAllKeyPref(KeyedPref<?, Boolean>... keyedPrefs) {
        Map<String, ?> prefs = PrefStore.getSharedPreferences().getAll();
        List<Syncable> data = new ArrayList<>();
        for (String key : prefs.keySet()) {
            for (KeyedPref<?, Boolean> keyedPref : keyedPrefs) {
                if (key.startsWith(keyedPref.keyPrefix)) {
                    data.add(new KeyValue(convertKeyIdToGuid(key), new PrefValue((Boolean) prefs.get(key))));
                    break;
                }
            }
        }
        return data;
    }

    /**
     * Returns true when the pair was fully handled here, so save skips the generic typed write;
     * only the NFC label has such keys, namely history entries and the card association key.
     */
    private boolean interceptSaving(String key, PrefValue value) {
        switch (name) {
            case NFC:
                if (key.startsWith(NfcHistory.NFC_HISTORY_PREFIX)) {
                    new NfcHistory(key, value.int_array).save();
                    return true;
                }
                if (key.equals("nfc_card_association")) {
                    NfcCardSync.applyNfcAssociations(value);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void save() {
        if (setting_data == null || setting_data.keyValues == null) {
            return;
        }

        // Checks run in the order integer, boolean, string, date, so a value with several fields
        // set is written only under the first; list and map values are written only when
        // intercepted above.
        for (KeyValue kv : setting_data.keyValues) {
            PrefValue v = kv.value;
            if (interceptSaving(kv.key, v)) {
                continue;
            }
            if (v.integer != null) {
                // Going through AccountAwareIntPref converts account and receipt guids back to
                // local ids before storing.
                new AccountAwareIntPref(new IntPref(kv.key, null)).put(v.integer);
            } else if (v.bool != null) {
                // Only boolean keys get their top-account guid suffix reverted to an id, matching
                // how getAllKeyPref produced them.
                new BooleanPref(convertKeyGuidToId(kv.key), null).put(v.bool);
            } else if (v.string != null) {
                new StringPref(kv.key, null).put(v.string);
            } else if (v.date != null) {
                new DatePref(kv.key, null).put(v.date);
            } else {
                // Value of an unsupported type: stop applying the rest
                return;
            }
        }
    }

    public static class SettingData {
        public List<KeyValue> keyValues;
    }

    /**
     * Sync value holding one typed field; each public constructor sets exactly one, and the
     * private one leaves all null.
     */
    public static class PrefValue {
        public Boolean bool;
        public Integer integer;
        public String string;
        public Date date;
        public List<Integer> int_array;
        public Map<String, Integer> string_to_int_map;
        public List<String> string_array;

        private PrefValue() {
        }

        public PrefValue(Boolean bool) {
            this.bool = bool;
        }

        public PrefValue(Integer i) {
            this.integer = i;
        }

        public PrefValue(String s) {
            this.string = s;
        }

        public PrefValue(Date d) {
            this.date = d;
        }

        @Override
        public String toString() {
            return "Value{" +
                    "bool=" + bool +
                    ", integer=" + integer +
                    ", string='" + string + '\'' +
                    ", date=" + date +
                    ", int_array=" + int_array +
                    '}';
        }

        public PrefValue(List<Integer> int_array) {
            this.int_array = int_array;
        }

        public PrefValue(Map<String, Integer> string_to_int_map) {
            this.string_to_int_map = string_to_int_map;
        }
    }

    public static class KeyValue implements Syncable {
        public String key;
        public PrefValue value;

        public KeyValue(String key, PrefValue value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + "=>" + value;
        }

        @Override
        public KeyValue toKeyValue() {
            return this;
        }
    }

    /**
     * Copies the wrapped pref's key and default value; which conversion applies is chosen by the
     * key's suffix.
     */
    public static class AccountAwareIntPref extends IntPref {

        public AccountAwareIntPref(Pref<Integer> pref) {
            super(pref.key, pref.defValue);
        }

        // Use account guid instead of account id when we dealing with account_id key.
        @Override
        public Integer get() {
            if (key.endsWith("account_id")) {
                return GuidConverter.getInstance(Account.class).toGuid(super.get());
            } else if (key.endsWith("receipt_id")) {
                return GuidConverter.getInstance(Receipt.class).toGuid(super.get());
            }
            return super.get();
        }

        @Override
        public void put(Integer i) {
            // Inverse of get: a key ending in account_id or receipt_id receives a guid and stores
            // the matching local id, while other keys store the value as given.
            if (key.endsWith("account_id")) {
                super.put(GuidConverter.getInstance(Account.class).toId(i));
            } else if (key.endsWith("receipt_id")) {
                super.put(GuidConverter.getInstance(Receipt.class).toId(i));
            } else {
                super.put(i);
            }
        }
    }

    public static class StringIdConverter implements IdConverter<String> {

        private GuidConverter converter = GuidConverter.getInstance(Account.class);

        private StringIdConverter() {
        }

        @Override
        public boolean canConvert(String keyId) {
            // Accepts only the top-accounts prefix followed by one or more digits, e.g. the prefix
            // plus "12", with nothing after.
            return keyId.matches("^" + PrefStore.topAccounts.keyPrefix + "\\d+$");
        }

        @Override
        public String convert(String keyId) {
            // Example: if account id 7 has guid 42, the prefix plus "7" becomes the prefix plus
            // "42"; revert maps it back the other way.
            return PrefStore.topAccounts.keyPrefix +
                    converter.toGuid(StringUtil.parseKeyedInt(keyId, PrefStore.topAccounts.keyPrefix));
        }

        @Override
        public String revert(String keyGuid) {
            return PrefStore.topAccounts.keyPrefix +
                    converter.toId(StringUtil.parseKeyedInt(keyGuid, PrefStore.topAccounts.keyPrefix));
        }
    }

}
