/*
 * Pager adapter that hands its construction arguments unchanged to the parent and reports two
 * hundred times the parent's page count, so 3 pages become 600 positions.
 */
package app.account.ui;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.melrero.dr.wallet.ui.fragment.RangedFragment;

public class RangedPagerAdapter extends AnalyzePagerAdapter {
    public RangedPagerAdapter(
            Context context, FragmentManager fm, Class<? extends RangedFragment> clazz, int baseIndex, int field) {
        super(context, fm, clazz, baseIndex, field);
    }

    @Override
    public int getCount() {
        return super.getCount() * 200;
    }
}
