/*
 * Pager for the entry screens, with income, expense and transfer tabs. When useTwoTabs is set,
 * getCount returns 2 and only the first two tabs appear. Fragments are requested from a LazyCache
 * keyed by position, whose loader builds them, and each tab gets a colored title.
 */
package app.account.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.fragment.ReceiptInputFragment;
import com.melrero.dr.wallet.ui.fragment.TransferInputFragment;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.LazyCache;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private static final int INCOME_TAB = 0;

    private static final int EXPENSE_TAB = 1;

    private static final int TRANSFER_TAB = 2;

    public boolean useTwoTabs;

    public LazyCache<Integer, Fragment> fragments =
            new LazyCache<>(new LazyCache.Loader<Integer, Fragment>() {
                @Override
                public Fragment get(Integer position) {
                    // Positions 0 and 1 share ReceiptInputFragment and differ only in the
                    // is_expense argument: false for income, true for expense. Position 2 and any
                    // higher position get TransferInputFragment.
                    if (position < TRANSFER_TAB) {
                        ReceiptInputFragment fragment = new ReceiptInputFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("is_expense", position == EXPENSE_TAB);
                        fragment.setArguments(args);

                        return fragment;
                    }

                    return new TransferInputFragment();
                }
            });

    public TabPagerAdapter(FragmentManager fm, boolean useTwoTabs) {
        super(fm);

        this.useTwoTabs = useTwoTabs;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.getOrLoad(position);
    }

    @Override
    public int getCount() {
        return useTwoTabs ? 2 : 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case INCOME_TAB:
                return AnimationUtil.buildColoredText("収入", R.color.income);
            case EXPENSE_TAB:
                return AnimationUtil.buildColoredText("支出", R.color.expense);
            case TRANSFER_TAB:
                return AnimationUtil.buildColoredText("振替/引き落とし", R.color.transfer);
        }

        // Any position outside the three tab constants gets no title.
        return null;
    }
}
