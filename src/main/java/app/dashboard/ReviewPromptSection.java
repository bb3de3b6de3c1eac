/*
 * Dashboard card that asks the user to review the app, driven by a counter in preferences.
 * shouldShow increments the counter on each call until it passes 20, after which the card shows.
 * Dismissing resets the counter to zero so the cycle repeats. Pressing review opens the store
 * listing and sets the counter to -1, which turns the prompt off for good.
 */
package app.dashboard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AnalyticsLogger;
import com.melrero.dr.wallet.util.AppsFlyerTracker;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.PrefStore;

public class ReviewPromptSection extends Section {

    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        return new ReviewPromptHolder(inflater.inflate(R.layout.section_review_prompt, container, false));
    }

    @Override
    public boolean shouldShow() {
        Integer count = PrefStore.launchCountForReview.get();
        // Once above 20 the counter is no longer bumped, so the card keeps showing until a button
        // changes it. Starting from 0, the calls that see 0 through 20 return false and increment,
        // and the 22nd call returns true.
        if (count.intValue() > 20) {
            return true;
        }
        // A negative count means the prompt has been turned off
        if (count.intValue() >= 0) {
            PrefStore.launchCountForReview.put(Integer.valueOf(count.intValue() + 1));
            return false;
        }
        return false;
    }

    public class ReviewPromptHolder extends CardViewHolder<Void> {

        public ReviewPromptHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero restarts the countdown, so the prompt comes back after another run of
                    // 21 calls.
                    PrefStore.launchCountForReview.put(0);
                    Analytics.trackLog("レビュー催促表示:キャンセル");
                    ReviewPromptHolder.this.notifyHidden();
                }
            });
            itemView.findViewById(R.id.review_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logReviewToPlayStore();
                    AppsFlyerTracker.trackReviewToPlayStore(ReviewPromptHolder.this.context);
                    // market scheme opens the Play Store listing; without a store app to handle
                    // it, startActivity throws, and the prompt is turned off all the same.
                    String url = "market://details?id=com.melrero.dr.wallet";
                    try {
                        ReviewPromptHolder.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ignored) {
                    }
                    ReviewPromptHolder.this.disablePrompt();
                    Analytics.trackLog("レビュー催促表示:レビューボタン");
                }
            });
            // A display event is logged each time a holder is built.
            Analytics.trackLog("レビュー催促表示:small");
        }

        public final void disablePrompt() {
            // -1 fails both checks in shouldShow, so the card stays hidden and the counter stops
            // increasing.
            PrefStore.launchCountForReview.put(-1);
            notifyHidden();
        }

        @Override
        public Void loadData(DateRange range) {
            return null;
        }

        @Override
        public void bindData(Void data) {
        }
    }
}
