/*
 * Pages of a pager keep a refreshed flag so refresh runs once per view: the default page refreshes
 * in onViewCreated, the others in onIdle when the pager rests on them, and view destruction, clear
 * or trackWhenVisible reset the flag so the next rest refreshes again.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.os.Bundle;
import android.view.View;

import app.account.ui.Refreshable;

/**
 * A pager page. The default page (argument "defaultPage") refreshes as soon as its view is made,
 * the others when the pager comes to rest on them; subclasses override refresh and clear and call
 * super.
 */
public abstract class ScrollableFragment extends BaseFragment implements Refreshable {
    /** Whether refresh has run since the view was made (clear resets it). */
    public boolean refreshed;

    /**
     * False when the fragment was made without arguments.
     */
    public boolean isDefaultPage() {
        return getArguments() != null && getArguments().getBoolean("defaultPage");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isDefaultPage()) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshed = false;
    }

    @Override
    public void refresh() {
        refreshed = true;
    }

    @Override
    public void clear() {
        refreshed = false;
    }

    @Override
    public void onIdle() {
        // Without a view nothing is refreshed and the flag stays false, so a later rest after the
        // view exists still refreshes.
        if (!refreshed && getView() != null) {
            refresh();
        }
    }

    /**
     * For a page the pager did not create itself (restored by tag): refresh it, and so log its
     * screen, now if it is the visible one, else when the pager next rests on it.
     */
    public void trackWhenVisible() {
        refreshed = false;
        if (isResumed() && getUserVisibleHint() && getView() != null) {
            refresh();
        }
    }
}
