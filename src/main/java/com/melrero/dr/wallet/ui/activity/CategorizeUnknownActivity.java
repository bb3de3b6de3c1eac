/*
 * Hosts a CategorizeUnknownFragment, giving each new fragment this activity's intent extras as its
 * arguments so the launching intent configures it.
 */
package com.melrero.dr.wallet.ui.activity;


import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.CategorizeUnknownFragment;

public class CategorizeUnknownActivity extends FragmentHostActivity {
   @Override
   public Fragment getFragment() {
      Fragment fragment = new CategorizeUnknownFragment();
      fragment.setArguments(this.getIntent().getExtras());
      return fragment;
   }
}
