/*
 * Supplies one fragment per date range to a view pager, with pageCount taken from
 * DateRange.typeBound for the chosen range type. getItem and createPage both go through
 * fragmentCache. On the first request for a position, the cache's loader builds a fragment of
 * fragmentClass and gives it a "range" argument from DateRange.ofType(position, rangeType). The
 * page equal to startIndex also gets "defaultPage" set to true. Page titles are formatted from the
 * same DateRange, so a page's title matches its fragment's range.
 */
package app.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melrero.dr.wallet.ui.fragment.RangedFragment;
import com.melrero.dr.wallet.ui.fragment.ScrollableProvider;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.LazyCache;

public class AnalyzePagerAdapter extends FragmentStatePagerAdapter implements ScrollableProvider {
    public Context context;
    public int startIndex;
    public Class<? extends RangedFragment> fragmentClass;

    // Pages are created on first access and cached per position
    public LazyCache<Integer, RangedFragment> fragmentCache = new LazyCache<>(
            new LazyCache.Loader<Integer, RangedFragment>() {
                @Override
                public RangedFragment get(Integer position) {
                    // The loader reads context, fragmentClass, rangeType and startIndex when it
                    // runs, not when the cache field is initialised, and the constructor sets them
                    // before any page is requested. Fragment.instantiate creates the class
                    // reflectively, so fragmentClass needs a public no-argument constructor.
                    RangedFragment instantiate = (RangedFragment) Fragment.instantiate(context, fragmentClass.getName());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("range", DateRange.ofType(position, rangeType));
                    if (position == startIndex) {
                        bundle.putBoolean("defaultPage", true);
                    }
                    instantiate.setArguments(bundle);
                    return instantiate;
                }
            });
    public int pageCount;
    public int rangeType;

    public AnalyzePagerAdapter(Context context, FragmentManager fragmentManager, Class<? extends RangedFragment> fragmentClass, int rangeType, int defaultPosition) {
        super(fragmentManager);
        this.context = context;
        this.fragmentClass = fragmentClass;
        this.rangeType = rangeType;
        this.pageCount = DateRange.typeBound(rangeType);
        this.startIndex = defaultPosition;
    }

    @Override
    public RangedFragment getItem(int position) {
        return this.fragmentCache.getOrLoad(Integer.valueOf(position));
    }

    @Override
    public Refreshable createPage(int page, ViewGroup viewGroup) {
        // Shares the cache with getItem, so both return the same fragment instance for a given index.
        return this.fragmentCache.getOrLoad(Integer.valueOf(page));
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CalendarUtils.formatRange(DateRange.ofType(position, this.rangeType), this.rangeType);
    }
}
