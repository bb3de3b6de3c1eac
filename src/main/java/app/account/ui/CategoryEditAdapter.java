/*
 * Backs a RecyclerView of categories where each row's buttons act on the shared categories list
 * and the Category objects in it. Colour, icon, name and visibility changes are written to storage
 * at once, while up and down moves only reorder the list. Deleting first counts live transactions,
 * then either soft-deletes after a yes/no prompt or asks whether to delete the transactions as
 * well or move them to another category; that work runs behind a background progress dialog before
 * the row is removed. onBindViewHolder re-wires every button on each bind and plays the one-shot
 * move animation that moveUp or moveDown recorded.
 */
package app.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.EntityRepository;
import app.db.QueryBuilder;
import app.dialog.ColorPickerDialog;
import app.dialog.IconPicker;
import app.dialog.TextInputDialog;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the category edit list. Each row can be moved, recolored, given a new icon, renamed
 * or deleted (user categories only), or hidden and shown (the others). Every change is written to
 * the list that was passed in, so the caller sees the new order.
 */
public class CategoryEditAdapter extends RecyclerView.Adapter<CategoryEditAdapter.CategoryViewHolder> {

    /**
     * Used for inflating rows, building dialogs and loading the move animations.
     */
    public Context context;
    public List<Category> categories;
    public LayoutInflater layoutInflater;

    /**
     * Row positions that should play the move animation on their next bind. -1 means no animation
     * is pending. onBindViewHolder clears each one after it plays once.
     */
    public int movedFromPosition = -1, movedToPosition = -1;

    /**
     * The list is kept by reference, so the caller's list and this adapter always see the same
     * order.
     */
    public CategoryEditAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only the list and the view change here; nothing is saved by this method.
     */
    public void addCategory(Category category) {
        // New categories always go at the top of the list.
        categories.add(0, category);
        notifyItemInserted(0);
    }

    /**
     * 上ボタン
     */
    public final void moveUp(Category category) {
        // Swaps the category with the one above it. Only the in-memory order changes here; nothing
        // is saved.
        int position = categories.indexOf(category);
        // Position 0 (already at the top) and -1 (not in the list) both leave everything
        // unchanged.
        if (position > 0) {
            categories.remove(position);
            categories.add(position - 1, category);

            // The slot above always gets move_out and the slot below gets move_down_in. Moving the
            // item at 3 up gives from=2 and to=3.
            movedFromPosition = position - 1;
            movedToPosition = position;
            // A full refresh is used because two rows change. It also makes the first and last
            // rows rebind, so their arrow visibility stays correct.
            notifyDataSetChanged();
        }
    }

    /**
     * 下ボタン
     */
    public final void moveDown(Category category) {
        // Swaps the category with the one below it. Moving the item at 3 down gives from=3 and
        // to=4.
        int position = categories.indexOf(category);
        // The last item stays where it is, because moving it down would go past the end of the
        // list.
        if (position < categories.size() - 1) {
            categories.remove(position);
            categories.add(position + 1, category);

            // The item's old slot plays move_out, and the slot below, where it now sits, plays
            // move_down_in.
            movedFromPosition = position;
            movedToPosition = position + 1;
            notifyDataSetChanged();
        }
    }

    /**
     * Saves the picked color right away and redraws the list.
     */
    public final void changeColor(Category category) {
        // The dialog opens on the category's current colour.
        ColorPickerDialog.show(context, category.getColor(), new ColorPickerDialog.ColorCallback() {
            @Override
            public void onColorSelected(int color) {
                // The colour is set on the same object held in categories, so the redraw shows it
                // without reloading the list.
                category.setColor(color);
                category.update();
                notifyDataSetChanged();
            }

        });
    }

    /**
     * アイコン変更
     */
    public final void changeIcon(Category category) {
        // The picker returns a glyph code string, which onBindViewHolder draws with IconGlyphs.
        IconPicker.showIconPicker(context, new TextListAdapter.OnTextSelectedListener() {
            @Override
            public void onSelected(String text) {
                category.setIconCode(text); // 選択されたアイコンの glypg code
                category.update();
                notifyDataSetChanged();
            }

        });
    }

