/*
 * Shows a ViewPager with one ReceiptPreviewFragment page per day, built by a RangedPagerAdapter
 * over the DAILY range. The pager starts at the index that DateRange computes for the chosen day.
 * The selected entry is held here: it is set from the intent and later replaced through
 * ReceiptSelectionHost. The toolbar title follows the page in view.
 */
package com.melrero.dr.wallet.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.account.ui.AnalyzePagerAdapter;
import app.account.ui.RangedPagerAdapter;
import app.receipt.ReceiptTransfer;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.fragment.ReceiptPreviewFragment;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;

import java.util.Calendar;

import ui.ReceiptSelectionHost;

/**
 * One page of receipts and transfers per day (ReceiptPreviewFragment), opening on the day of the
 * extra receipt_transfer (or today) with that entry selected.
 */
public class ReceiptPreviewActivity extends ToolbarActivity implements ReceiptSelectionHost {
    public ViewPager viewPager;
    public AnalyzePagerAdapter pagerAdapter;
    /**
     * Null when the screen was opened without a receipt_transfer extra and nothing has been
     * selected since.
     */
    public ReceiptTransfer selected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_preview);
        setupToolbar();
        selected = (ReceiptTransfer) getIntent().getSerializableExtra("receipt_transfer");
        // With no receipt_transfer extra, the pager starts on the current day.
        Calendar day = selected == null ? Calendar.getInstance() : CalendarUtils.toCalendar(selected.date);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new RangedPagerAdapter(this, getSupportFragmentManager(), ReceiptPreviewFragment.class,
                DateRange.DAILY, DateRange.indexOf(day, DateRange.DAILY));
        viewPager.setAdapter(pagerAdapter);
        // The start page is set before the page listener is added, so no callback fires for it and
        // the first title is set by hand on the next line.
        viewPager.setCurrentItem(pagerAdapter.startIndex);
        setTitle(pagerAdapter.getPageTitle(pagerAdapter.startIndex));
        // Later page changes retitle the toolbar through the listener given to AnimationUtil,
        // which also receives the pager and adapter.
        viewPager.addOnPageChangeListener(AnimationUtil.createPageListenerWithDelegate(viewPager, pagerAdapter,
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        setTitle(pagerAdapter.getPageTitle(position));
                    }
                }));
    }

    @Override
    public void onReceiptSelected(ReceiptTransfer receiptTransfer) {
        // This only remembers the choice; callers read it back through getSelected.
        selected = receiptTransfer;
    }

    @Override
    public ReceiptTransfer getSelected() {
        return selected;
    }
}
