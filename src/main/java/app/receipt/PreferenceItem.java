/*
 * Models one row of a settings screen and builds the two ordered row lists shown there. Each
 * PreferenceItem pairs a ViewType, which decides which of its display fields are filled, with a
 * PreferenceType naming the setting or action the row stands for. The shared FACTORY builder reads
 * string resources through the given Context and current values through PrefStore. It preformats
 * value texts and inserts DIVIDER items between groups of rows. Every build call returns a new
 * list, so its values reflect the store at that moment and the list must be built again to show
 * later changes.
 */
package app.receipt;

import android.content.Context;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.StringUtil;

import java.util.ArrayList;

public final class PreferenceItem {
    /**
     * PreferenceBuilder declares no fields, so this one shared instance can serve every caller,
     * and each build depends only on its Context argument and the stored preferences.
     */
    public static final PreferenceBuilder FACTORY = new PreferenceBuilder();

    /**
     * Labels for the shift-start-date row, chosen by the stored shiftCutoffV2 value used as an
     * index from 0 to 2; getOptions hands out this same array instance, so writing an element
     * changes the label in every later build.
     */
    public static final String[] OPTIONS = new String[] {
        "修正しない",
        "休日前に移動",
        "休日後に移動"
    };

    /**
     * Decides which other fields carry data: the builders give WITH_TEXT rows a value,
     * WITH_CHECKBOX rows a checked state, NORMAL rows only a title and an optional subtitle, and
     * DIVIDER rows nothing at all.
     */
    public ViewType viewType;

    public String title;

    /**
     * Null on every divider and on rows built without a summary, namely the review, FAQ, support
     * mail, privacy, license, withdraw, advanced, point-code and logout rows.
     */
    public String subtitle;

    /**
     * Boxed so that null can mark a row without a checkbox; the builders set it only on
     * WITH_CHECKBOX rows, copying the stored flag as it is.
     */
    public Boolean checked;

    /**
     * Display-ready text that the builder has already formatted; it is set only on WITH_TEXT rows
     * and is null everywhere else.
     */
    public String value;

    /**
     * Identifies what the row does independent of its position in the list; dividers carry
     * PreferenceType.DIVIDER together with ViewType.DIVIDER.
     */
    public PreferenceType preferenceType;

    /**
     * Stores every argument without checks and accepts null for any field; the builders rely on
     * this for dividers and for rows that lack a subtitle, value or checked state.
     */
    public PreferenceItem(ViewType viewType, String title, String subtitle, Boolean checked, String value, PreferenceItem.PreferenceType preferenceType) {
        this.viewType = viewType;
        this.title = title;
        this.subtitle = subtitle;
        this.checked = checked;
        this.value = value;
        this.preferenceType = preferenceType;
    }

