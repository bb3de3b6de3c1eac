/*
 * Shows a 0–100 percent slider with the matching share of amount formatted as yen, and passes the
 * chosen fraction to the listener when the check button is pressed. Setup holds the amount, the
 * listener and the current progress; SliderListener updates both labels and writes the progress
 * back into Setup, where OkClickListener reads it. Closing the dialog any other way never calls
 * the listener.
 */
package app.dialog;

import listener.DateSetListener;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.StringUtil;

public class PercentSliderDialog
{
    public static void show(Context context, int amount, DateSetListener<Float> listener) {
        Dialogs.showViewDialog(context, R.layout.dialog_percent_slider, new Setup(amount, listener));
    }
    
    private static class Setup implements Dialogs.DialogCallback
    {
        private final int amount;
        private final DateSetListener<Float> listener;
        private int progress;
        
        Setup(int amount, DateSetListener<Float> listener) {
            this.amount = amount;
            this.listener = listener;
            // A new Setup is made for each show, so the slider always opens at 10 percent.
            progress = 10;
        }
        
        @Override
        public void onDialogReady(View view, final AlertDialog dialog) {
            SeekBar seekBar = (SeekBar)view.findViewById(R.id.fps_seek_bar);
            TextView percentText = (TextView)view.findViewById(R.id.fps_percent);
            TextView amountText = (TextView)view.findViewById(R.id.fps_amount);
            seekBar.setMax(100);
            seekBar.setProgress(progress);
            percentText.setText(progress + "%");
            // Example: amount 25000 at 10 percent shows (int)(25000 * 0.1f) = 2500; the cast
            // truncates, so 999 at 10 percent shows 99 rather than 99.9.
            amountText.setText(StringUtil.formatYen((int)(amount * (progress / 100f))) + " の貯金");
            seekBar.setOnSeekBarChangeListener(new SliderListener(this, percentText, amountText));
            view.findViewById(R.id.dialog_checkbox_button).setOnClickListener(new OkClickListener(this, dialog));
        }
    }
    
    private static class SliderListener implements SeekBar.OnSeekBarChangeListener
    {
        private final Setup setup;
        private final TextView percentText;
        private final TextView amountText;
        
        SliderListener(Setup setup, TextView percentText, TextView amountText) {
            this.setup = setup;
            this.percentText = percentText;
            this.amountText = amountText;
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            percentText.setText(i + "%");
            amountText.setText(StringUtil.formatYen((int)(setup.amount * (i / 100f))) + " の貯金");
            // Storing the position in Setup lets OkClickListener report the last value, whether
            // the change came from the user or from code.
            setup.progress = i;
        }
    
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
    
    private static class OkClickListener implements View.OnClickListener
    {
        private final Setup setup;
        private final AlertDialog dialog;
        
        OkClickListener(Setup setup, AlertDialog dialog) {
            this.setup = setup;
            this.dialog = dialog;
        }
        
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // The listener gets a fraction, not a yen amount: progress 35 gives 0.35f, and the
            // dialog is dismissed before it runs.
            setup.listener.set(setup.progress / 100f);
        }
    }
}
