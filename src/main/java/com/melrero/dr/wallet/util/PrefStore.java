/*
 * Keeps the app's settings and state as static typed entries over one SharedPreferences file, with
 * one Gson instance for list and object values. Each entry holds a key and a default, and its
 * subclass converts to a stored type: dates become epoch-millisecond longs, lists and keyed
 * objects become JSON, and null is written as a fixed sentinel number. Keyed entries build their
 * key as a prefix plus a caller key. Several int and boolean entries stamp a shared update-time
 * entry whenever a put changes their value. init or initPreferences must run before any read or
 * write.
 */
package com.melrero.dr.wallet.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.dialog.PeriodicSettingsDialog;
import app.receipt.PendingPayment;
import app.receipt.UploadTask;
import util.async.Supplier;
import com.melrero.dr.wallet.api.model.Syncable;

import com.melrero.dr.wallet.api.model.PreferenceSync;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Preferenceの統一管理ファイル
 */
public class PrefStore {

    // null を表すために保存される値
    public static final Integer nullSentinel = -1231412331;

    /**
     * Int, Date and KeyedDate entries store this number for null and turn it back into null when
     * read. So a stored int equal to -1231412331, or a date of that many milliseconds, reads as
     * null.
     */
    public static Integer getNullSentinel() {
        return nullSentinel;
    }
    /**
     * Set only by initPreferences, and every get and put goes through it. The entries below can
     * still be built at class load, because their constructors only keep the key and default.
     */
    public static SharedPreferences preferences;

    // update_log系
    public static final Pref<Date> userUpdatedAt        = new DatePref("user_updated_at", null);
    /**
     * The int and boolean entries that name these stamp them with new Date() when their value
     * changes. They default to null, which get returns while nothing is stored.
     */
    public static final Pref<Date> settingUpdatedAt     = new DatePref("setting_updated_at", null);
    public static final Pref<Date> nfcUpdatedAt         = new DatePref("nfc_updated_at", null);

    /**
     * The entries from here through isMonthlyPremium pass userUpdatedAt, so a put that changes one
     * of them stamps that time. Those from shiftCutoffV2 on pass settingUpdatedAt.
     */
    public static final Pref<Boolean> receiveUpdateMail       = new BooleanPref("receive_update_mail", true, userUpdatedAt);
    public static final Pref<Boolean> receiveYesterdayMail    = new BooleanPref("receive_yesterday_mail", true, userUpdatedAt);
    /**
     * initPreferences rewrites 29 to 0 once, and that includes the unset default. So after the
     * first start an unset value is held as 0.
     */
    public static final Pref<Integer> cutoffDay               = new IntPref("cutoff_day", 29, userUpdatedAt);
    public static final Pref<Boolean> isReceiveOutAlert       = new BooleanPref("is_receive_out_alert", true, userUpdatedAt);
    public static final Pref<Integer> outAlertThreshold       = new IntPref("out_alert_threshold", 10000, userUpdatedAt);
    public static final Pref<Boolean> isReceiveInAlert       = new BooleanPref("is_receive_in_alert", true, userUpdatedAt);
    public static final Pref<Integer> inAlertThreshold       = new IntPref("in_alert_threshold", 10000, userUpdatedAt);
    public static final Pref<Boolean> isMonthlyPremium = new BooleanPref("is_monthly_premium", false, userUpdatedAt);
    public static final Pref<Integer> shiftCutoffV2      = new IntPref("shift_cutoff_v2", 0, settingUpdatedAt);
    public static final Pref<Boolean> afMode                    = new BooleanPref("af_mode", true, settingUpdatedAt);
    public static final Pref<Boolean> preferStaggered           = new BooleanPref("prefere_staggered", true, settingUpdatedAt);
    public static final Pref<Boolean> nfcEnabled                = new BooleanPref("nfc_enabled", true, settingUpdatedAt);
    public static final Pref<Boolean> aggregationAboutPage      = new BooleanPref("aggregation_about_page", false, settingUpdatedAt);
    public static final Pref<Boolean> calApplyCutoff            = new BooleanPref("cal_apply_cutoff", false, settingUpdatedAt);
    /**
     * With a null default, get returns null until a value is put: getInt falls back to the
     * sentinel, which get turns into null.
     */
    public static final Pref<Integer> cameraDefaultAccountId    = new IntPref("camera_default_account_id", null, settingUpdatedAt);
    public static final Pref<Integer> defaultAccountId          = new IntPref("default_account_id", null, settingUpdatedAt);
    // 移動レシートの送信/受信 アカウント
    public static final Pref<Integer> defaultToAccountId     = new IntPref("default_to_account_id", null, settingUpdatedAt);
    public static final Pref<Integer> defaultFromAccountId   = new IntPref("default_from_account_id", null, settingUpdatedAt);

