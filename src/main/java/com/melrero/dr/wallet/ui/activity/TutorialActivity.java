/*
 * Shows the tutorial pages in a ViewPager fed by TutorialPagerAdapter, which draws its pages from
 * this activity's support fragment manager. A listener from AnimationUtil, built from both the
 * pager and the adapter, is attached to page changes. The activity keeps no state of its own.
 */
package com.melrero.dr.wallet.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.account.ui.TutorialPagerAdapter;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AnimationUtil;

/**
 * The tutorial pages (TutorialPagerAdapter), which the launcher shows on a first start. A page
 * fills in when the pager comes to rest on it; Back returns to the launcher.
 */
public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ViewPager viewPager = findViewById(R.id.viewpager);
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(AnimationUtil.createPageListener(viewPager, adapter));
    }
}
