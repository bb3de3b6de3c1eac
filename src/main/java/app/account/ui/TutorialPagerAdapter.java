/*
 * Pages through the tutorial, with one TutorialFragment per TUTORIAL enum value in declaration
 * order. Only the first page is flagged as the default.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melrero.dr.wallet.ui.fragment.ScrollableProvider;
import com.melrero.dr.wallet.ui.fragment.TutorialFragment;

/**
 * チュートリアル画面のページングアダプタ
 */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter implements ScrollableProvider {

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Refreshable createPage(int position, ViewGroup container) {
        // instantiateItem returns the fragment already held for that position or builds one
        // through getItem. The result is cast to Refreshable.
        return (Refreshable) instantiateItem(container, position);
    }


    @Override
    public int getCount() {
        return TutorialFragment.TUTORIAL.values().length;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        // Index i selects the i-th enum value, so getItem matches getCount as long as both read
        // values(). Only page 0 gets defaultPage set to true.
        args.putSerializable("tutorial", TutorialFragment.TUTORIAL.values()[i]);
        if (i == 0) {
            args.putBoolean("defaultPage", true);
        }
        fragment.setArguments(args);
        return fragment;
    }
}
