/*
 * Dashboard screen that gives CardFragment its layout and an adapter of three sections over the
 * default date range. It adds pull-to-refresh, an ad banner, and buttons to the table, analysis
 * and search screens. The refresh spinner follows sync state: SyncStartEvent shows it,
 * AccountChangedEvent hides it, and onResume sets it from SyncManager.syncInProgress. The refresh
 * gesture only asks SyncManager to listen for connectivity, so the spinner stays up until an
 * AccountChangedEvent arrives.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.dashboard.RecentInExCardAdapter;
import app.dashboard.Section;
import app.dashboard.ShopRankingCardAdapter;
import app.dashboard.TrendCard;
import app.account.ui.EventItemAdapter;

import events.AccountChangedEvent;
import events.SyncStartEvent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.ui.activity.AnalyzeActivity;
import com.melrero.dr.wallet.ui.activity.SearchActivity;
import com.melrero.dr.wallet.ui.activity.TableActivity;
import com.melrero.dr.wallet.util.AdBannerHolder;
import com.melrero.dr.wallet.util.BannerAds;
import com.melrero.dr.wallet.util.CalendarUtils;

import java.util.Arrays;

public class OverviewFragment extends CardFragment {
    public AdBannerHolder cardLayout;
    public SwipeRefreshLayout refreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

        // The spinner cycles through these four colors in the order given.
        refreshLayout.setColorSchemeResources(R.color.app_blue, R.color.app_green,
                R.color.app_orange, R.color.app_red);

        // Pull to refresh does not sync directly; the spinner follows SyncStartEvent and
        // AccountChangedEvent.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SyncManager.listenForConnectivity();
            }
        });

        // The banner holder gets the root view, the refresh layout and a vertical margin read from
        // dimens. It uses the same overview placement that setupBanner receives just below.
        cardLayout = new AdBannerHolder(getContext(), view, Arrays.asList(refreshLayout), getContext().getResources().getDimensionPixelSize(R.dimen.component_margin_vertical), BannerAds.AdPlacement.OVERVIEW_FRAGMENT);

        ViewGroup adRoot = (ViewGroup) view.findViewById(R.id.ad_banner_layout);
        BannerAds.setupBanner(getContext(), adRoot, BannerAds.AdPlacement.OVERVIEW_FRAGMENT);

        view.findViewById(R.id.table_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TableActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.history_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AnalyzeActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    public void onEvent(SyncStartEvent event) {
        refreshLayout.setRefreshing(true);
    }

    public void onEvent(AccountChangedEvent event) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the spinner from the current sync flag, so it is correct on return even if no sync
        // event arrives after resuming.
        refreshLayout.setRefreshing(SyncManager.syncInProgress);
    }

    @Override
    public EventItemAdapter createAdapter() {
        EventItemAdapter adapter = new EventItemAdapter(getActivity());
        // The adapter starts on the default range from CalendarUtils, before any items are set.
        adapter.setSelectedDate(CalendarUtils.createDefaultRange());
        // Sections appear in this order: RecentInExCardAdapter, TrendCard, then
        // ShopRankingCardAdapter, each typed as a Section so the list can hold them together.
        adapter.setItems(Arrays.<Section>asList(new RecentInExCardAdapter(), new TrendCard(), new ShopRankingCardAdapter()));
        return adapter;
    }

    @Override
    public int getLayoutResId() {
        // Layout for this screen; it must contain the refresh, banner and button ids looked up in
        // onCreateView.
        return R.layout.fragment_overview;
    }

}
