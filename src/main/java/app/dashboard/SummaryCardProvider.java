/*
 * Dashboard summary card showing expense, income and a third figure from net() for the default
 * period, with a compact pie chart of category balances. The data is computed when loadData
 * constructs SummaryData, on the default range rather than the DateRange passed in. bindData
 * animates each number from the previous bind's values, and tapping the card switches MainActivity
 * to its graph tab.
 */
package app.dashboard;

import app.receipt.CategoryBalanceSummary;
import app.receipt.InOutSummary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.view.PieChart;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;

public class SummaryCardProvider extends Section {

    @Override
    public CardViewHolder<SummaryData> createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new SummaryViewHolder(inflater.inflate(R.layout.card_summary, parent, false));
    }

    @Override
    public boolean shouldShow() {
        // Shown regardless of data.
        return true;
    }

    public class SummaryViewHolder extends CardViewHolder<SummaryData> {
        public TextView amountText;
        public TextView balanceText;
        public TextView percentText;
        public PieChart pieChart;

        /**
         * Zero values start the first bind's animation from 0; each bind replaces this with the
         * new summary.
         */
        public InOutSummary lastData = new InOutSummary(0,0, null);

        public SummaryViewHolder(View itemView) {
            super(itemView);

            amountText = (TextView) itemView.findViewById(R.id.amount_text);
            balanceText = (TextView) itemView.findViewById(R.id.balance_text);
            percentText = (TextView) itemView.findViewById(R.id.percent_text);

            pieChart = (PieChart) itemView.findViewById(R.id.chart);
            pieChart.enableCompactMode();
            // The chart ignores touches; the card itself handles clicks.
            pieChart.setTouchEnabled(false);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches to tab 2 (graph) only when the host context is MainActivity.
                    if (SummaryViewHolder.this.context instanceof MainActivity) {
                        ((MainActivity) SummaryViewHolder.this.context).switchTab(2);
                    }
                }
            });
        }

        @Override
        public SummaryData loadData(DateRange dateRange) {
            // The dateRange is ignored: both SummaryData fields query
            // CalendarUtils.createDefaultRange() in their initializers, so the work happens here
            // on the loading path.
            return new SummaryData();
        }

        @Override
        public void bindData(SummaryData data) {
            InOutSummary summary = data.summary;
            CategoryBalanceSummary categorized = data.categorized;

            AnimationUtil.setNumberText(amountText, lastData.expense, summary.expense);
            // balanceText shows income, not net; percentText gets net() with a final argument of
            // 3.
            AnimationUtil.setNumberText(balanceText, lastData.income, summary.income);
            AnimationUtil.animateNumberText(percentText, lastData.net(), summary.net(), 3);

            pieChart.setCategorizedBalances(categorized);

            // Stored after animating so the next bind starts from these values.
            lastData = summary;
        }
    }

    public static class SummaryData {
        /**
         * Each field builds its own default range.
         */
        public InOutSummary summary = InOutSummary.summarize(CalendarUtils.createDefaultRange());
        public CategoryBalanceSummary categorized = CategoryBalanceSummary.loadForPeriod(CalendarUtils.createDefaultRange(), true);
    }
}
