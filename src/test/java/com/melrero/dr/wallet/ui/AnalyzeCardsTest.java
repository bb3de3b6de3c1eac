/*
 * Opens the analysis screen on the test day's month and walks the cards of the page that is shown.
 * The test needs both a totals card showing the ledger's 1500 expense and an ad card that is
 * visible to a free user.
 */
package com.melrero.dr.wallet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.ui.activity.AnalyzeActivity;
import com.melrero.dr.wallet.ui.fragment.AnalyzeRootFragment;
import com.melrero.dr.wallet.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.dashboard.AdSection;
import app.dashboard.MonthlyTotalsCardAdapter;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeCardsTest {
    @Test
    @Config(qualifiers = "h2000dp") // tall enough for every card of the page
    public void aMonthsPageShowsItsTotalsAndTheAnalysisAd() throws Exception {
        // Background tasks run at once on the calling thread, so the cards hold loaded data by the
        // time the page is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AnalysisData data = new AnalysisData();
        // The flag is read after the reset, so it reflects the empty store.
        AppUtil.refreshEnabledFlag(); // a free user
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalyzeActivity.class).putExtra("calendar", data.day);
        AnalyzeActivity activity = Robolectric.buildActivity(AnalyzeActivity.class, intent).setup().get();
        // Idling the main looper lets posted work, such as adapter updates, finish before the
        // children are counted.
        ShadowLooper.idleMainLooper();
        AnalyzeRootFragment root = (AnalyzeRootFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView cards = ((AnalyzeRootFragment.AnalyzePage) root.pagerAdapter.getItem(root.viewPager.getCurrentItem())).recyclerView;
        boolean totals = false, ad = false;
        // Only laid-out children are visited, which is why the tall screen qualifier is needed for
        // both cards to be present.
        for (int i = 0; i < cards.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = cards.getChildViewHolder(cards.getChildAt(i));
            if (holder instanceof MonthlyTotalsCardAdapter.MonthlyTotalsViewHolder) {
                assertEquals("¥1,500", ((MonthlyTotalsCardAdapter.MonthlyTotalsViewHolder) holder).expenseText.getText().toString());
                totals = true;
            }
            ad |= holder instanceof AdSection.AdViewHolder && ((AdSection.AdViewHolder) holder).adView.isShown();
        }
        assertTrue(totals && ad);
    }
}
