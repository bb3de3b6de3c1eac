/*
 * Hosts TemplateFragment, created without arguments, so the launching intent's extras are not
 * passed on.
 */
package com.melrero.dr.wallet.ui.activity;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.TemplateFragment;

/** The templates: list, create, delete, and tap one to input it. */
public class TemplateActivity extends FragmentHostActivity {
    @Override
    public Fragment getFragment() {
        return new TemplateFragment();
    }
}