    public static final Pref<Integer> dailyNotification       = new IntPref("daily_notification", 20, settingUpdatedAt);
    public static final Pref<Integer> lastNotifiedReceiptId   = new IntPref("last_notified_receipt_id", null, settingUpdatedAt);

    public static final Pref<Boolean> topAccountsInitialized = new BooleanPref("top_accounts_initialized", false, settingUpdatedAt);
    // よく使う口座を表示するかどうか
    public static final Pref<Boolean> displayTopAccounts = new BooleanPref("display_top_accounts", true, settingUpdatedAt);

    /**
     * Stores the enum's ordinal, so the saved number depends on the declaration order of
     * SortOrder.
     */
    public static final Pref<Integer> searchOrder = new IntPref("search_order", PeriodicSettingsDialog.PeriodicSettings.SortOrder.DATE.ordinal(), settingUpdatedAt);

    public static final Pref<Integer> searchGroup = new IntPref("search_group", 2, settingUpdatedAt);

    public static final Pref<Boolean> isValidLocation = new BooleanPref("is_valide_location", true, settingUpdatedAt);

    /**
     * The key is the prefix plus the key's text, with no separator added. This prefix ends in two
     * underscores, so the key "home" is stored as "tutorial__home", while offerDisplayed with "x"
     * becomes "offer_displayedx".
     */
    public static final KeyedPref<String, Boolean> tutorial = new KeyedBooleanPref<>("tutorial__", false, settingUpdatedAt);
    public static final KeyedPref<String, Boolean> serverKarteSkipped = new KeyedBooleanPref<>("server_karte_skipped", false, settingUpdatedAt);

    // オファーウォールを開けたかどうか
    public static final KeyedPref<String, Boolean> offerDisplayed = new KeyedBooleanPref<>("offer_displayed", false, settingUpdatedAt);
    public static final KeyedPref<String, Boolean> offerWonDisplayed = new KeyedBooleanPref<>("offer_won_displayed", false, settingUpdatedAt);
    public static final KeyedPref<String, Boolean> offerOffered = new KeyedBooleanPref<>("offer_offered", false, settingUpdatedAt);
    public static final KeyedPref<String, Boolean> paymentNotified = new KeyedBooleanPref<>("payment_notified", false, settingUpdatedAt);

    // よく使う口座に入れたかどうか
    public static final KeyedPref<Integer, Boolean> topAccounts = new KeyedBooleanPref<>("top_accounts", false, settingUpdatedAt);
    // abテストグループ
    public static final KeyedPref<String, Boolean> abGroup = new KeyedBooleanPref<>("ab_group", null, settingUpdatedAt);

