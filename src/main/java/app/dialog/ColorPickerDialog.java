/*
 * Shows a HOLO color wheel with a saturation/value bar, starting at the given color, and reports
 * the chosen color only when OK is pressed. Closing the dialog any other way never calls the
 * callback.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.Dialogs;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

public class ColorPickerDialog
{
    public interface ColorCallback
    {
        void onColorSelected(int color);
    }
    
    public static void show(Context context, int currentColor, final ColorCallback callback) {
        View view = View.inflate(context, R.layout.dialog_color_picker, null);
        final ColorPicker picker = view.findViewById(R.id.cpd_picker);
        SVBar svBar = view.findViewById(R.id.cpd_saturation_bar);
        // The bar is attached before setColor so that setting the current color positions the bar
        // as well.
        picker.addSVBar(svBar);
        picker.setColor(currentColor);
        // Hides the old-color half of the center circle, so only the current selection is shown.
        picker.setShowOldCenterColor(false);

        Dialogs.createBuilder(context).setView(view)
            .setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    callback.onColorSelected(picker.getColor());
                }
            })
            .show();
    }
}
