/*
 * Builds a two-page pager of CategoryManageFragment instances, taken from a LazyCache keyed by
 * page position whose loader creates each fragment; position 0 is set up and titled as the expense
 * page, position 1 as the income page.
 */
package app.account.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrero.dr.wallet.ui.fragment.CategoryManageFragment;
import com.melrero.dr.wallet.util.LazyCache;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    public LazyCache<Integer, CategoryManageFragment> fragments;

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);

        fragments = new LazyCache<>(new LazyCache.Loader<Integer, CategoryManageFragment>() {

            @Override
            public CategoryManageFragment get(Integer position) {
                CategoryManageFragment f = new CategoryManageFragment();
                Bundle b = new Bundle();
                // Only position 0 stores true, so position 1 gets false; the same position check
                // picks the title below.
                b.putBoolean("is_expense", position == 0);
                f.setArguments(b);

                return f;
            }

        });
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "支出" : "収入";
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment is requested from the cache by position rather than built here;
        // construction happens in the loader above.
        return fragments.getOrLoad(position);
    }

}