    /**
     * The value passed as elementType is the whole ArrayList type, and Gson parses the stored JSON
     * as that type. Every ListPref here follows this pattern.
     */
    public static final ListPref<String> closedHaagenSurveyUrl = new ListPref<>("closed_haagen_survey_url", new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
    }.getType());

    // カルテをスキップしたことがあるかどうか
    public static final KeyedPref<String, Boolean> isSkippedKarte = new KeyedBooleanPref<>("is_skipped_karte", false);
    /**
     * Like isSkippedKarte above, this entry and those after it have no update-time entry, so their
     * puts stamp nothing.
     */
    public static final Pref<Boolean>  shiftCutoff       = new BooleanPref("shift_cutoff", false);

    public static final Pref<String>   authToken               = new StringPref("auth_token", null);
    public static final Pref<String>   fcmRegistrationId       = new StringPref("fcm_registration_id", "");

    public static final Pref<String>    email                   = new StringPref("email", null);
    public static final Pref<String>   trialToken              = new StringPref("trial_token", null);
    public static final Pref<String> loginId = new StringPref("loginId", null);
    public static final Pref<Integer>  startMonth              = new IntPref("start_month", 1);
    public static final Pref<String>   userId                  = new StringPref("user_id", null);
    /**
     * initPreferences fills this from userId and then clears userId.
     */
    public static final Pref<Integer>  userIdV2                = new IntPref("user_idv2", null);
    public static final Pref<Boolean>  chokinMode              = new BooleanPref("chokin_mode", false);

    public static final Pref<Boolean>  goalSuggest = new BooleanPref("goal_suggest", true);
    public static final Pref<Boolean>  modeDialog              = new BooleanPref("mode_dialog", false);

    public static final Pref<Boolean>  tooltipCategory         = new BooleanPref("tooltip_category", false);
    public static final Pref<Boolean>  tooltipAccount          = new BooleanPref("tooltip_account", false);
    public static final Pref<Boolean>  superCategoryFilled     = new BooleanPref("super_category_filled", false);

    public static final Pref<Boolean>  censusTarget            = new BooleanPref("census_target", false);
    public static final Pref<Boolean>  pendingCensus           = new BooleanPref("pending_census", false);
    public static final Pref<Boolean>  completeCensus          = new BooleanPref("complete_census", false);

    public static final Pref<String>    twitterToken            = new StringPref("twitter_token", null);
    public static final Pref<String>    twitterSecretToken      = new StringPref("twitter_secret_token", null);

    /**
     * Integer.MIN_VALUE is not the sentinel, so get returns it, not null, while unset.
     */
    public static final Pref<Integer>   fcmRegistered           = new IntPref("fcm_registered", Integer.MIN_VALUE);

    public static final Pref<Date> lastServerUpdatedAt = new DatePref("last_server_updated_at", null);

    public static final ListPref<UploadTask> failedImagesV2 = new ListPref<>("failed_images_v2", new com.google.gson.reflect.TypeToken<ArrayList<UploadTask>>() {
    }.getType());

    public static final ListPref<UploadTask> pendingImagesV2 = new ListPref<>("pending_images_v2", new com.google.gson.reflect.TypeToken<ArrayList<UploadTask>>() {
    }.getType());

    public static final ListPref<PurchaseManager.PendingPurchase> incompletePurchaseV2 = new ListPref<>("incomplete_purchase_v2", new com.google.gson.reflect.TypeToken<ArrayList<PurchaseManager.PendingPurchase> >() {
    }.getType());
    public static final ListPref<PurchaseManager.PendingPurchase> incompletePremiumPurchase =
            new ListPref<>("incomplete_premium_purchase", new com.google.gson.reflect.TypeToken<ArrayList<PurchaseManager.PendingPurchase>>() {
            }.getType());
    public static final KeyedPref<String, Date> karteLastDisplayed = new KeyedDatePref("karte_last_displayed", null);
    /**
     * When a key is absent, read returns the shared Collections.emptyList(), which throws
     * UnsupportedOperationException if modified. A value parsed from storage is an ArrayList.
     */
    public static final KeyedPref<Integer, List<Integer>> ecShops = new KeyedObjectPref<>("ec_shops", Collections.<Integer>emptyList(), new com.google.gson.reflect.TypeToken<ArrayList<Integer>>() {
    }.getType());

    public static final ListPref<PendingPayment> pendingPayments = new ListPref<>("pending_payments", new com.google.gson.reflect.TypeToken<ArrayList<PendingPayment>>() {
    }.getType());

    public static final Pref<Integer> launchCountForReview = new IntPref("launch_count_for_review", 0);
    public static final Pref<Integer> launchCountForPremiumSuggest = new IntPref("launch_count_for_premium_suggest", -1);

    public static final Pref<String> passCode = new StringPref("pass_code", null);
    // アプリ内アップデート
    public static final Pref<Integer> inAppUpdatesVersion = new IntPref("in_app_updates_version", 0);
    // 一度だけ行う修正処理のフラグ
    public static final KeyedPref<String, Boolean> bugFixed = new KeyedBooleanPref<>("bug_fixed", false);
    // Tag通知
    public static final KeyedPref<String, Boolean> tagNotified = new KeyedBooleanPref<>("tag_notified", false);

    /**
     *
     * @param <T> 型
     */
    public abstract static class Pref <T> implements Syncable {
        public final String key;
        public final T defValue;

        public Pref(final String keyName, final T defaultValue) {
            key = keyName;
            defValue = defaultValue;
        }

        abstract public T get();

        abstract public void put(final T value);

        /**
         * Deletes the key, so the next get returns the default again. ListPref's one-argument
         * remove is a separate overload and leaves this one in place.
         */
        public void remove() {
            getPreferences().edit().remove(key).apply();
        }

        /**
         * Writes the supplier's value only when the key is missing, then reads it back through
         * get, so the result is in stored form. For an IntPref, a supplied null comes back as null
         * through the sentinel. apply updates memory at once, so that get sees the new value.
         */
        public T fetch(final Supplier<T> supplier) {
            if (getPreferences().contains(key)) {
                return get();
            } else {
                put(supplier.get());
                return get();
            }
        }

    }

    /**
     *
     * @param <K> key
     * @param <T> value
     */
    public abstract static class KeyedPref<K, T> {
        public String keyPrefix;
        public final T defValue;

        public KeyedPref(final String keyName, final T defaultValue) {
            keyPrefix = keyName;
            defValue = defaultValue;
        }

        abstract public T read(final K key);

        abstract public void write(final K key, final T value);

        /**
         * get, put and save all go straight to read and write.
         */
        public T get(final K key) {
            return read(key);
        }

        public void put(final K key, final T value) {
            write(key, value);
        }

        public void save(final K key, final T value) {
            write(key, value);
        }

        /**
         * Concatenation uses the key's toString, so topAccounts with key 12 reads
         * "top_accounts12", and a null key gives the prefix followed by "null".
         */
        public String keyFor(K key) {
            return keyPrefix + key;
        }
    }

    public static class StringPref extends Pref<String> {

        public StringPref(final String keyName, final String defaultValue) {
            super(keyName, defaultValue);
        }

        @Override
        public String get() {
            return getPreferences().getString(key, defValue);
        }

        @Override
        public void put(final String value) {
            // SharedPreferences treats putString with null as removing the key, so a later get
            // returns the default.
            getPreferences().edit().putString(key, value).apply();
        }

        @Override
        public PreferenceSync.KeyValue toKeyValue() {
            return new PreferenceSync.KeyValue(key, new PreferenceSync.PrefValue(get()));
        }
    }

    public static class IntPref extends Pref<Integer> {
        /**
         * Null when the two-argument constructor is used, and then put stamps nothing.
         */
        private final Pref<Date> logPref;

        public IntPref(final String keyName, final Integer defaultValue) {
            super(keyName, defaultValue);
            logPref = null;
        }

        public IntPref(final String keyName, final Integer defaultValue, final Pref<Date> logPref) {
            super(keyName, defaultValue);
            this.logPref = logPref;
        }

        public Pref<Date> getUpdateLogPref() {
            return logPref;
        }

        @Override
        public PreferenceSync.KeyValue toKeyValue() {
            return new PreferenceSync.KeyValue(key, new PreferenceSync.PrefValue(get()));
        }

        @Override
        public Integer get() {
            // An absent key and a stored sentinel both end as null. Example: defaultAccountId
            // unset gives -1231412331 from getInt, then null, while cutoffDay unset gives 29.
            // Comparing int with Integer unboxes, so the test is numeric.
            int val = getPreferences().getInt(key, defValue == null ? getNullSentinel() : defValue);
            return val != getNullSentinel() ? val : null;
        }

        @Override
        public void put(final Integer value) {
            // The update time is stamped before the write, and only when Objects.equals finds the
            // value changed. Putting null over an unset null-default entry stamps nothing.
            if (getUpdateLogPref() != null && !Objects.equals(value, get())) {
                getUpdateLogPref().put(new Date());
            }
            getPreferences().edit().putInt(key, value != null ?value : getNullSentinel()).apply();
        }
    }

    public static class DatePref extends Pref<Date> {
        public DatePref(final String keyName, final Date defaultValue) {
            super(keyName, defaultValue);
        }

        @Override
        public PreferenceSync.KeyValue toKeyValue() {
            return new PreferenceSync.KeyValue(key, new PreferenceSync.PrefValue(get()));
        }

        @Override
        public Date get() {
            // A null default passes the sentinel as the fallback. Comparing the long with the
            // Integer unboxes and widens, so the match is numeric.
            long value = getPreferences().getLong(key, defValue == null ? getNullSentinel().longValue() : defValue.getTime());
            return value != getNullSentinel()
                    ? new Date(value)
                    : null;
        }

        @Override
        public void put(final Date value) {
            getPreferences().edit().putLong(key, value != null ? value.getTime() : getNullSentinel()).apply();
        }
    }

    public static class BooleanPref extends Pref<Boolean> {
        public final Pref<Date> updateLogPref;

        public BooleanPref(final String keyName, final Boolean defaultValue) {
            super(keyName, defaultValue);
            updateLogPref = null;
        }

        public BooleanPref(final String keyName, final Boolean defaultValue, final Pref<Date> logPref) {
            super(keyName, defaultValue);
            this.updateLogPref = logPref;
        }

        public Pref<Date> getUpdateLogPref() {
            return updateLogPref;
        }

        @Override
        public PreferenceSync.KeyValue toKeyValue() {
            return new PreferenceSync.KeyValue(key, new PreferenceSync.PrefValue(get()));
        }

        @Override
        public Boolean get() {
            // getBoolean unboxes defValue, and put unboxes value, so neither may be null.
            return getPreferences().getBoolean(key, defValue);
        }

        @Override
        public void put(final Boolean value) {
            // Stamps the update time before writing, only when the new value differs from the
            // current one.
            if (getUpdateLogPref() != null && value != get()) {
                getUpdateLogPref().put(new Date());
            }
            getPreferences().edit().putBoolean(key, value).apply();
        }
    }

    /**
     *
     * @param <T> 型
     */
    public static class ListPref<T> extends Pref<List<T>> {
        public Type elementType;

        public ListPref(final String keyName, final Type elementType) {
            // get never returns this null default: an absent key gives a new empty ArrayList.
            super(keyName, null);
            this.elementType = elementType;
        }

        /**
         * Each mutator reads the whole list, changes it and writes it all back. They are
         * synchronized on this entry so mutators of one list do not interleave. get itself is not
         * synchronized.
         */
        public synchronized void add(final T newElement) {
            final List<T> elements = get();
            elements.add(newElement);
            put(elements);
        }

        public synchronized void addAll(List<T> newElements) {
            final List<T> elements = get();
            elements.addAll(newElements);
            put(elements);
        }

        /**
         * Removes only the first element that equals the argument.
         */
        public synchronized void remove(final T toRemove) {
            final List<T> elements = get();
            elements.remove(toRemove);
            put(elements);
        }

        public synchronized void removeAll(List<T> toRemoves) {
            final List<T> elements = get();
            elements.removeAll(toRemoves);
            put(elements);
        }

        @Override
        public List<T> get() {
            String json = getPreferences().getString(key, null);
            // デバッグログ
            new StringBuilder().append("ListPref:get:").append(key).append(":").append(json);
            // A fresh ArrayList is built on every call when nothing is stored. Changes to the
            // returned list are kept only after put.
            return json == null ? new ArrayList<T>() : getDataStore().fromJson(json, elementType);
        }

        @Override
        public synchronized void put(final List<T> value) {
            String json = getDataStore().toJson(value);
            // デバッグログ
            new StringBuilder().append("ListPref:put:").append(key).append(":").append(json);
            getPreferences().edit().putString(key, json).apply();
        }

        @Override
        public PreferenceSync.KeyValue toKeyValue() {
            return null;
        }

        /**
         * The stored element equal to the argument is swapped for the argument itself. If none is
         * equal, indexOf gives -1 and set throws IndexOutOfBoundsException.
         */
        public synchronized void replace(T pendingPayment) {
            List<T> elements = get();
            int en = elements.indexOf(pendingPayment);
            elements.set(en, pendingPayment);
            put(elements);

        }
    }
    /**
     * Created last in initPreferences. Only ListPref and KeyedObjectPref use it.
     */
    public static Gson dataStore;

    public static Gson getDataStore() {
        return dataStore;
    }

    /**
     * 対応していない型のSharedPreferenceのオブジェクトを保存する場合
     * 
     * @param <K> key
     * @param <T> value
     */
    public static class KeyedObjectPref<K, T> extends KeyedPref<K, T> {
        public Type elementType;
        public T defaultValue;

        public KeyedObjectPref(final String keyName, final T defValue, final Type type) {
            // The default is held in this class's own field, and read returns that field rather
            // than the one passed to super.
            super(keyName, null);
            this.elementType = type;
            this.defaultValue = defValue;
        }

        @Override
        public T read(final K key) {
            // An absent key returns this class's default field, not defValue.
            String json = getPreferences().getString(keyFor(key), null);
            return json == null ? defaultValue : getDataStore().fromJson(json, elementType);
        }

        @Override
        public void write(final K key, final T value) {
            getPreferences().edit().putString(keyFor(key), getDataStore().toJson(value)).apply();
        }
    }
    public static SharedPreferences getPreferences() {
        return preferences;
    }


    public static class KeyedDatePref extends KeyedPref<String, Date> {
        public KeyedDatePref(final String keyName, final Date defaultValue) {
            super(keyName, defaultValue);
        }

        @Override
        public Date read(final String key) {
            // Same storage and sentinel rules as DatePref, under the prefixed key.
            long value = getPreferences().getLong(keyFor(key), defValue == null ? getNullSentinel().longValue() : defValue.getTime());
            return value != getNullSentinel() ? new Date(value) : null;
        }

        @Override
        public void write(final String key, final Date value) {
            getPreferences().edit().putLong(keyFor(key), value != null ? value.getTime() : getNullSentinel()).apply();
        }
    }

    public static class KeyedBooleanPref<T> extends KeyedPref<T, Boolean> {
        public final Pref<Date> updateLogPref;

        public KeyedBooleanPref(final String keyName, final Boolean defaultValue) {
            this(keyName, defaultValue, null);
        }

        public KeyedBooleanPref(final String keyName, final Boolean defaultValue, final Pref<Date> logPref) {
            super(keyName, defaultValue);
            this.updateLogPref = logPref;
        }

        @Override
        public Boolean read(T key) {
            // contains is checked first, so a missing key returns defValue, which can be null, as
            // for abGroup. The false fallback of getBoolean is never reached.
            if (getPreferences().contains(keyFor(key))) {
                return getPreferences().getBoolean(keyFor(key), false);
            } else {
                return defValue;
            }
        }

        public Pref<Date> getUpdateLogPref() {
            return updateLogPref;
        }

        @Override
        public void write(T key, Boolean value) {
            // Stamps the update time when the new value differs from what read returns, before
            // writing.
            if (getUpdateLogPref() != null && value != read(key)) {
                getUpdateLogPref().put(new Date());
            }
            try {
                getPreferences().edit().putBoolean(keyFor(key), value).apply();
            } catch (ClassCastException ex) {
                getPreferences().edit().remove(keyFor(key));
                write(key, value);
            }
        }
    }

    /**
     * commit writes synchronously and removes every key, including the update times and the
     * one-time migration flag. The static preferences and dataStore stay set, so the next
     * initPreferences runs the migrations again.
     */
    public static void clearPreferences() {
        PrefStore.getPreferences().edit().clear().commit();
    }

    public static SharedPreferences getSharedPreferences() {
        return preferences;
    }

    /**
     * Opens the app's preference file in private mode, then runs the same setup as
     * initPreferences.
     */
    public static void init(Application application) {
        initPreferences(application.getSharedPreferences("drwallet_sharedpreference",
                                                         Context.MODE_PRIVATE));
    }

    public static void initPreferences(SharedPreferences prefs) {
        PrefStore.preferences = prefs;

        // Runs only when shift_cutoff_v2 has never been stored, turning the old boolean into 1 or
        // 0. put compares against get, which returns the default 0. So migrating true stamps
        // settingUpdatedAt and migrating false does not.
        if (!PrefStore.getPreferences().contains(PrefStore.shiftCutoffV2.key)) {
            PrefStore.shiftCutoffV2.put(PrefStore.shiftCutoff.get() ? 1 : 0);
        }

        // The flag's key is "bug_fixedupdate_cutoff". It is written after the check, so the
        // replacement runs once per preference file. A 29 to 0 change stamps userUpdatedAt.
        if (!PrefStore.bugFixed.get("update_cutoff")) {
            // 一度だけ cutoff_day の値 29 を 0 に置き換える

            if (PrefStore.cutoffDay.get() == 29) {
                PrefStore.cutoffDay.put(0);
            }

            PrefStore.bugFixed.put("update_cutoff", true);
        }

        // Integer.valueOf throws NumberFormatException for non-numeric text. Putting null then
        // removes the old key, so this block does not run again.
        if (PrefStore.userId.get() != null) {
            PrefStore.userIdV2.put(Integer.valueOf(PrefStore.userId.get()));
            PrefStore.userId.put(null);
        }

        // Created after the migrations, so ListPref and KeyedObjectPref cannot be used above. The
        // migrations use only int, boolean and string entries.
        PrefStore.dataStore = new Gson();
    }
}