    /**
     * 名前変更
     */
    public final void rename(Category category) {
        // Only user categories can be renamed. For the others this method does nothing.
        if (category.isUsers()) {
            // The dialog is pre-filled with the current name.
            TextInputDialog.create(context, category.getName(),
                    "カテゴリ名を入力", "カテゴリ名を入力", true, new TextInputDialog.TextCallback() {

                        @Override
                        public void onTextEntered(String text) {
                            // Empty input is rejected and the current name is kept.
                            if (text == null || text.length() == 0) {
                                ToastHelper.showToast("カテゴリ名を入力してください");
                                return;
                            }
                            // The duplicate check is skipped when the name is unchanged, so saving
                            // the same name never matches the category itself. Names only clash
                            // within the same expense or income kind.
                            if (!text.equals(category.getName())) {
                                Category c = Category.findByName(text, category.isExpense());
                                if (c != null) {
                                    ToastHelper.showToast("既に同じ名前のカテゴリがあります");
                                    return;
                                }
                            }
                            // The name is changed only after both checks pass, so a rejected entry
                            // leaves the category untouched.
                            category.setName(text);
                            category.save();
                            ToastHelper.showToast("変更しました");
                            // A full refresh redraws the renamed row wherever it now sits.
                            notifyDataSetChanged();
                        }

                    });
        }
    }

    /**
     * 表示非表示トグル
     */
    public final void toggleEnabled(View view, Category category) {
        // Hiding changes only the enable flag. The row stays in the list and is drawn at half
        // opacity.
        category.setEnable(!category.isEnable());
        category.update();
        notifyDataSetChanged();
    }