    public static final String[] getOptions() {
        return OPTIONS;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final PreferenceItem.PreferenceType getPreferenceType() {
        return this.preferenceType;
    }

    public final String getValue() {
        return this.value;
    }

    public final String getTitle() {
        return this.title;
    }

    public final PreferenceItem.ViewType getViewType() {
        return this.viewType;
    }

    public final Boolean getChecked() {
        return this.checked;
    }

    /**
     * Assembles the settings lists; each method reads its inputs again on every call and keeps
     * nothing between calls.
     */
    public static final class PreferenceBuilder {

        /**
         * Appends a separator row whose title, subtitle, checked and value are all null; both
         * build methods use it at the start, between groups and at the end.
         */
        public final void addDivider(ArrayList<PreferenceItem> preferences) {
            preferences.add(new PreferenceItem(PreferenceItem.ViewType.DIVIDER, null, null, null, null, PreferenceItem.PreferenceType.DIVIDER));
        }

        /**
         * Builds the general settings list of 26 rows, 18 settings and 8 dividers, in display
         * order; each stored value is read once here, so a later change in PrefStore appears only
         * after the list is built again.
         */
        public final ArrayList<PreferenceItem> buildGeneralPreferences(Context context) {
            ArrayList<PreferenceItem> preferences = new ArrayList();

            this.addDivider(preferences);

            ViewType viewType = ViewType.NORMAL;
            String title = context.getString(R.string.pref_delete_unused_store_title);
            String subtitle = context.getString(R.string.pref_delete_unused_store_summary);
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, (String)null, PreferenceItem.PreferenceType.DELETE_UNUSED_STORE));

            viewType = ViewType.WITH_TEXT;
            title = context.getString(R.string.pref_start_month_title);
            subtitle = context.getString(R.string.pref_start_month_summary);
            // The stored start month is joined to the suffix as an object, so its string form is
            // used directly: a stored 4 becomes "4" followed by the month_suffix resource.
            Object startMonth = PrefStore.startMonth.get();
            String value = startMonth + context.getString(R.string.month_suffix);
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, value, PreferenceItem.PreferenceType.AGGREGATE_START_MONTH));

            viewType = ViewType.WITH_TEXT;
            title = context.getString(R.string.pref_daily_notification_title);
            subtitle = context.getString(R.string.pref_daily_notification_summary);
            // The stored hour must be a Number; formatHourLabel turns 24 into the not-set label
            // and any other hour, such as 7, into "7時".
            Object hour = PrefStore.dailyNotification.get();
            String dailyNotification = this.formatHourLabel(((Number)hour).intValue());
            PreferenceItem.PreferenceType preferenceType = PreferenceItem.PreferenceType.PROTECTION_SETTINGS;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, dailyNotification, preferenceType));

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_top_balance_title);
            subtitle = context.getString(R.string.pref_top_balance_summary);
            preferenceType = PreferenceItem.PreferenceType.ACCOUNT_BALANCE_OF_TOP_PAGE;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, (String)null, preferenceType));

            this.addDivider(preferences);

            viewType = ViewType.WITH_CHECKBOX;
            title = context.getString(R.string.pref_two_rows_title);
            subtitle = context.getString(R.string.pref_two_rows_summary);
            // Assigned to a boxed Boolean without unboxing, so a null from the store stays null
            // here instead of throwing.
            Boolean checked = PrefStore.preferStaggered.get();
            preferenceType = PreferenceItem.PreferenceType.VIEW_CARD_IN_TWO_ROWS;
            preferences.add(new PreferenceItem(viewType, title, subtitle, checked, (String)null, preferenceType));

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_shortcut_title);
            subtitle = context.getString(R.string.pref_shortcut_summary);
            preferenceType = PreferenceItem.PreferenceType.ADD_SHORTCUT_TO_HOME_SCREEN;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, (String)null, preferenceType));

            this.addDivider(preferences);

            viewType = ViewType.WITH_CHECKBOX;
            title = context.getString(R.string.pref_update_mail_title);
            subtitle = context.getString(R.string.pref_update_mail_summary);
            checked = PrefStore.receiveUpdateMail.get();
            preferenceType = PreferenceItem.PreferenceType.RECEIVE_UPDATES_MAIL;
            preferences.add(new PreferenceItem(viewType, title, subtitle, checked, (String)null, preferenceType));

            viewType = ViewType.WITH_CHECKBOX;
            title = context.getString(R.string.pref_yesterday_mail_title);
            subtitle = context.getString(R.string.pref_yesterday_mail_summary);
            checked = PrefStore.receiveYesterdayMail.get();
            preferenceType = PreferenceItem.PreferenceType.RECEIVE_YESTERDAY_MAIL;
            preferences.add(new PreferenceItem(viewType, title, subtitle, checked, (String)null, preferenceType));

            this.addDivider(preferences);

            viewType = ViewType.WITH_TEXT;
            title = context.getString(R.string.pref_payment_notice_title);
            subtitle = context.getString(R.string.pref_payment_notice_summary);
            // Unboxing to a primitive boolean throws NullPointerException if the store returns
            // null, unlike the boxed checkbox flags.
            Object inAlert = PrefStore.isReceiveInAlert.get();
            boolean isReceiveInAlert = (Boolean)inAlert;
            Object threshold = PrefStore.inAlertThreshold.get();
            // With the in-alert flag off, the threshold is ignored and the row reads "通知しない"; with
            // it on, a threshold of 3000 becomes formatYen(3000) followed by "以上".
            value = this.formatNotificationLabel(isReceiveInAlert, ((Number)threshold).intValue());
            preferenceType = PreferenceItem.PreferenceType.RECEIVE_PAYMENT_NOTICE;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, value, preferenceType));

            viewType = ViewType.WITH_TEXT;
            title = context.getString(R.string.pref_withdraw_notice_title);
            subtitle = context.getString(R.string.pref_withdraw_notice_summary);
            Object outAlert = PrefStore.isReceiveOutAlert.get();
            boolean isReceiveOutAlert = (Boolean)outAlert;
            // Reuses the threshold variable for the withdrawal row; its flag and threshold come
            // from the separate out-alert keys, so the two rows are set independently.
            threshold = PrefStore.outAlertThreshold.get();
            value = this.formatNotificationLabel(isReceiveOutAlert, ((Number)threshold).intValue());
            preferenceType = PreferenceItem.PreferenceType.RECEIVE_WITHDRAW_NOTIFICATION;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, value, preferenceType));

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_write_review_title);
            preferenceType = PreferenceItem.PreferenceType.WRITE_REVIEW;
            // Passes explicit nulls for subtitle, checked and value; the subtitle variable still
            // holds the previous row's text, but it is not passed on.
            preferences.add(new PreferenceItem(viewType, title, (String)null, (Boolean)null, (String)null, preferenceType));

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_faq_title);
            preferenceType = PreferenceItem.PreferenceType.FAQ;
            preferences.add(new PreferenceItem(viewType, title, (String)null, (Boolean)null, (String)null, preferenceType));

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_support_mail_title);
            preferenceType = PreferenceItem.PreferenceType.SEND_SUPPORT_MAIL;
            preferences.add(new PreferenceItem(viewType, title, (String)null, (Boolean)null, (String)null, preferenceType));

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_privacy_policy_title);
            preferenceType = PreferenceItem.PreferenceType.PRIVACY_POLICY;
            preferences.add(new PreferenceItem(viewType, title, (String)null, (Boolean)null, (String)null, preferenceType));

            this.addDivider(preferences);

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_oss_license_title);
            preferenceType = PreferenceItem.PreferenceType.OPEN_SOURCE_LICENSE;
            preferences.add(new PreferenceItem(viewType, title, (String)null, (Boolean)null, (String)null, preferenceType));

            this.addDivider(preferences);

            viewType = ViewType.WITH_CHECKBOX;
            title = context.getString(R.string.pref_ic_card_title);
            subtitle = context.getString(R.string.pref_ic_card_summary);
            checked = PrefStore.nfcEnabled.get();
            preferenceType = PreferenceItem.PreferenceType.ENABLE_IC_CARD;
            preferences.add(new PreferenceItem(viewType, title, subtitle, checked, (String)null, preferenceType));

            viewType = ViewType.WITH_CHECKBOX;
            title = context.getString(R.string.pref_location_title);
            subtitle = context.getString(R.string.pref_location_summary);
            checked = PrefStore.isValidLocation.get();
            preferenceType = PreferenceItem.PreferenceType.VALIDATE_LOCATION;
            preferences.add(new PreferenceItem(viewType, title, subtitle, checked, (String)null, preferenceType));

            this.addDivider(preferences);

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_withdraw_title);
            preferenceType = PreferenceItem.PreferenceType.WITHDRAW;
            preferences.add(new PreferenceItem(viewType, title, (String)null, (Boolean)null, (String)null, preferenceType));

            this.addDivider(preferences);
            return preferences;
        }

        /**
         * Builds the account settings list of 19 rows, 13 settings and 6 dividers; like the
         * general list, it starts and ends with a divider.
         */
        public final ArrayList<PreferenceItem> buildAccountPreferences(Context context) {
            ArrayList<PreferenceItem> preferences = new ArrayList();

            this.addDivider(preferences);

            ViewType viewType = ViewType.NORMAL;
            String title = context.getString(R.string.pref_manage_account_title);
            String subtitle = context.getString(R.string.pref_manage_account_summary);
            PreferenceItem.PreferenceType preferenceType = PreferenceItem.PreferenceType.MANAGE_ACCOUNT;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, (String)null, preferenceType));

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_manage_category_title);
            subtitle = context.getString(R.string.pref_manage_category_summary);
            preferenceType = PreferenceItem.PreferenceType.MANAGE_CATEGORY;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, (String)null, preferenceType));

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_budget_title);
            subtitle = context.getString(R.string.pref_budget_summary);
            preferenceType = PreferenceItem.PreferenceType.BUDGET_SETTING;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, (String)null, preferenceType));

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_paid_service_title);
            subtitle = context.getString(R.string.pref_paid_service_summary);
            preferenceType = PreferenceItem.PreferenceType.PAID_SERVICE;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, (String)null, preferenceType));

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_pass_code_title);
            subtitle = context.getString(R.string.pref_pass_code_summary);
            preferenceType = PreferenceItem.PreferenceType.LOCK_PASS_CODE;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, (String)null, preferenceType));

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_export_title);
            subtitle = context.getString(R.string.pref_export_summary);
            preferenceType = PreferenceItem.PreferenceType.EXPORT;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, (String)null, preferenceType));

            this.addDivider(preferences);

            viewType = ViewType.WITH_TEXT;
            title = context.getString(R.string.pref_start_date_title);
            subtitle = context.getString(R.string.pref_start_date_summary);
            Object cutoffDay = PrefStore.cutoffDay.get();
            // The stored cutoff day is narrowed to an int and handed to
            // StringUtil.formatDayOfMonth, which produces the shown text.
            String value = StringUtil.formatDayOfMonth(((Number)cutoffDay).intValue());
            preferenceType = PreferenceItem.PreferenceType.START_DATE;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, value, preferenceType));

            viewType = ViewType.WITH_TEXT;
            title = context.getString(R.string.pref_shift_start_date_title);
            subtitle = context.getString(R.string.pref_shift_start_date_summary);
            String[] options = this.getOptions();
            Object shiftCutoff = PrefStore.shiftCutoffV2.get();
            // The stored shift mode indexes OPTIONS directly: 0, 1 and 2 pick the three labels,
            // while any other stored number throws ArrayIndexOutOfBoundsException while the list
            // is built.
            value = options[((Number)shiftCutoff).intValue()];
            preferenceType = PreferenceItem.PreferenceType.SHIFT_START_DATE;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, value, preferenceType));

            viewType = ViewType.WITH_CHECKBOX;
            title = context.getString(R.string.pref_calendar_cutoff_title);
            subtitle = context.getString(R.string.pref_calendar_cutoff_summary);
            Boolean checked = PrefStore.calApplyCutoff.get();
            preferenceType = PreferenceItem.PreferenceType.CALENDAR_APPLY_CUTOFF;
            preferences.add(new PreferenceItem(viewType, title, subtitle, checked, (String)null, preferenceType));

            this.addDivider(preferences);

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_advanced_title);
            preferenceType = PreferenceItem.PreferenceType.ADVANCED_SETTING;
            preferences.add(new PreferenceItem(viewType, title, (String)null, (Boolean)null, (String)null, preferenceType));

            this.addDivider(preferences);

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_how_to_title);
            subtitle = context.getString(R.string.pref_how_to_summary);
            preferenceType = PreferenceItem.PreferenceType.HOW_TO_GUIDE;
            preferences.add(new PreferenceItem(viewType, title, subtitle, (Boolean)null, (String)null, preferenceType));

            viewType = ViewType.NORMAL;
            title = context.getString(R.string.pref_dw_point_code_title);
            preferenceType = PreferenceItem.PreferenceType.DW_POINT_CODE;
            preferences.add(new PreferenceItem(viewType, title, (String)null, (Boolean)null, (String)null, preferenceType));

            this.addDivider(preferences);

            viewType = ViewType.NORMAL;
            // The logout title depends on the session current at build time, so after a login or
            // logout the list must be built again to update it.
            title = this.getLogoutLabel();
            preferenceType = PreferenceItem.PreferenceType.LOGOUT;
            preferences.add(new PreferenceItem(viewType, title, (String)null, (Boolean)null, (String)null, preferenceType));

            this.addDivider(preferences);
            return preferences;
        }

        /**
         * Returns the same array as PreferenceItem.OPTIONS, not a copy.
         */
        public final String[] getOptions() {
            return PreferenceItem.getOptions();
        }

        /**
         * Returns the plain logout text when there is no current session or its email is null,
         * empty or whitespace only; otherwise it puts the email, or a fixed SNS label for emails
         * ending in the social-login suffix, in front of "からログアウトする".
         */
        public final String getLogoutLabel() {
            String logoutLabel = "ログアウトする";

            UserSession userSession = UserSession.getCurrent();
            if (userSession == null) {
                return logoutLabel;
            }

            String email = userSession.getEmail();
            if (email == null || kotlin.text.StringsKt.isBlank(email)) {
                return logoutLabel;
            }

            // The suffix check is case-sensitive because ignoreCase is false, so an address whose
            // domain differs only in letter case is shown as it is.
            boolean isEmailHidden = kotlin.text.StringsKt.endsWith(email, "social-login.example", false);
            if (isEmailHidden) {
                email = "SNSログイン";
            }

            return email + "からログアウトする";
        }

        /**
         * The threshold is formatted only when the flag is enabled; with isEnabled false, any
         * threshold, even 0, gives the same fixed text.
         */
        public final String formatNotificationLabel(boolean isEnabled, int threshold) {
            return isEnabled ? StringUtil.formatYen(threshold) + "以上" : "通知しない";
        }

        /**
         * 24 is the value meaning no notification; every other int, including out-of-range ones
         * such as 25 or -1, is printed followed by "時", so 9 gives "9時".
         */
        public final String formatHourLabel(int hour) {
            return hour == 24 ? "設定しない" : hour + "時";
        }

        public PreferenceBuilder() {
        }
    }

  /**
   * The declaration order differs from the order in which rows appear in the built lists, so an
   * ordinal says nothing about display position.
   */
  public static enum PreferenceType {
     DIVIDER,
     MANAGE_ACCOUNT,
     MANAGE_CATEGORY,
     BUDGET_SETTING,
     PAID_SERVICE,
     LOCK_PASS_CODE,
     EXPORT,
     START_DATE,
     SHIFT_START_DATE,
     CALENDAR_APPLY_CUTOFF,
     ADVANCED_SETTING,
     HOW_TO_GUIDE,
     DW_POINT_CODE,
     LOGOUT,
     DELETE_UNUSED_STORE,
     AGGREGATE_START_MONTH,
     PROTECTION_SETTINGS,
     ACCOUNT_BALANCE_OF_TOP_PAGE,
     VIEW_CARD_IN_TWO_ROWS,
     ADD_SHORTCUT_TO_HOME_SCREEN,
     RECEIVE_UPDATES_MAIL,
     RECEIVE_YESTERDAY_MAIL,
     RECEIVE_PAYMENT_NOTICE,
     RECEIVE_WITHDRAW_NOTIFICATION,
     WRITE_REVIEW,
     FAQ,
     SEND_SUPPORT_MAIL,
     PRIVACY_POLICY,
     OPEN_SOURCE_LICENSE,
     ENABLE_IC_CARD,
     VALIDATE_LOCATION,
     WITHDRAW;

      /**
       * Built once from values() when the class is initialised; getEntries returns this same
       * Kotlin EnumEntries list on every call.
       */
      private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

      public static kotlin.enums.EnumEntries<PreferenceItem.PreferenceType> getEntries() {
         return $ENTRIES;
      }
   }

   /**
    * Every item the builders create uses one of these four kinds, and only separator rows use
    * DIVIDER.
    */
   public static enum ViewType {
      NORMAL,
      WITH_TEXT,
      WITH_CHECKBOX,
      DIVIDER;

      private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

      public static kotlin.enums.EnumEntries<PreferenceItem.ViewType> getEntries() {
         return $ENTRIES;
      }
   }
}
