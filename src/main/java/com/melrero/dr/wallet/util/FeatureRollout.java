/*
 * Feature flags for A/B rollout. Each entry has a percentage and a tag for analytics. isApplying
 * assigns a user to a group once, stores the group in preferences under the entry's name, and then
 * returns the stored value.
 */
package com.melrero.dr.wallet.util;

import java.util.Random;

public enum FeatureRollout {
    DIALOG_TUTORIAL(50, "チュートリアルダイアログ"),
    REMINDER(50, "レシート取りましょう通知"),
    REVIEW_BIG(50, "レビュー促進big"),
    PENDING_INPUT(50, "承認待ち入力"),
    RESIDENT_NOTIFICATION(50, "起動後すぐに常駐通知を表示"),
    ;

    public final int percentage;
    public final String tag;

    FeatureRollout(int percentage, String tag) {
        this.percentage = percentage;
        this.tag = tag;
    }

    /**
     * Returns the stored group when present. Otherwise it draws a new group, saves it and reports
     * it to analytics, so the draw and the tracking happen at most once per stored group.
     */
    public boolean isApplying() {
        // Without a user id, it returns false and stores nothing, so the draw happens after a user
        // id exists.
        if (PrefStore.userIdV2.get() == null) {
            return false;
        }

        // Keyed by the enum constant's name, so renaming a constant loses its stored group.
        Boolean onAB = PrefStore.abGroup.get(this.name());
        if (onAB != null) {
            return onAB;
        }

        // nextInt(100) gives 0–99, so a percentage of 50 enables the feature for draws 0–49, which
        // is about half of users.
        onAB = (new Random().nextInt(100)) < percentage;
        PrefStore.abGroup.put(this.name(), onAB);
        Analytics.trackTagWithValue(tag, onAB ? ":あり" : ":なし");
        return onAB;
    }
}
