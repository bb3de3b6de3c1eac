package com.melrero.dr.wallet.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.R;

/**
 * A toolbar over one fragment, the one getFragment() makes.
 */
public abstract class FragmentHostActivity extends ToolbarActivity {

    public abstract Fragment getFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setupToolbar();
        // After a restore the fragment manager brings back the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, getFragment()).commit();
        }
    }
}
