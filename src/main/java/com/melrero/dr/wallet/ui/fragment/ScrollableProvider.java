/*
 * Lets pager page listeners fetch the Refreshable page at a position inside the pager's container.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.view.ViewGroup;

import app.account.ui.Refreshable;

/**
 * A pager adapter whose pages can be asked for by position (AnimationUtil.createPageListener).
 */
public interface ScrollableProvider {
    Refreshable createPage(int position, ViewGroup container);
}
