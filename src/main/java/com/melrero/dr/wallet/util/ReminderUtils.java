/*
 * Defines the tutorial items as an enum whose declaration order is the order in which they are
 * offered, each with its text, link label and the screen its link opens. firstUnseenItem walks
 * that order against the per-item flags, and markHelpItemSeen sets an item's flag, so together
 * they move the checklist forward one item at a time.
 */
package com.melrero.dr.wallet.util;

import android.content.Context;
import android.content.Intent;

import com.melrero.dr.wallet.ui.activity.AggregationRegisterActivity;
import com.melrero.dr.wallet.ui.activity.CameraActivity;
import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.ui.activity.NfcActivity;
import com.melrero.dr.wallet.ui.activity.PreferencesActivity;

/**
 * The tutorial checklist of the home screen: each item is shown until it is done or skipped,
 * which is kept in PrefStore.tutorial under the item's name.
 */
public class ReminderUtils {

    public interface HelpAction {
        void onAction(Context context);
    }

    public enum HelpItem {
        /**
         * Each item's flag key is its constant name, so renaming a constant resets that item's
         * progress, and reordering the constants changes which item comes next.
         */
        CAMERA("レシートを撮影して家計簿をつけましょう", "カメラを開く", context -> open(context, CameraActivity.class)),
        INPUT("手入力でも記録できます", "手入力する", context -> open(context, InputActivity.class)),
        REMINDER("毎日のお知らせの時刻を設定しましょう", "設定を開く", context -> open(context, PreferencesActivity.class)),
        CUTOFF("月の開始日を設定しましょう", "設定を開く", context -> open(context, PreferencesActivity.class)),
        AGGREGATION("銀行口座を連携しましょう", "口座を連携する", context -> open(context, AggregationRegisterActivity.class)),
        NFC("ICカードの履歴を読み込めます", "ICカードを読む", context -> open(context, NfcActivity.class)),
        /**
         * DONE has no action. It stays the first unseen item until it is marked seen, after which
         * firstUnseenItem returns null.
         */
        DONE("チュートリアルは以上です", "完了", context -> {});

        public final String body;
        public final String link;
        public final HelpAction clickListener;

        HelpItem(String body, String link, HelpAction clickListener) {
            this.body = body;
            this.link = link;
            this.clickListener = clickListener;
        }
    }

    /**
     * The first item in checklist order not yet done or skipped; null once all are.
     */
    public static HelpItem firstUnseenItem() {
        for (HelpItem item : HelpItem.values()) {
            if (!PrefStore.tutorial.get(item.name())) {
                return item;
            }
        }
        return null;
    }

    public static void markHelpItemSeen(HelpItem item) {
        // Marking an item that is already seen just writes the same flag again.
        PrefStore.tutorial.put(item.name(), Boolean.TRUE);
    }

    private static void open(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }
}
