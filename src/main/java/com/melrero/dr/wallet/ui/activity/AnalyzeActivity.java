/*
 * Hosts an AnalyzeRootFragment with the intent extras as its arguments, and keeps the latest
 * ActionMode started in this activity in a public field.
 */
package com.melrero.dr.wallet.ui.activity;


import android.view.ActionMode;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.AnalyzeRootFragment;

public class AnalyzeActivity extends FragmentHostActivity {

    public ActionMode actionMode;

    @Override
    public Fragment getFragment() {
        Fragment fragment = new AnalyzeRootFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        actionMode = mode;
    }

}
