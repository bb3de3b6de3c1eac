/*
 * Lists budget rows, where row 0 holds the total budget and each later row holds one category.
 * Editing a category row saves that category's new amount and shifts the total by the difference.
 * Editing row 0 instead asks for confirmation and then calls BudgetManager.applyDefaultRatios with
 * the amount and row 0's period start. Stable ids come from each row's category id.
 */
package app.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.util.AnalyticsLogger;
import com.melrero.dr.wallet.util.AppsFlyerTracker;
import com.melrero.dr.wallet.util.BudgetManager;
import com.melrero.dr.wallet.util.Dialogs;

import util.async.Supplier;
import app.receipt.CategorySummaryRow;
import ui.holder.BudgetViewHolder;

public class BudgetAdapter extends BaseListAdapter<CategorySummaryRow, BudgetViewHolder> {
   public BudgetAdapter(Context context) {
      super(context);
      setHasStableIds(true);
   }

   @Override public BudgetViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
      BudgetViewHolder holder = new BudgetViewHolder(inflater.inflate(R.layout.row_budget_setting, parent, false));
      return holder;
   }

   @Override public void onBindItem(BudgetViewHolder holder, final CategorySummaryRow item, final int position) {
      // Alternates the background by position: even rows use highlight_light and odd rows use
      // list_row_odd.
      holder.itemView.setBackgroundColor(context.getResources().getColor(
            position % 2 == 0
                  ? R.color.highlight_light
                  : R.color.list_row_odd
      ));
      holder.setAmountListener(new AmountListener() {
         @Override public void onAmountSelected(int newAmount) {
            // position is captured at bind time, so the listener acts on whichever row is at that
            // position when it fires.
            if (position != 0) {
               AnalyticsLogger.logAddManualBudget();
               AppsFlyerTracker.trackAddManualBudget(context);
               CategorySummaryRow row = getItem(position);
               int oldAmount = row.thisPeriodBudget.getAmount();
               row.thisPeriodBudget.setAmount(newAmount);
               row.thisPeriodBudget.save();
               Budget totalBudget = getItem(0).thisPeriodBudget;
               // Shifts the total by the change. Raising a category from 3000 to 5000 adds 2000 to
               // the total. Only the category budget is saved here; the total is changed in
               // memory.
               totalBudget.setAmount(totalBudget.getAmount() + (newAmount - oldAmount));
               // Redraws every row, so both the edited row and the total row show the new amounts.
               notifyDataSetChanged();
            } else {
               confirmAmount(newAmount);
            }
         }
      });
      holder.setTotalSupplier(new Supplier<Integer>() {
         @Override public Integer get() {
            // Reads the total each time it is asked for, so the holder sees the value as it is
            // after later edits, not as it was at bind time.
            return getItem(0).thisPeriodBudget.getAmount();
         }
      });
      holder.bind(item);
   }

   private void confirmAmount(final int amount) {
      Dialogs.createBuilder(context)
            .setTitle("確認")
            .setMessage("総額がこの価格になるように、全ての予算を自動設定で置き換えますがよろしいですか？")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
               @Override public void onClick(DialogInterface dialog, int which) {
                  BudgetManager budgetManager = new BudgetManager(context);
                  budgetManager.applyDefaultRatios(
                        amount,
                        getItem(0).period.start
                  );
               }
            })
            .setNegativeButton("キャンセル", null)
            .show();
   }

   @Override public long getItemId(int position) {
      // Stable ids require that no two rows share one category.
      return getItem(position).category.getId().intValue();
   }

   public interface AmountListener {
      void onAmountSelected(int newAmount);
   }
}
