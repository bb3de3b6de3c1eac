/*
 * Lets the user edit a start and end date and returns the result through a ResultCallback. Setup
 * fills both text fields from one working DateRange, either built from today when none is given or
 * taken from range.copy(). Each field's click listener opens a date picker whose set-listener
 * writes the picked date into that same working range and updates its field. The check button
 * passes the range to onSuccess and closes; a cancel calls onFailure instead.
 */
package app.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import callback.ResultCallback;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.Dialogs;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class DateRangeDialog
{
    /**
     * The FragmentActivity is kept by Setup so the field listeners can open date pickers later.
     */
    public static void show(FragmentActivity context, DateRange range, ResultCallback<DateRange> callback) {
        Dialogs.showViewDialog(context, R.layout.dialog_date_range, new Setup(range, context, callback));
    }
    
    private static class Setup implements Dialogs.DialogCallback
    {
        private final DateRange range;
        private final FragmentActivity context;
        private final ResultCallback<DateRange> callback;
        
        Setup(DateRange range, FragmentActivity context, ResultCallback<DateRange> callback) {
            this.range = range;
            this.context = context;
            this.callback = callback;
        }
        
        @Override
        public void onDialogReady(View view, final AlertDialog dialog) {
            EditText startText = view.findViewById(R.id.drd_start_et);
            EditText endText = view.findViewById(R.id.drd_end_et);
            // The start and end listeners and the check button all share this one object, so each
            // picked date is what onSuccess later receives.
            final DateRange range = this.range == null ? new DateRange(Calendar.getInstance(), -30) : this.range.copy();
            // The fields use the same format code as the date set-listeners, so re-picked dates
            // are shown in the same style as the initial ones.
            startText.setText(CalendarUtils.formatDate(range.start, 4));
            endText.setText(CalendarUtils.formatDate(range.end, 4));
            startText.setOnClickListener(new StartDateClickListener(this, range, startText));
            endText.setOnClickListener(new EndDateClickListener(this, range, endText));
            view.findViewById(R.id.dialog_checkbox_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    callback.onSuccess(range);
                    dialog.dismiss();
                }
            });
            // Only a cancel (back key or outside touch) reports failure; the check button uses
            // dismiss, which does not fire the cancel listener, so onSuccess and onFailure never
            // both run for one close.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    callback.onFailure();
                }
            });
        }
    }
    
    /**
     * Holds the shared range and the start field so its nested set-listener can update both.
     */
    private static class StartDateClickListener implements View.OnClickListener
    {
        private final Setup setup;
        private final DateRange range;
        private final EditText startText;
    
        StartDateClickListener(Setup setup, DateRange range, EditText startText) {
            this.setup = setup;
            this.range = range;
            this.startText = startText;
        }
    
        @Override
        public void onClick(View view) {
            // range.start is read on each click, so the picker opens on the last start date
            // chosen.
            Dialogs.createDatePicker(setup.context, range.start, new StartDateSetListener(this)).show();
        }
        
        private static class StartDateSetListener implements DatePickerDialog.OnDateSetListener
        {
            private final StartDateClickListener owner;
        
            StartDateSetListener(StartDateClickListener owner) {
                this.owner = owner;
            }
        
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int day) {
                // The picker's month is zero-based as in Calendar and is passed to
                // CalendarUtils.createDate unchanged.
                Calendar c = CalendarUtils.createDate(y, m, day);
                owner.range.start = c;
                owner.startText.setText(CalendarUtils.formatDate(c, 4));
            }
        }
    }
    
    /**
     * Mirrors StartDateClickListener, but reads and writes only the end date and end field.
     */
    private static class EndDateClickListener implements View.OnClickListener
    {
        private final Setup setup;
        private final DateRange range;
        private final EditText endText;
    
        EndDateClickListener(Setup setup, DateRange range, EditText endText) {
            this.setup = setup;
            this.range = range;
            this.endText = endText;
        }
    
        @Override
        public void onClick(View view) {
            Dialogs.createDatePicker(setup.context, range.end, new EndDateSetListener(this)).show();
        }
        
        private static class EndDateSetListener implements DatePickerDialog.OnDateSetListener
        {
            private final EndDateClickListener owner;
        
            EndDateSetListener(EndDateClickListener owner) {
                this.owner = owner;
            }
        
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int day) {
                Calendar c = CalendarUtils.createDate(y, m, day);
                // Only range.end changes; the start date is left as it was.
                owner.range.end = c;
                owner.endText.setText(CalendarUtils.formatDate(c, 4));
            }
        }
    }
}
