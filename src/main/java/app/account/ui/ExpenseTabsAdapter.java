/*
 * Supplies a pager with a single page: a new MobileOrderInputFragment whose arguments set
 * is_expense to true, titled 支出 in the text_expense color. getItem ignores its position and builds
 * a fresh fragment on every call. getPageTitle returns null for any position other than 0.
 */
package app.account.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.fragment.MobileOrderInputFragment;
import com.melrero.dr.wallet.util.AnimationUtil;

public final class ExpenseTabsAdapter extends FragmentStatePagerAdapter {

    public ExpenseTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override public int getCount() {
        return 1;
    }

    @Override public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return AnimationUtil.buildColoredText("支出", R.color.text_expense);
        }
        return null;
    }

    @Override public MobileOrderInputFragment getItem(int position) {
        MobileOrderInputFragment fragment = new MobileOrderInputFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_expense", true);
        fragment.setArguments(args);
        return fragment;
    }
}
