/*
 * Reads the DateRange stored under the "range" key of the fragment's arguments.
 */
package com.melrero.dr.wallet.ui.fragment;

import com.melrero.dr.wallet.util.DateRange;

public abstract class RangedCardFragment extends CardFragment {
  @Override
  public DateRange getRange() {
    return (DateRange) getArguments().getSerializable( "range");
  }
}
