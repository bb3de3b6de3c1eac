package com.melrero.dr.wallet.ui.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.api.model.PointItem;
import com.melrero.dr.wallet.ui.fragment.ConvertToWaonNanacoFragment;

/**
 * Converting points to WAON or nanaco; the item's type goes in the "type" extra.
 */
public class ConvertToWaonNanacoActivity extends FragmentHostActivity {
    public static final Companion Companion = new Companion();

    @Override
    public Fragment getFragment() {
        return new ConvertToWaonNanacoFragment();
    }

    public static final class Companion {
        public void start(Activity activity, PointItem item) {
            activity.startActivity(new Intent(activity, ConvertToWaonNanacoActivity.class).putExtra(PointItem.TYPE, item.getType()));
        }
    }
}
