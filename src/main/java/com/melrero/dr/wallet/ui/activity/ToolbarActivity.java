/*
 * Base class for activities that bring their own Toolbar. The window's title feature is turned off
 * in onCreate. Subclasses must call setupToolbar after setContentView, so that findViewById can
 * find R.id.toolbar and install it as the support action bar with the up arrow shown.
 */
package com.melrero.dr.wallet.ui.activity;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.melrero.dr.wallet.R;

/**
 * An activity whose layout holds its own Toolbar (R.id.toolbar) in place of the window's action
 * bar.
 */
public class ToolbarActivity extends BaseActivity {
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's Toolbar becomes the action bar, so the window must not make one.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Call after setContentView: makes the layout's toolbar the action bar, with up navigation. */
    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
