/*
 * Returns the DateRange serialized into this fragment's arguments under "range".
 */
package com.melrero.dr.wallet.ui.fragment;

import com.melrero.dr.wallet.util.DateRange;

public class RangedFragment extends ScrollableFragment {
  public DateRange getRange() {
    return (DateRange) getArguments().getSerializable("range");
  }
}
