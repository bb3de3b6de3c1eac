package com.melrero.dr.wallet.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.Census;
import com.melrero.dr.wallet.api.model.Tag;
import com.melrero.dr.wallet.ui.fragment.CensusFragment;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.ToastHelper;

import app.account.ui.CensusPagerAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The census questionnaire: one page per question, opened one at a time as they are answered; the
 * answers go to the server as tags.
 */
public class CensusActivity extends BaseActivity {
    public Census census = new Census();
    public ViewPager pager;
    public CensusPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_census_pager);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new CensusPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(AnimationUtil.createPageListener(pager, adapter));
    }

    public Census getCensus() {
        return census;
    }

    /** Keeps the page's answer and moves on. */
    public void setCensus(Census census) {
        this.census = census;
        nextOrSubmit();
    }

    public void nextOrSubmit() {
        int next = pager.getCurrentItem() + 1;
        if (next < CensusFragment.CENSUS_PAGE.values().length) {
            adapter.ensurePageCount(next + 1);
            pager.setCurrentItem(next);
            return;
        }
        DrWalletApi.getService().postTags(new Tag.TagListRequest(census.toTags()),
                new DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse>(this, "送信中です", Boolean.FALSE) {
                    @Override
                    public void onSuccess(DrWalletApi.SimpleResponse model, Response response) {
                        PrefStore.completeCensus.put(true);
                        PrefStore.pendingCensus.put(false);
                        ToastHelper.showToast("ご協力ありがとうございました");
                        startActivity(new Intent(CensusActivity.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onError(RetrofitError cause) {
                        ErrorHandler.showError(cause);
                    }
                });
    }
}
