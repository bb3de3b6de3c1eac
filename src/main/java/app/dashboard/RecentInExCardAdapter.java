/*
 * Charts income and expense for eight consecutive periods ending at
 * DateRange.typeBound(monthsBack) and shows the totals of the last one. loadData summarizes each
 * period, oldest first, and tracks the largest single value as the chart scale. bindData hands the
 * list to the chart and copies the last entry into the text views. selectedDate keeps that last
 * period so a tap on the balance area can open the analysis screen for it.
 */
package app.dashboard;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.AnalyzeActivity;
import com.melrero.dr.wallet.ui.view.RecentInExView;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.StringUtil;

import app.receipt.InOutSummary;

import java.util.ArrayList;
import java.util.List;

public class RecentInExCardAdapter extends Section {
    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new RecentInExViewHolder(inflater.inflate(R.layout.card_dashboard_recent_inex, parent, false));
    }

    public class RecentInExViewHolder extends CardViewHolder<RecentInExData> {
        /**
         * This is passed to DateRange.typeBound and DateRange.ofType as the type of each period,
         * and the shown code never changes it.
         */
        public int monthsBack = 2;
        public RecentInExView chart;
        public TextView incomeText;
        public TextView expenseText;
        public TextView balanceText;
        public DateRange selectedDate;

        @Override
        public RecentInExData loadData(DateRange dateRange) {
            List<InOutSummary> days = new ArrayList<>();
            // Starting at 1 keeps the chart scale above zero; if every income and expense is 0,
            // maxValue stays 1.
            int maxValue = 1;
            // i runs from 7 down to 0, so the offsets go from typeBound minus 7 up to typeBound
            // itself, and the list ends with the bound period. The dateRange argument is not used.
            for (int i = 7; i >= 0; --i) {
                InOutSummary item = InOutSummary.summarize(DateRange.ofType(DateRange.typeBound(monthsBack) - i, monthsBack));
                days.add(item);
                maxValue = Math.max(maxValue, Math.max(item.income, item.expense));
            }
            RecentInExData data = new RecentInExData();
            data.maxValue = maxValue;
            data.items = days;
            return data;
        }

        @Override
        public void bindData(RecentInExData data) {
            chart.setBalances(data.items, data.maxValue);

            List<InOutSummary> items = data.items;
            // loadData always produces eight entries, so the last one, at index 7, is the period
            // at the bound.
            InOutSummary latest = items.get(items.size() - 1);
            selectedDate = latest.range;
            AnimationUtil.setScoreText(balanceText, latest.net());
            incomeText.setText(StringUtil.formatYen(latest.income));
            expenseText.setText(StringUtil.formatYen(latest.expense));
        }

        public RecentInExViewHolder(View view) {
            super(view);
            chart = view.findViewById(R.id.chart_balances);
            incomeText = view.findViewById(R.id.income);
            expenseText = view.findViewById(R.id.expense);
            balanceText = view.findViewById(R.id.balance);
            chart.setOnBalanceSelectedEvent(new RecentInExView.OnBalanceSelectedListener() {
                @Override
                public void onBalanceSelected(InOutSummary item) {
                    Intent intent = new Intent(context, AnalyzeActivity.class);
                    intent.putExtra("calendar", item.range.start);
                    context.startActivity(intent);
                }
            });
            view.findViewById(R.id.balance_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedDate is null until the first bindData, so taps before then do
                    // nothing.
                    if (selectedDate != null) {
                        Intent intent = new Intent(context, AnalyzeActivity.class);
                        intent.putExtra("calendar", selectedDate.start);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    public class RecentInExData {
        public int maxValue;
        public List<InOutSummary> items;
    }
}
