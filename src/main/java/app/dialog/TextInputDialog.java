/*
 * Shows a dialog for editing one piece of text and passes the text to the callback on OK or on the
 * Enter key; Cancel closes without calling back. show() is create() with no title and not
 * cancelable. create() builds, configures and shows the dialog, then returns it so the caller can
 * close it.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.Dialogs;

/**
 * テキストを編集するだけのシンプルなダイアログ
 */
public class TextInputDialog
{
    public interface TextCallback
    {
        void onTextEntered(String text);
    }

    public static AlertDialog show(Context context, String initialText,
                         String hint, TextCallback callback)
    {
        return create(context, initialText, hint, null, false, callback);
    }

    public static AlertDialog create(Context context, String initialText,
                                  String hint, String title, boolean cancelable, final TextCallback callback)
    {
        View parent = View.inflate(context, R.layout.dialog_text_input, null);
        final EditText input = parent.findViewById(R.id.dti_text);
        // A null initial text or hint leaves the field's layout defaults in place.
        if (initialText != null)
            input.setText(initialText);
        if (hint != null)
            input.setHint(hint);
        
        final AlertDialog dialog = Dialogs.createBuilder(context)
            .setView(parent)
            .setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // OK is set through the builder, so AlertDialog dismisses itself after this
                    // callback runs.
                    callback.onTextEntered(input.getText().toString());
                }
            })
            .setNegativeButton("キャンセル", null)
            .create();
        input.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only Enter key events are handled here; IME actions that arrive with a null
                // event return false and get the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    // Enter produces a DOWN then an UP event; both are consumed, but the text is
                    // sent only on UP, so the callback runs once per press.
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        callback.onTextEntered(input.getText().toString());
                        dialog.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // With cancelable false, the default through show(), the back key and outside touches
        // don't close the dialog; only OK, Cancel or Enter do.
        dialog.setCancelable(cancelable);
        
        if (title != null) {
            dialog.setTitle(title);
        }

        dialog.show();
        return dialog;
    }
}
