/*
 * Runs a three-page ViewPager flow made of an about page, an account list and a registration form,
 * with pages built by the inner FragmentPagerAdapter. selectAccount stores the chosen account,
 * posts it on the default EventBus and moves to the form. goToPage and scrollToPage serve the
 * navigation interfaces. onCreate decides once whether the about page is shown first, and that
 * same choice later shapes back navigation. The chosen account is written to the saved state
 * bundle and read back on recreation.
 */
package com.melrero.dr.wallet.ui.activity;

import app.navigation.AccountHost;
import app.navigation.AggregationRegisterListener;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.model.AccountEntry;
import com.melrero.dr.wallet.ui.fragment.AggregationAboutFragment;
import com.melrero.dr.wallet.ui.fragment.AggregationFormFragment;
import com.melrero.dr.wallet.ui.fragment.AggregationListFragment;
import com.melrero.dr.wallet.ui.interfaces.ViewPagerScroller;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.PrefStore;

import de.greenrobot.event.EventBus;

import events.AccountSelectedEvent;

/**
 * A form with horizontally sliding sections having the 'About', the 'Select
 * Account' and the 'Register form'.
 *
 * The sections are implemented as '{@link AggregationPagerAdapter}'.
 */
public class AggregationRegisterActivity extends ToolbarActivity implements AggregationRegisterListener, AccountHost, ViewPagerScroller {
    /**
     * These indexes double as adapter positions, so getItem and getCount must stay in step with
     * them.
     */
    private static final int SECTION_ABOUT = 0;
    private static final int SECTION_LIST = 1;
    private static final int SECTION_FORM = 2;

    /**
     * Null until selectAccount runs or a saved state restores it.
     */
    public AccountEntry account;

    /**
     * True when the intent's "about" extra asks for it or on the first launch ever, and read again
     * by onBackPressed.
     */
    public boolean showAbout;
    /**
     * Set only through goToPage, so the initial setCurrentItem in onCreate and back navigation
     * never mark the about page as visited.
     */
    public boolean aboutVisited = false;

    public ViewPager viewPager;

    @Override
    public void selectAccount(AccountEntry account) {
        this.account = account;
        EventBus.getDefault().post(new AccountSelectedEvent(account));
        goToPage(SECTION_FORM);
    }

    @Override
    public AccountEntry getAccount() {
        return account;
    }

    @Override
    public void goToPage(int section) {
        viewPager.setCurrentItem(section);
        if (section == SECTION_ABOUT) {
            aboutVisited = true;
        }
    }

    @Override
    public void scrollToPage(int section) {
        goToPage(section);
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == SECTION_FORM) {
            viewPager.setCurrentItem(SECTION_LIST);
        } else if (viewPager.getCurrentItem() == SECTION_LIST) {
            if (showAbout) {
                viewPager.setCurrentItem(SECTION_ABOUT);
            } else {
                super.onBackPressed();
            }
        } else if (viewPager.getCurrentItem() == SECTION_ABOUT) {
            if (showAbout) {
                super.onBackPressed();
            } else {
                viewPager.setCurrentItem(SECTION_LIST);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aggregation_register);
        setupToolbar();
        showAbout = getIntent().getBooleanExtra("about", false);
        // The preference is false only until this first run, which forces the about page once and
        // then records that it was shown.
        if (!PrefStore.aggregationAboutPage.get()) {
            showAbout = true;
            PrefStore.aggregationAboutPage.put(true);
        }
        viewPager = findViewById(R.id.viewpager);
        AggregationPagerAdapter adapter = new AggregationPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Passing false jumps to the start page without a scroll animation.
        viewPager.setCurrentItem(!showAbout ? SECTION_LIST : SECTION_ABOUT, false);
        Analytics.trackLog(getString(R.string.log_aggregation_register));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and overwrites account with the saved value, which may itself be
        // null.
        account = (AccountEntry) savedInstanceState.getSerializable("aggregation_account_state");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("aggregation_account_state", account);
    }

    public class AggregationPagerAdapter extends FragmentPagerAdapter {

        public AggregationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three, matching the section constants 0 to 2.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case SECTION_ABOUT:
                    return new AggregationAboutFragment();
                case SECTION_LIST:
                    return new AggregationListFragment();
                case SECTION_FORM:
                    return new AggregationFormFragment();
            }
            // Reached only for a position outside the three sections.
            return null;
        }
    }

}
