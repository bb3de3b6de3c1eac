/*
 * bind fills the icon, color, name and budget from the row, appends the share of the total read
 * from totalSupplier, and sets a click that opens an amount dialog whose result goes to
 * amountListener.
 */
package ui.holder;

import android.view.View;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.StringUtil;

import app.account.ui.BudgetAdapter;
import app.dialog.AmountDialog;
import app.receipt.CategorySummaryRow;
import util.async.Supplier;

/**
 * One budget row: the category and its budget for the period, with its share of the total.
 * Tapping the row asks for a new amount and hands it to the amount listener.
 */
public final class BudgetViewHolder extends BindableViewHolder<CategorySummaryRow> {
    public final TextView iconView;
    public final TextView nameView;
    public final TextView amountView;
    public BudgetAdapter.AmountListener amountListener;
    /**
     * Read on every bind, so it must be set before the first bind.
     */
    public Supplier<Integer> totalSupplier;

    public BudgetViewHolder(View itemView) {
        super(itemView);
        iconView = (TextView) itemView.findViewById(R.id.icon);
        nameView = (TextView) itemView.findViewById(R.id.name);
        amountView = (TextView) itemView.findViewById(R.id.budget_amount);
    }

    public void setAmountListener(BudgetAdapter.AmountListener amountListener) {
        this.amountListener = amountListener;
    }

    public void setTotalSupplier(Supplier<Integer> totalSupplier) {
        this.totalSupplier = totalSupplier;
    }

    @Override
    public void bind(final CategorySummaryRow row) {
        IconGlyphs.setFontelloText(iconView, row.category.getIconCode());
        iconView.setBackgroundColor(row.category.getColor());
        nameView.setText(row.category.getName());
        int amount = row.thisPeriodBudget.getAmount();
        String text = StringUtil.formatYen(amount);
        int total = totalSupplier.get();
        // The total row is its own 100%, so only category rows show their share.
        if (row.category != Category.EXPENSE_TOTAL && total > 0) {
            // Integer division rounds down: 12000 of 48000 shows 25%, and 100 of 300 shows 33%.
            text += String.format(" (%d%%)", amount * 100 / total);
        }
        amountView.setText(text);
        // The click listener is replaced on each bind, so a recycled row reports for its current
        // category. amountListener must be set before a tap.
        itemView.setOnClickListener(v -> AmountDialog.showAmountDialog(itemView.getContext(), row.category.getName(),
                value -> amountListener.onAmountSelected(value), true, null, amount));
    }
}
