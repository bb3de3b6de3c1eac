/*
 * Inflates a layout holding a progress bar and a text view into this linear layout, then switches
 * between them. Only one is visible at a time; the hidden one is INVISIBLE rather than GONE, so it
 * still keeps its space in the layout.
 */
package com.melrero.dr.wallet.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrero.dr.wallet.R;

public class MessagingProgress extends LinearLayout {

    private ProgressBar progressBar;
    private TextView messageView;

    public MessagingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        View v = View.inflate(getContext(), R.layout.messaging_progress, this);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        messageView = (TextView) v.findViewById(R.id.text);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.INVISIBLE);
    }

    public void showMessage() {
        progressBar.setVisibility(View.INVISIBLE);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Setting the text always switches to the message view, which hides the progress bar.
     */
    public void setText(String text) {
        messageView.setText(text);
        showMessage();
    }
}
