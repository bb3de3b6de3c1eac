/*
 * Shows a list of NfcUsage entries as transfer rows and category rows, and lets the user
 * reclassify each entry in place. setItems and setSelectedAccount replace the adapter's state and
 * redraw every row. Each holder's bind writes the entry's date and amount, opens
 * ReceiptListActivity for that entry's date, and copies the checkbox state into the entry's
 * needsSaving flag. Category rows open CategoryPickerDialog through setupClickListener. Transfer
 * rows hand off to TransferClickListener and TransferAccountCallback, which reach the adapter
 * through accountOf and contextOf. Every change is written onto the NfcUsage objects themselves,
 * so the list passed to setItems carries the results.
 */
package app.account.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import callback.CategoryPickCallback;
import app.dialog.CategoryPickerDialog;
import app.receipt.NfcUsage;
import app.receipt.ReceiptTransfer;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.ui.activity.ReceiptListActivity;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.StringUtil;

import java.util.Collections;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.BaseViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called. setItems stores the given
     * list itself, so its entries receive every change made by the rows.
     */
    public List<NfcUsage> items = Collections.emptyList();
    public LayoutInflater inflater;
    public Context context;
    /**
     * This is the destination account shown at the end of each transfer title. While it is null,
     * transfer rows skip their title, icon and click setup.
     */
    public Account selectedAccount;

    public CategoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * These static accessors serve TransferAccountCallback and TransferClickListener, which reach
     * the adapter only through a TransferViewHolder.
     */
    public static Account accountOf(CategoryAdapter adapter) {
        return adapter.selectedAccount;
    }

    public static Context contextOf(CategoryAdapter adapter) {
        return adapter.context;
    }

    /**
     * CategoryViewHolder uses this to attach the picker to both its detail view and its icon, so a
     * tap on either one updates the same icon.
     */
    public static void bindClick(CategoryAdapter adapter, View clickable, TextView iconView, NfcUsage classification) {
        adapter.setupClickListener(clickable, iconView, classification);
    }

    public void setItems(List<NfcUsage> items) {
        this.items = items;
        // Every row is redrawn because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    public void setSelectedAccount(Account selectedAccount) {
        // Only an account with a different id causes a full redraw. An account with the same id as
        // the current one is not stored.
        if (this.selectedAccount == null || !this.selectedAccount.getId().equals(selectedAccount.getId())) {
            this.selectedAccount = selectedAccount;
            notifyDataSetChanged();
        }
    }

    @Override public int getItemCount() {
        return items.size();
    }

    @Override public int getItemViewType(int position) {
        // Entries whose kind is 3 get view type 0 and are drawn as transfers. Every other kind
        // gets view type 1 and a category row.
        return getItem(position).kind == 3 ? 0 : 1;
    }

    @Override public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new TransferViewHolder(inflater.inflate(R.layout.item_charge_transfer, parent, false));
        } else {
            return new CategoryViewHolder(inflater.inflate(R.layout.item_charge_category, parent, false));
        }
    }

    @Override public void onBindViewHolder(BaseViewHolder holder, int position) {
        NfcUsage entry = getItem(position);
        holder.bind(entry);
    }

    public NfcUsage getItem(int position) {
        return items.get(position);
    }

    /**
     * The picker is opened with true as its second argument, and the isExpense value it reports is
     * ignored. The chosen category is written into the entry, and the icon is repainted directly
     * without notifying the adapter, so no other row is rebound.
     */
    public final void setupClickListener(View clickable, TextView iconView, NfcUsage classification) {
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryPickerDialog.show(context, true, new CategoryPickCallback() {
                    @Override
                    public void onCategoryPicked(Category category, boolean isExpense) {
                        classification.setCategory(category);
                        iconView.setBackgroundColor(category.getColor());
                        iconView.setText(category.getIconCode());
                    }
                });
            }
        });
    }

    /**
     * bind below reads all six views, so both item_charge_transfer and item_charge_category must
     * contain these ids.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView amountText;
        public TextView iconText;
        public View detailsRow;
        public TextView dateText;
        public TextView titleText;
        public CheckBox selectCheck;

        public BaseViewHolder(View view) {
            super(view);
            this.iconText = (TextView) view.findViewById(R.id.icon_text);
            this.titleText = (TextView) view.findViewById(R.id.title_text);
            this.amountText = (TextView) view.findViewById(R.id.amount_text);
            this.dateText = (TextView) view.findViewById(R.id.date_text);
            this.detailsRow = view.findViewById(R.id.details_row);
            this.selectCheck = (CheckBox) view.findViewById(R.id.select_check);
        }

        public void bind(final NfcUsage classification) {
            // The view held in amountText gets the formatted usedAt date, and dateText gets the
            // amount converted with intValue and formatted as yen.
            amountText.setText(CalendarUtils.formatDateValue(classification.usedAt, 0));
            dateText.setText(StringUtil.formatYen(classification.amount.intValue()));

            detailsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReceiptListActivity.class);
                    // The receipt list opens filtered to the DateRange built from this entry's
                    // usedAt, passed under the receipt_list_setting key.
                    intent.putExtra("receipt_list_setting", new ReceiptTransfer.ReceiptTransferFilter(new DateRange(classification.usedAt)));
                    context.startActivity(intent);
                }
            });

            // A recycled holder still carries the listener of its previous entry. Removing it
            // before setChecked stops that earlier entry's needsSaving flag from being
            // overwritten.
            selectCheck.setOnCheckedChangeListener(null);
            selectCheck.setChecked(classification.needsSaving);
            selectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    classification.needsSaving = isChecked;
                }
            });
        }
    }

    public class TransferViewHolder extends BaseViewHolder {
        // Lets the transfer click listener reach the enclosing adapter.
        final CategoryAdapter adapter = CategoryAdapter.this;
        public View container;

        public TransferViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.container);
        }

        @Override
        public void bind(final NfcUsage classification) {
            super.bind(classification);
            // With no selected account the rest is skipped, so a recycled holder keeps the title,
            // icon and click listener it showed before.
            if (selectedAccount == null) return;
            // The title is the source account, an arrow, then the selected account.
            // TransferAccountCallback rebuilds the same text when the source changes.
            titleText.setText(classification.account.getName() + " → " + selectedAccount.getName());

            IconGlyphs.setFontelloText(iconText, IconGlyphs.transferIcon);
            // A new listener is made on each bind and carries the current entry, so a tap always
            // edits the entry this row now shows.
            container.setOnClickListener(new TransferClickListener(this, classification));
        }
    }

    public class CategoryViewHolder extends BaseViewHolder {
        public View detailView;
        public TextView noteText;

        public CategoryViewHolder(View view) {
            super(view);
            this.noteText = (TextView) view.findViewById(R.id.note_text);
            this.detailView = view.findViewById(R.id.detail_view);
        }

        @Override
        public void bind(final NfcUsage classification) {
            super.bind(classification);

            // Kind 1 rows get an empty note, which also clears a memo left by a recycled holder.
            // Other kinds show their memo.
            if (classification.kind == 1) {
                titleText.setText(classification.name);
                noteText.setText("");
            } else {
                noteText.setText(classification.memo);
                titleText.setText(classification.name);
            }
            // The icon glyph and color come from resolveCategory here. The picker later replaces
            // the same two properties in setupClickListener.
            IconGlyphs.setFontelloText(this.iconText, classification.resolveCategory().getIconCode());
            this.iconText.setBackgroundColor(classification.resolveCategory().getColor());

            bindClick(CategoryAdapter.this, this.detailView, this.iconText, classification);
            bindClick(CategoryAdapter.this, this.iconText, this.iconText, classification);
        }
    }
}
