package app.account.ui;

import android.content.Context;

import androidx.fragment.app.J_2;

import com.melrero.dr.wallet.ui.fragment.RangedFragment;

/**
 * Pager that multiplies the base page count by 200.
 */
public class RangedPagerAdapter extends AnalyzePagerAdapter {
    public RangedPagerAdapter(
            Context context, J_2 fm, Class<? extends RangedFragment> clazz, int baseIndex, int field) {
        super(context, fm, clazz, baseIndex, field);
    }

    @Override
    public int h() {
        // E.g. a base count of 3 gives 600 pages.
        return super.h() * 200;
    }
}
