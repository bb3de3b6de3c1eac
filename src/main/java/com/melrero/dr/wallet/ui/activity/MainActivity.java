package com.melrero.dr.wallet.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.account.ui.MainPagerAdapter;
import app.dialog.LoginPromptDialog;
import app.login.FacebookLoginHelper;
import app.login.LoginFlow;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.ui.fragment.AccountOverviewFragment;
import com.melrero.dr.wallet.ui.fragment.CalendarFragment;
import com.melrero.dr.wallet.ui.fragment.GoalFragment;
import com.melrero.dr.wallet.ui.fragment.MainFragment;
import com.melrero.dr.wallet.ui.fragment.OverviewFragment;
import com.melrero.dr.wallet.ui.fragment.PreferencesOverviewFragment;
import com.melrero.dr.wallet.ui.fragment.ScrollableFragment;
import com.melrero.dr.wallet.ui.view.PagerSlidingTabStrip;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.DeepLinkRouter;
import com.melrero.dr.wallet.util.OfferChecker;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.WidgetHelper;

import de.greenrobot.event.EventBus;

import events.OfferWonEvent;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher: the main tabs (home, calendar, graph, account, preference, then goals, which no
 * link names) in a pager under a tab strip. It opens on the tab of the `default_index` extra or the drwallet:// link host, and asks
 * for a login when nobody is logged in; a first start shows the tutorial pages, a set passcode locks it.
 */
public class MainActivity extends LaunchActivity {
    /** The PrefStore.tutorial key LoginFlow.resetAndOpenMainWithFlag sets. */
    public static final String TUTORIAL_SHOWN = "dlkandklanldka";
    public ViewPager viewPager;
    public MainPagerAdapter pagerAdapter;
    public PagerSlidingTabStrip tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Without a link or extra the index is -1, which opens home.
        int index = Math.max(DeepLinkRouter.Companion.getTabIndex(getIntent()), 0);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, this,
                Arrays.<Class<? extends ScrollableFragment>>asList(MainFragment.class, CalendarFragment.class, OverviewFragment.class,
                        AccountOverviewFragment.class, PreferencesOverviewFragment.class, GoalFragment.class), index);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(index, false);
        tabs = findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(AnimationUtil.createPageListener(viewPager, pagerAdapter));
        if (savedInstanceState == null && PrefStore.authToken.get() == null) {
            LoginPromptDialog.factory.create(false).show(getSupportFragmentManager(), "");
        }
        // A first start shows the tutorial pages over the welcome dialog (LoginFlow sets the flag
        // when a reset should skip them); a set passcode locks a new launch.
        if (savedInstanceState == null && !PrefStore.tutorial.get(TUTORIAL_SHOWN)) {
            PrefStore.tutorial.put(TUTORIAL_SHOWN, Boolean.TRUE);
            startActivity(new Intent(this, TutorialActivity.class));
        }
        if (savedInstanceState == null && PrefStore.passCode.get() != null) {
            startActivity(new Intent(this, PassCodeActivity.class).putExtra("lock", true));
        }
        // A newly registered user (LoginFlow marks a census target) is asked the census first, until
        // it is answered or skipped.
        if (PrefStore.censusTarget.get() && !PrefStore.completeCensus.get() && !PrefStore.pendingCensus.get()) {
            startActivity(new Intent(this, CensusActivity.class));
        }
        // A trial user asks whether the registration has been confirmed since; if so the trial
        // token goes, and the home list, if made already, keeps only the cards that still show (not
        // the registration card). A failed request changes nothing.
        if (UserSession.getCurrent().isTrial()) {
            DrWalletApi.getService().getUserStatus(new Callback<com.melrero.dr.wallet.api.model.Response>() {
                @Override
                public void success(com.melrero.dr.wallet.api.model.Response status, Response response) {
                    if (!status.isTrial()) {
                        UserSession.setTrialToken(null);
                        MainFragment home = (MainFragment) pagerAdapter.getItem(0);
                        if (home.adapter != null) {
                            home.adapter.setItems(new ArrayList<>(home.adapter.getItems()));
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        OfferChecker.checkWonOffers();
    }

    /**
     * Leaving the app: the widgets redraw with what was entered meanwhile.
     */
    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        WidgetHelper.refreshWidgets(this);
        super.onPause();
    }

    /**
     * The sign-in screens' results: Facebook's goes to its callback manager, Google's (request
     * code 230) to LoginFlow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookLoginHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 230) {
            LoginFlow.onSignInResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * An offer the user took part in was won: its celebration page is shown, once.
     */
    public void onEvent(OfferWonEvent event) {
        PrefStore.offerWonDisplayed.put(event.offer.getTag(), true);
        startActivity(new Intent(this, WebViewActivity.class).putExtra("url", event.offer.celebration_page_url)
                .putExtra("title", event.offer.title));
    }

    public void switchTab(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * After "continue as trial" in the login prompt: the visible tab loads again.
     */
    public void W() {
        pagerAdapter.createPage(viewPager.getCurrentItem(), viewPager).refresh();
    }
}
