/*
 * Budget card for the selected period: a pie chart of category spending plus one row per category
 * comparing spending with its budget, headed by a totals row. loadData records the range and sums
 * Budget records; bindData builds the rows, and createCategoryRow draws each with a progress chart
 * and remaining-over-budget text. Tapping a row opens a receipt search for that category in the
 * same range; the settings button opens budget setup only for monthly ranges.
 */
package app.dashboard;

import app.receipt.CategoryBalance;
import app.receipt.CategoryBalanceSummary;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.ui.activity.BudgetSettingActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.view.LineChart;
import com.melrero.dr.wallet.ui.view.PieChart;
import com.melrero.dr.wallet.util.AnalyticsLogger;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.DefaultValueMap;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.IntSumMap;
import com.melrero.dr.wallet.util.ReceiptNavigator;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.ToastHelper;

public class TrendCard extends Section {

    @Override
    public CardViewHolder<BudgetData> createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BudgetViewHolder(inflater.inflate(R.layout.card_budget, parent, false));
    }

    /**
     * total sums every budget amount; categoryTotals holds only positive amounts per category, and
     * bindData removes entries from it as it uses them.
     */
    public static class BudgetData {
        public CategoryBalanceSummary categorized;
        public Integer total;
        public DefaultValueMap<Integer, Integer> categoryTotals;
    }

    public class BudgetViewHolder extends CardViewHolder<BudgetData> {
        public PieChart pieChart;
        public LinearLayout container;
        public LayoutInflater inflater;

        /**
         * Set by loadData and read by the click handlers, so clicks rely on a load having run.
         */
        public DateRange selectedRange;

        public BudgetViewHolder(View itemView) {
            super(itemView);
            pieChart = (PieChart) itemView.findViewById(R.id.pie);
            container = (LinearLayout) itemView.findViewById(R.id.category_container);

            inflater = LayoutInflater.from(context);

            itemView.findViewById(R.id.settings).setOnClickListener(v -> onSettingsClick());
        }

        /**
         * Uses the range from the last loadData; any other period type shows a toast and stops.
         */
        public final void onSettingsClick() {
            // type 2 is the monthly period
            if (selectedRange.type != 2) {
                ToastHelper.showToast("予算設定をするときは期間設定を月毎にしてください");
                return;
            }

            Intent i = new Intent(context, BudgetSettingActivity.class);
            // Passes the range start under transacted_at to the budget screen.
            i.putExtra("transacted_at", this.selectedRange.start);
            context.startActivity(i);
        }

        @Override
        public BudgetData loadData(DateRange dateRange) {
            selectedRange = dateRange;

            BudgetData b = new BudgetData();

            b.total = 0;

            b.categorized = CategoryBalanceSummary.loadForPeriod(dateRange, true);

            IntSumMap categoryTotals = new IntSumMap();

            // Example: budgets of 3000 for category 1 and 0 for category 2 give total 3000 and
            // categoryTotals {1: 3000}.
            for(Budget budget : Budget.findAll(dateRange)) {
                if (budget.getAmount() > 0) {
                    categoryTotals.addTo(budget.getCategoryId(), budget.getAmount());
                }
                b.total += budget.getAmount();
            }

            b.categoryTotals = categoryTotals;

            return b;
        }

        @Override
        public void bindData(BudgetData budgetData) {
            pieChart.setCategorizedBalances(budgetData.categorized);

            container.removeAllViews();

            // A Category built here, not loaded, heads the totals row so it reuses the
            // per-category layout, comparing total spending with the total budget.
            Category b = new Category(-1, true, "合計");
            View header = createCategoryRow(b, budgetData.categorized.total, budgetData.total);
            header.setBackgroundColor(context.getResources().getColor(R.color.ui_background));
            container.addView(header);

            for(CategoryBalance balance : budgetData.categorized.balances) {
                Integer budget = budgetData.categoryTotals.get(balance.category.getId());
                // When the map returns 0 for a category it does not contain, budget becomes null
                // so the row shows as unset rather than as a zero budget.
                if (budget == 0 && !budgetData.categoryTotals.containsKey(balance.category.getId())) {
                    budget = null;
                }
                View row = createCategoryRow(balance.category, balance.amount, budget);

                // Removing used entries leaves only budgeted categories with no spending for the
                // next loop; this changes budgetData in place.
                budgetData.categoryTotals.remove(balance.category.getId());

                container.addView(row);
            }

            for (Integer categoryId : budgetData.categoryTotals.keySet()) {
                Integer budget = budgetData.categoryTotals.get(categoryId);
                // Categories that no longer resolve are skipped.
                Category category = Category.find(categoryId);

                if (category == null) {
                    continue;
                }

                // Amount 0 because these categories had no balance in the period.
                View row = createCategoryRow(category, 0, budget);

                container.addView(row);
            }
        }

        public final View createCategoryRow(final Category category,
                                       Integer amount, Integer budget) {
            View row = inflater.inflate(R.layout.row_budget, container, false);

            TextView icon = (TextView) row.findViewById(R.id.icon);
            TextView name = (TextView) row.findViewById(R.id.name);
            TextView total = (TextView) row.findViewById(R.id.total);
            TextView budgetText = (TextView) row.findViewById(R.id.budget_amount);
            LineChart chart = (LineChart) row.findViewById(R.id.chart);

            IconGlyphs.setFontelloText(icon, category.getIconCode());
            icon.setBackgroundColor(category.getColor());
            name.setText(category.getName());
            total.setText(StringUtil.formatYen(amount));

            float p;
            // Example: amount 1500 against budget 3000 gives 0.5; a null or zero budget gives -1
            // to the chart.
            if (budget != null && budget != 0) {
                p = amount.floatValue() / budget;
            } else {
                p = -1;
            }
            chart.setPercentage(p);

            String budgetDesc;
            if (budget != null && budget != 0) {
                // Example: budget 3000 and amount 1500 give remain 1500, right-aligned in 8
                // characters before the slash, with the budget left-aligned after it; spending
                // over budget makes remain negative.
                int remain = budget - amount;
                budgetDesc = String.format("%8s", StringUtil.formatYen(remain)) + " / " +
                        String.format("%-8s", StringUtil.formatYen(budget));
            } else {
                // Used for a null or zero budget.
                budgetDesc = "未設定";
            }

            budgetText.setText(budgetDesc);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Analytics is logged only under MainActivity; navigation happens in any
                    // context.
                    if (context instanceof MainActivity) {
                        AnalyticsLogger.logAnalysisCategoryView();
                    }
                    openDetail(category);
                }
            });
            return row;
        }

        public final void openDetail(Category category) {
            // Searches within selectedRange, the range from the last loadData.
            ReceiptNavigator.startSearchForCategory(context, selectedRange, category);
        }
    }
}
