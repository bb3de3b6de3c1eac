/*
 * Builds a dialog that creates a category. A new Category with the given expense flag is edited in
 * place as the user picks an icon or a color, and the preview's glyph and background follow each
 * change. On Create the typed name is set and validated: a nonzero error resource is shown as a
 * toast and the dialog stays open; otherwise the category is saved, passed to callback.onSaved and
 * the dialog closed. Cancel closes without saving.
 */
package app.dialog;

import app.account.ui.TextListAdapter;
import callback.CategoryCallback;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.util.AnalyticsLogger;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.ToastHelper;

/**
 * 新規カテゴリ作成ダイアログ
 */
public class NewCategoryDialog
{
    public static void show(final Context context,
                            final boolean isExpense,
                            final CategoryCallback callback)
    {
        View parent = View.inflate(context, R.layout.dialog_new_category, null);
        final Category category = new Category();
        category.setExpense(isExpense);
        final EditText name = parent.findViewById(R.id.dnc_name);
        final TextView iconView = parent.findViewById(R.id.dnc_icon);
        // The preview starts from the fresh Category's default icon and color, so it matches what
        // is saved if the user changes nothing.
        IconGlyphs.setFontelloText(iconView, category.getIconCode());
        iconView.setBackgroundColor(category.getColor());

        parent.findViewById(R.id.dnc_icon_select_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                IconPicker.showIconPicker(context, new TextListAdapter.OnTextSelectedListener()
                {
                    @Override
                    public void onSelected(String code)
                    {
                        category.setIconCode(code);
                        IconGlyphs.setFontelloText(iconView, code);
                    }
                });
            }
        });

        parent.findViewById(R.id.dnc_color_select_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The color picker opens on the category's current color, so a second pick starts
                // from the first.
                ColorPickerDialog.show(context, category.getColor(), new ColorPickerDialog.ColorCallback()
                {
                    @Override
                    public void onColorSelected(int color)
                    {
                        category.setColor(color);
                        iconView.setBackgroundColor(color);
                    }
                });
            }
        });

        // Cancel keeps a null listener, so it only dismisses and the unsaved Category is dropped.
        final AlertDialog dialog = Dialogs.createBuilder(context)
            .setView(parent)
            .setPositiveButton("作成", null)
            .setNegativeButton("キャンセル", null)
            .create();

        // Asks for the keyboard to show when the dialog gains focus, so the name can be typed at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();

        // The positive button is wired after show() so that a validation error keeps the dialog open
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The event is logged on every press, including presses that then fail validation.
                AnalyticsLogger.logAddCategory();
                category.setName(name.getText().toString());
                // Zero means the category is valid; any other value is a string resource id used
                // for the toast.
                int errorId = category.getValidationErrorStringResId();
                if (errorId != 0)
                {
                    ToastHelper.showResourceToast(errorId);
                    return;
                }

                // Saving happens only after validation passes and before the callback, so the
                // caller gets the category after save() has run.
                category.save();
                callback.onSaved(category);
                dialog.dismiss();
            }
        });
    }
}
