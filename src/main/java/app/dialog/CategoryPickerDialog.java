/*
 * Shows a category picker in a custom dialog, closes the dialog as soon as a category is picked
 * and hands the pick to the caller. While the dialog is open, a PickerRefresher subscribed to the
 * default EventBus refreshes the picker on each AccountChangedEvent. The subscriber is registered
 * once the dialog's view is ready and unregistered in the dismiss listener, so the bus keeps the
 * picker only while the dialog lives.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import callback.CategoryPickCallback;
import events.AccountChangedEvent;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.ui.view.CategoryPicker;
import com.melrero.dr.wallet.util.Dialogs;

import de.greenrobot.event.EventBus;

/**
 * カテゴリ選択ダイアログ
 */
public class CategoryPickerDialog
{
    public static void show(final Context context,
                            final boolean isExpense,
                            final CategoryPickCallback callback)
    {
        Dialogs.showCustomDialog(context, R.layout.dialog_category_picker, new Dialogs.DialogCustomizer()
        {
            @Override
            public AlertDialog.Builder customize(AlertDialog.Builder builder)
            {
                // The builder is returned unchanged, so the dialog keeps whatever setup
                // Dialogs.showCustomDialog gives it.
                return builder;
            }
        }, new Dialogs.DialogCallback()
        {
            @Override
            public void onDialogReady(View v, final AlertDialog dialog)
            {
                final CategoryPicker picker = v.findViewById(R.id.cp_picker);
                picker.setIsExpense(isExpense);
                picker.setPickListener(new CategoryPickCallback()
                {
                    @Override
                    public void onCategoryPicked(Category category, boolean expenseMode)
                    {
                        // Any pick ends the dialog; the dismiss listener set below then
                        // unregisters the refresher.
                        dialog.dismiss();
                        callback.onCategoryPicked(category, expenseMode);
                    }
                });

                // Refreshes the picker on account changes while the dialog is open
                final Object subscriber = new PickerRefresher(picker);
                // Each call makes its own PickerRefresher, and the guard keeps register from
                // running twice on the same object.
                if (!EventBus.getDefault().isRegistered(subscriber)) {
                    EventBus.getDefault().register(subscriber);
                }
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface di)
                    {
                        // Unregistering releases the bus's reference to the picker; the guard
                        // makes a repeated dismiss harmless.
                        if (EventBus.getDefault().isRegistered(subscriber)) {
                            EventBus.getDefault().unregister(subscriber);
                        }
                    }
                });
            }
        });
    }

    /**
     * The dialog's subscriber. A public class, as the event bus calls onEvent by reflection and
     * cannot reach an anonymous class's method.
     */
    public static class PickerRefresher
    {
        private final CategoryPicker picker;

        PickerRefresher(CategoryPicker picker)
        {
            this.picker = picker;
        }

        /**
         * The plain onEvent name selects greenrobot EventBus's posting-thread delivery, so refresh
         * runs on whichever thread posted the event.
         */
        public void onEvent(AccountChangedEvent event)
        {
            picker.refresh();
        }
    }
}
