/*
 * Serves CensusFragment pages to a state-saving pager whose page count starts at one and only
 * grows through ensurePageCount; each page learns which CENSUS_PAGE value it shows, and createPage
 * returns the pager's instantiated fragment as a Refreshable.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melrero.dr.wallet.ui.fragment.CensusFragment;
import com.melrero.dr.wallet.ui.fragment.ScrollableProvider;

public class CensusPagerAdapter extends FragmentStatePagerAdapter implements ScrollableProvider {

    public int pageCount = 1;

    public CensusPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    public Refreshable createPage(int position, ViewGroup container) {
        return (Refreshable) instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = new CensusFragment();
        Bundle b = new Bundle();
        // The position indexes CENSUS_PAGE.values(), so pageCount must stay within the number of
        // enum constants or this throws ArrayIndexOutOfBoundsException.
        b.putSerializable("census", CensusFragment.CENSUS_PAGE.values()[position]);
        if (position == 0) {
            b.putBoolean("defaultPage", true);
        }

        f.setArguments(b);

        return f;
    }

    public void ensurePageCount(int minCount) {
        // Math.max stops the count from shrinking: with pageCount 3, ensurePageCount(2) leaves it
        // at 3 but still notifies.
        pageCount = Math.max(pageCount, minCount);

        // Notifying makes the pager re-read getCount and create pages that are now allowed.
        notifyDataSetChanged();
    }

}
