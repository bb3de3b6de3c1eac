/*
 * Fills a dashboard card with the income, expense and net totals for one date range, and turns
 * taps on its three areas into navigation. loadData asks InOutSummary to summarize the range it is
 * given, and bindData writes that summary into the text views found in the constructor. The click
 * handlers and the period label read the holder's item, the range it was last bound with, at the
 * moment they run.
 */
package app.dashboard;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.receipt.InOutSummary;
import app.receipt.ReceiptTransfer.ReceiptTransferFilter;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.ui.activity.ReceiptListActivity;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.ReceiptNavigator;
import com.melrero.dr.wallet.util.StringUtil;

public class MonthlyTotalsCardAdapter extends Section {
    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflating with attachToRoot false leaves attaching the card view to the caller.
        return new MonthlyTotalsViewHolder(inflater.inflate(R.layout.card_dashboard_monthly_totals, parent, false));
    }

    public class MonthlyTotalsViewHolder extends CardViewHolder<InOutSummary> {
        public TextView incomeText;
        public TextView expenseText;
        public TextView percentText;
        public TextView periodText;

        @Override
        public InOutSummary loadData(DateRange dateRange) {
            return InOutSummary.summarize(dateRange);
        }

        @Override
        public void bindData(InOutSummary summary) {
            incomeText.setText(StringUtil.formatYen(summary.income));
            expenseText.setText(StringUtil.formatYen(summary.expense));
            // The net value goes to percentText, which the constructor looks up by the id balance,
            // and it is set through AnimationUtil rather than setText.
            AnimationUtil.setScoreText(percentText, summary.net());
            // Label comes from the holder's range, not from the summary.
            periodText.setText(item.toLabel(0));
        }

        public MonthlyTotalsViewHolder(View view) {
            super(view);
            incomeText = view.findViewById(R.id.income);
            percentText = view.findViewById(R.id.balance);
            expenseText = view.findViewById(R.id.expense);
            // Opens the receipt list with a filter built from the holder's current range, passed
            // under the receipt_list_setting extra.
            view.findViewById(R.id.balance_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReceiptListActivity.class);
                    intent.putExtra("receipt_list_setting", new ReceiptTransferFilter(item));
                    context.startActivity(intent);
                }
            });
            // Income and expense taps share openSummary; only the flag differs, and it chooses the
            // income or expense total category.
            view.findViewById(R.id.income_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSummary(false);
                }
            });
            view.findViewById(R.id.expense_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSummary(true);
                }
            });
            // All four text views must be found before bindData runs, because it writes to each
            // one without a null check.
            periodText = view.findViewById(R.id.period);
        }

        /**
         * true selects the expense total and false selects the income total, both for the current
         * range.
         */
        public final void openSummary(boolean isExpense) {
            // Reads the range when tapped, so it always uses the range currently displayed.
            ReceiptNavigator.startSearchForCategory(context, item, isExpense ? Category.EXPENSE_TOTAL : Category.INCOME_TOTAL);
        }
    }
}
