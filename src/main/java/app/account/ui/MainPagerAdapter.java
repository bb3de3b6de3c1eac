/*
 * Drives the main tabbed pager from a list of fragment classes, choosing tab icons and titles by
 * class and creating fragments on demand. getItem finds a position first in the local SparseArray,
 * then in the FragmentManager by the tag "fragment:" + position, and only then instantiates the
 * class with a defaultPage flag. instantiateItem and destroyItem share one pending
 * FragmentTransaction, which finishUpdate commits allowing state loss and runs at once, so the
 * adds and removes of one pager update are applied together.
 */
package app.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.fragment.AccountOverviewFragment;
import com.melrero.dr.wallet.ui.fragment.CalendarFragment;
import com.melrero.dr.wallet.ui.fragment.GoalFragment;
import com.melrero.dr.wallet.ui.fragment.MainFragment;
import com.melrero.dr.wallet.ui.fragment.OverviewFragment;
import com.melrero.dr.wallet.ui.fragment.PreferencesOverviewFragment;
import com.melrero.dr.wallet.ui.fragment.ScrollableFragment;
import com.melrero.dr.wallet.ui.fragment.ScrollableProvider;
import com.melrero.dr.wallet.ui.view.PagerSlidingTabStrip;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter implements ScrollableProvider,
                                                                     PagerSlidingTabStrip.PageIconProvider, PagerSlidingTabStrip.PageTitleProvider {

    public final int defaultPosition;
    public final FragmentManager fragmentManager;
    public List<Class<? extends ScrollableFragment>> fragmentClasses;

    /**
     * Keeps fragments by position so repeated getItem calls return the same instance; destroyItem
     * drops entries.
     */
    public SparseArray<Fragment> instantiatedFragments;
    /**
     * Null between updates; opened by whichever of instantiateItem or destroyItem runs first and
     * cleared in finishUpdate.
     */
    public FragmentTransaction currentTransaction;
    public Context context;

    public MainPagerAdapter(FragmentManager fm, int behavior, Context context,
            List<Class<? extends ScrollableFragment>> fragmentClasses, int defaultPosition) {
        super(fm, behavior);

        this.fragmentManager = fm;
        this.defaultPosition = defaultPosition;
        this.fragmentClasses = fragmentClasses;
        this.instantiatedFragments = new SparseArray<>();
        this.context = context;
    }

    @Override
    public int getPageIconResId(int position) {
        Class fragmentType = fragmentClasses.get(position);
        int drawable;
        if (fragmentType == CalendarFragment.class) {
            drawable = R.drawable.calendar;
        } else if (fragmentType == MainFragment.class) {
            drawable = R.drawable.dashboard;
        } else if (fragmentType == OverviewFragment.class) {
            drawable = R.drawable.chart;
        } else if (fragmentType == GoalFragment.class) {
            drawable = R.drawable.target;
        } else if (fragmentType == AccountOverviewFragment.class) {
            drawable = R.drawable.account;
        } else if (fragmentType == PreferencesOverviewFragment.class) {
            drawable = R.drawable.preferences;
        } else {
            // Classes not matched above fall back to the home icon.
            drawable = R.drawable.ic_home_black_24dp;
        }

        return drawable;
    }

    @Override
    public String getPageTitleText(int position) {
        // getPageTitle never returns null here, because unmatched classes get the "----"
        // placeholder.
        return getPageTitle(position).toString();
    }

    @Override
    public Refreshable createPage(int position, ViewGroup container) {
        // instantiateItem から fragmentClasses の要素が新規の場合、また instantiatedFragments から
        // fragment が返る
        return (Refreshable) instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // destroyItem can be the first call of an update, so it also opens the shared transaction
        // when none exists.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        currentTransaction.remove(instantiatedFragments.get(position));
        // With the entry gone, a later getItem for this position falls through to the tag lookup
        // and, failing that, to a new instance.
        instantiatedFragments.remove(position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            if (currentTransaction != null) {
                // Committing with state loss allowed lets the update go through even after the
                // host's state is saved; the field is cleared so the next update starts a fresh
                // transaction.
                currentTransaction.commitAllowingStateLoss();
                currentTransaction = null;
                // Applies the committed transaction synchronously instead of on a later
                // main-thread pass.
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            // Exceptions from commit or execution are only printed, never rethrown to the pager.
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Class type = fragmentClasses.get(position);
        String title = "----";
        if (type == CalendarFragment.class) {
            title = "カレンダー";
        } else if (type == MainFragment.class) {
            title = "ホーム";
        } else if (type == OverviewFragment.class) {
            title = "分析";
        } else if (type == GoalFragment.class) {
            title = "目標";
        } else if (type == AccountOverviewFragment.class) {
            title = "口座残高";
        } else if (type == PreferencesOverviewFragment.class) {
            title = "設定";
        }

        return title;
    }

    // 未登録の fragment だけをタグ付きでトランザクションに追加する
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // The contains test keeps a fragment the manager already holds, such as one recovered by
        // tag in getItem, from being added a second time.
        if (fragmentManager.getFragments() == null || !fragmentManager.getFragments().contains(fragment)) {
            currentTransaction.add(container.getId(), fragment, "fragment:" + position);
        }

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view only when the fragment's root view is that same object.
        return ((Fragment) object).getView() == view;
    }

    // instantiateItem return 値としての引数 と 同一性が有る
    @Override
    public Fragment getItem(int position) {
        ScrollableFragment fragment = (ScrollableFragment) instantiatedFragments.get(position);

        if (fragment != null) {
            return fragment;
        }

        // A fragment the manager already holds under the tag given in instantiateItem is reused
        // and recorded, instead of a duplicate being made.
        fragment = (ScrollableFragment) fragmentManager.findFragmentByTag("fragment:" + position);

        if (fragment != null) {
            // trackWhenVisible is called only on this recovered path, not for cached or newly
            // created fragments.
            fragment.trackWhenVisible();
            instantiatedFragments.put(position, fragment);

            return fragment;
        }

        // Fragment.instantiate builds the class by name, so each listed class needs a public
        // no-argument constructor.
        fragment = (ScrollableFragment) Fragment.instantiate(context,
                fragmentClasses.get(position).getName());
        Bundle b = new Bundle();
        // Only the page at defaultPosition gets true: with defaultPosition 1, position 1 gets true
        // and positions 0 and 2 get false.
        b.putBoolean("defaultPage", position == defaultPosition);
        fragment.setArguments(b);
        instantiatedFragments.put(position, fragment);

        return fragment;
    }

}