    /**
     * 削除
     */
    public final void confirmDelete(Category category) {
        // Counts only transactions that are not deleted. Deleted ones do not stop a simple delete.
        int count = new QueryBuilder(Transaction.class)
                .select("count(*)")
                .whereEquals("category_id", category.getId())
                .whereBool("is_deleted", false)
                .count("CategoryDelete");

        // With no live transactions a yes/no prompt is enough. Otherwise the user must choose what
        // happens to the transactions first.
        if (count == 0) {
            // データが存在しない場合は削除確認のみ
            Dialogs.createBuilder(context)
                    .setMessage("本当に削除しますか?")
                    .setPositiveButton("はい", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The soft delete happens first, so it stands even if the row has
                            // already left the list.
                            category.softDelete();
                            // The index is looked up when the user confirms, because the list may
                            // have been reordered while the dialog was open.
                            int position = categories.indexOf(category);
                            if (position < 0) {
                                return;
                            }
                            categories.remove(position);
                            notifyItemRemoved(position);
                        }

                    })
                    .setNegativeButton("キャンセル", null)
                    .show();
        } else {
            // The category has live transactions, so the user chooses between deleting them and
            // moving them elsewhere.
            showReassignOptions(category);
        }
    }

    /**
     * Index of the checked option in the reassign dialog. It is shared by every dialog this
     * adapter opens.
     */
    public int selectedPosition;
    /**
     * Option 0 is always "delete all". Option n (n ≥ 1) maps to targets[n - 1]. Deleting B from
     * [A, B, C] gives options [delete all, A, C] and targets [A, C].
     */
    public final void showReassignOptions(final Category category) {
        // labels and targets are built side by side: label n + 1 describes targets[n].
        List<String> list = new ArrayList<>();
        final List<Category> targets = new ArrayList<>();

        // 全て削除を最初に追加
        list.add("全て削除する");

        // The list is walked in its current on-screen order, so the options follow that order.
        for (int i = 0; i < categories.size(); i++) {
            Category c = categories.get(i);
            // Ids are compared with equals, so any entry with the same id as the deleted category
            // is left out, not only the same object.
            if (!c.getId().equals(category.getId())) {
                // 削除するカテゴリ以外の項目を追加
                if (i != 0) {
                    list.add("カテゴリを" + c.getName() + "に変更する");
                } else {
                    list.add(c.getName() + "に変更する");
                }

                // A target is added only when a label is added, which keeps the two lists aligned.
                targets.add(c);
            }
        }

        // The labels are copied into an array because the single-choice dialog takes a String
        // array.
        String[] options = new String[list.size()];
        list.toArray(options);

        // Reset before each dialog, because the dialog opens with option 0 checked. A choice left
        // over from an earlier dialog would otherwise be used.
        selectedPosition = 0;
        Dialogs.createBuilder(context)
                .setTitle("カテゴリが" + category.getName() + "の品目があります")
                .setSingleChoiceItems(options, selectedPosition, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the checked index is recorded here; nothing happens until OK is
                        // pressed.
                        selectedPosition = which;
                    }

                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: with options [delete all, A, C], checking option 2 calls
                        // reassign with targets.get(1), which is C.
                        if (selectedPosition == 0) {
                            deleteWithData(category);
                        } else {
                            reassign(category, targets.get(selectedPosition - 1));
                        }
                    }

                })
                .setNegativeButton("キャンセル", null)
                .show();
    }

    /**
     * Moves every transaction from "from" to "to", then soft-deletes "from". Its budgets are
     * soft-deleted, not moved. The first runnable runs in the background. The second updates the
     * list after it finishes.
     */
    public final void reassign(final Category from, final Category to) {
        Dialogs.showBackgroundProgress(context, "変更中です", new Runnable() {

            @Override
            public void run() {
                // Transactions are moved before the category is soft-deleted, so none are left
                // pointing at a deleted category.
                for (Transaction t : EntityRepository.forClass(Transaction.class).findAllByInt("category_id", from.getId())) {
                    // Each transaction is saved one at a time inside the background runnable.
                    t.setCategoryId(to.getId());
                    t.save();
                }
                List<Budget> budgets = EntityRepository.forClass(Budget.class).findAllByInt("category_id", from.getId());
                for (Budget budget : budgets) {
                    budget.softDelete();
                }
                // The category itself is soft-deleted last, after its transactions and budgets
                // have been handled.
                from.softDelete();
            }

        }, new Runnable() {

            @Override
            public void run() {
                ToastHelper.showToast("変更しました");
                // The position is looked up when the work finishes, because the list may have
                // changed while it ran.
                int pos = categories.indexOf(from);
                categories.remove(pos);
                notifyItemRemoved(pos);
            }

        });
    }

    /**
     * Soft-deletes the category together with all its transactions and budgets. The first runnable
     * runs in the background and the second updates the list afterwards.
     */
    public final void deleteWithData(final Category c) {
        Dialogs.showBackgroundProgress(context, "削除中です", new Runnable() {

            @Override
            public void run() {
                // Transactions are soft-deleted, not moved, which is the difference from reassign.
                for (Transaction t : EntityRepository.forClass(Transaction.class).findAllByInt("category_id", c.getId())) {
                    t.softDelete();
                }
                List<Budget> budgets = EntityRepository.forClass(Budget.class).findAllByInt("category_id", c.getId());

                for (Budget budget : budgets) {
                    budget.softDelete();
                }
                // The category goes last, after its transactions and budgets.
                c.softDelete();
            }

        }, new Runnable() {

            @Override
            public void run() {
                ToastHelper.showToast("削除しました");
                // As in reassign, the row is located only after the background work is done.
                int pos = categories.indexOf(c);
                categories.remove(pos);
                notifyItemRemoved(pos);
            }

        });
    }

    /**
     * Returns the live list, including any order changes made by the arrow buttons.
     */
    public List<Category> getCategories() {
        return categories;
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        // Listeners are set again on every bind so they use the category now at this position. A
        // recycled holder would otherwise act on an older row.
        final Category category = categories.get(position);

        // The icon is a glyph code drawn as text, with the category colour behind it.
        IconGlyphs.setFontelloText(holder.iconView, category.getIconCode());
        holder.iconView.setBackgroundColor(category.getColor());
        holder.nameText.setText(category.getName());

        // For user categories the toggle button means delete. For the others it switches between
        // hide and show.
        if (category.isUsers()) {
            // The opacity is reset because a recycled holder may still carry the 0.5 set for a
            // hidden category.
            holder.itemView.setAlpha(1.0f);
            holder.toggleButton.setText("削除");
        } else {
            if (category.isEnable()) {
                holder.itemView.setAlpha(1.0f);
                holder.toggleButton.setText("非表示");
            } else {
                holder.itemView.setAlpha(0.5f);
                holder.toggleButton.setText("表示");
            }
        }

        // Only user categories get a rename button; GONE removes it from the layout for the
        // others.
        if (category.isUsers()) {
            holder.renameButton.setVisibility(View.VISIBLE);
        } else {
            holder.renameButton.setVisibility(View.GONE);
        }

        // There are no up/down arrows at the ends of the list. INVISIBLE keeps the row layout the
        // same width.
        if (position == 0) {
            holder.moveUpButton.setClickable(false);
            holder.moveUpButton.setVisibility(View.INVISIBLE);
        } else {
            holder.moveUpButton.setClickable(true);
            holder.moveUpButton.setVisibility(View.VISIBLE);
        }

        // A list with a single item hides both arrows, because position 0 is also the last
        // position.
        if (position == getItemCount() - 1) {
            holder.moveDownButton.setClickable(false);
            holder.moveDownButton.setVisibility(View.INVISIBLE);
        } else {
            holder.moveDownButton.setClickable(true);
            holder.moveDownButton.setVisibility(View.VISIBLE);
        }

        // Each listener captures this bind's category, not the position, so a move acts on the
        // right object even after the list shifts.
        holder.moveUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                moveUp(category);
            }

        });
        holder.moveDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                moveDown(category);
            }

        });
        holder.changeIconButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                changeIcon(category);
            }

        });
        holder.changeColorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                changeColor(category);
            }

        });
        holder.renameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                rename(category);
            }

        });
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // isUsers is checked again at click time to choose between delete and hide/show.
                if (category.isUsers()) {
                    confirmDelete(category);
                } else {
                    toggleEnabled(holder.itemView, category);
                }
            }

        });

        // アニメーション
        if (position == movedFromPosition) {
            // The animation is attached to the row and started at once, so it plays as the row is
            // redrawn after the full refresh.
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.move_out);
            holder.itemView.setAnimation(anim);
            anim.startNow();

            // Cleared so that later binds, such as scrolling back, do not play the animation
            // again.
            movedFromPosition = -1;
        } else if (position == movedToPosition) {
            // move_down_in plays on the slot that received the moved category.
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.move_down_in);
            holder.itemView.setAnimation(anim);
            anim.startNow();

            movedToPosition = -1;
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; the holder looks up its buttons from it.
        return new CategoryViewHolder(layoutInflater.inflate(R.layout.premium_category_item_layout, parent, false));
    }

    /**
     * Holds the row views. Every id must exist in premium_category_item_layout.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * The arrow, icon, colour and rename controls are plain Views because they only need click
         * listeners and visibility.
         */
        public View moveUpButton, moveDownButton;
        public View changeIconButton, changeColorButton;
        /**
         * toggleButton is a TextView because its label changes between delete, hide and show.
         */
        public TextView toggleButton;
        public TextView nameText, iconView;
        public View renameButton;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            moveUpButton = itemView.findViewById(R.id.move_up_button);
            moveDownButton = itemView.findViewById(R.id.move_down_button);
            changeIconButton = itemView.findViewById(R.id.change_icon_button);
            changeColorButton = itemView.findViewById(R.id.change_color_button);
            toggleButton = (TextView) itemView.findViewById(R.id.toggle_button);
            nameText = (TextView) itemView.findViewById(R.id.category_text);
            iconView = (TextView) itemView.findViewById(R.id.icon_view);
            renameButton = itemView.findViewById(R.id.rename_button);
        }

    }

}
