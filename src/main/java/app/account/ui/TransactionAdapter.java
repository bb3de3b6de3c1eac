/*
 * Shows categorized transactions as rows with a category icon, shop and transaction names, and an
 * amount. Each row offers two actions. The delete button asks for confirmation, then removes the
 * row and soft-deletes the item. Tapping the row opens InputActivity with the item as a template.
 * The list is supplied by setTransactions and edited in place by prependItem and confirmDelete.
 */
package app.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.receipt.CategorizedItem;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.StringUtil;

import java.util.Collections;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionHolder> {

    /**
     * Starts as the immutable empty list, so setTransactions must provide a mutable list before
     * prependItem or a delete runs.
     */
    public List<CategorizedItem> transactions = Collections.emptyList();

    public static class TransactionHolder extends RecyclerView.ViewHolder {

        public TextView iconView;
        public TextView amountView;
        public View rowView;
        public TextView shopNameView;
        public TextView transactionNameView;

        public TransactionHolder(View itemView) {
            super(itemView);
            iconView = (TextView) itemView.findViewById(R.id.text_icon);
            shopNameView = (TextView) itemView.findViewById(R.id.text_shop_name);
            transactionNameView = (TextView) itemView.findViewById(R.id.text_transaction_name);
            amountView = (TextView) itemView.findViewById(R.id.text_amount);
            // rowView holds the delete button view; onBindViewHolder attaches the delete
            // confirmation to it.
            rowView = itemView.findViewById(R.id.button_delete);
        }
    }

    public Context context;

    public LayoutInflater inflater;

    public TransactionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 先頭に品物を追加する
     */
    public void prependItem(CategorizedItem item) {
        // Adds at the head, which moves every existing row down by one position.
        transactions.add(0, item);
        notifyItemInserted(0);
    }

    public final void confirmDelete(final CategorizedItem item) {
        Dialogs.createBuilder(context)
                .setMessage("本当に削除しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is looked up again when the user confirms, since rows may have
                        // moved or been removed while the dialog was open. An item no longer in
                        // the list is left alone.
                        int index = transactions.indexOf(item);
                        if (index < 0) {
                            return;
                        }
                        transactions.remove(index);
                        item.item.softDelete();
                        notifyItemRemoved(index);
                    }
                })
                .setNegativeButton("キャンセル", null)
                .show();
    }

    @Override
    public void onBindViewHolder(TransactionHolder holder, int i) {
        final CategorizedItem item = transactions.get(i);

        final Category category = item.category;
        // Without a category, the icon is blank and neutral colors are used. With one, the amount
        // color shows whether the category is an expense or income.
        if (category != null) {
            IconGlyphs.setFontelloText(holder.iconView, item.category.getIconCode());
            holder.iconView.setBackgroundColor(item.category.getColor());
            holder.amountView.setTextColor(context.getResources().getColor(item.category.isExpense() ?
                            R.color.amount_expense : R.color.amount_income));
        } else {
            // カテゴリ未設定
            holder.iconView.setText("");
            holder.iconView.setBackgroundColor(context.getResources().getColor(R.color.listIconBackground));
            holder.amountView.setTextColor(context.getResources().getColor(R.color.text_balance));
        }
        // null names are shown as empty text, so a recycled row does not keep its old text.
        holder.shopNameView.setText(item.item.getShopName() == null ? "" : item.item.getShopName());
        holder.transactionNameView.setText(item.item.getTransactionName() == null ? "" : item.item.getTransactionName());
        // The amount is converted with intValue before formatting. A null amount shows as empty
        // text.
        if (item.item.getAmount() != null) {
            holder.amountView.setText(StringUtil.formatYen(item.item.getAmount().intValue()));
        } else {
            holder.amountView.setText("");
        }
        // Both listeners are replaced on every bind, so they always refer to the item now shown in
        // the row.
        holder.rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmDelete(item);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is passed as the "template" extra. When the context is an Activity it
                // is finished, so the input screen replaces it, and the use is logged.
                Intent intent = new Intent(context, InputActivity.class);
                intent.putExtra("template", item.item);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                Analytics.trackLog("テンプレート利用");
            }
        });
    }

    @Override
    public TransactionHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.layout_daytransactions_row, viewGroup, false);
        return new TransactionHolder(view);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * @param transactions the transactions to set
     */
    public void setTransactions(List<CategorizedItem> transactions) {
        // Stores the list as given without notifying. If rows are already shown, the caller must
        // trigger a redraw.
        this.transactions = transactions;
    }
}
