/*
 * Shows a dialog that lists the icon glyphs from IconGlyphs in a grid and passes the chosen text
 * to the caller. The dialog is shown first and the adapter's selection listener is attached
 * afterwards, so a tap closes the dialog and then forwards the selected string to the given
 * listener.
 */
package app.dialog;

import app.account.ui.TextListAdapter;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.IconGlyphs;

public class IconPicker {

    public static void showIconPicker(Context context, final TextListAdapter.OnTextSelectedListener listener) {
        View pickerView = View.inflate(context, R.layout.dialog_goal_edit_icon_picker, null);
        RecyclerView recyclerView = (RecyclerView) pickerView.findViewById(R.id.icons);
        recyclerView.setHasFixedSize(true);
        // Five columns per row; for example, 23 glyphs fill four full rows and three cells of a
        // fifth row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));

        TextListAdapter adapter = new TextListAdapter(context, IconGlyphs.getIcons());
        recyclerView.setAdapter(adapter);

        final AlertDialog dialog = Dialogs.createBuilder(context)
                .setView(pickerView)
                .show();

        adapter.setListener(new TextListAdapter.OnTextSelectedListener() {
            @Override
            public void onSelected(String text) {
                // The picker is closed before the caller's listener runs, so whatever that
                // listener opens appears without the picker behind it.
                dialog.dismiss();
                listener.onSelected(text);
            }
        });
    }

}
