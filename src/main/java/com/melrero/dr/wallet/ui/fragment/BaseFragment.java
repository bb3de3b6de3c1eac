/*
 * Adds nothing to the androidx Fragment; the fragments here share it as their superclass.
 */
package com.melrero.dr.wallet.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }
}
