/*
 * Builds the wallet's home card list and connects the screen's controls to other activities and to
 * background sync. createAdapter fills the list with ordered sections, and getCardItems supplies
 * three more sections. onCreateView binds the swipe refresh, floating buttons, pager listener and
 * ad banner. onResume and onPause register and unregister the adapter with an event bus, and the
 * onEvent handlers turn sync start and result events into spinner state, toasts, a re-login or
 * resident-notification scheduling. refreshLayout and analytics are assigned in onCreateView and
 * read by later callbacks, so those callbacks depend on the view having been created first.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.EventItemAdapter;

import app.dashboard.AccountSection;
import dashboard.AnnouncementSection;
import app.dashboard.ArticleSection;
import app.dashboard.BillingPromptSection;
import app.dashboard.CensusPromptSection;
import app.dashboard.FeedbackCardProvider;
import app.dashboard.HaagenSurveyProvider;
import app.dashboard.KarteCardProvider;
import app.dashboard.MaintenanceCardProvider;
import app.dashboard.NotificationSection;
import app.dashboard.OfferSection;
import app.dashboard.PendingInputSection;
import app.dashboard.ReceiptListCardAdapter;
import app.dashboard.SummaryCardProvider;
import app.dashboard.ReviewPromptSection;
import app.dashboard.Section;
import app.dashboard.ConfirmRegistrationProvider;
import app.dashboard.TutorialCardAdapter;

import app.login.LoginFlow;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.service.ResidentNotificationReceiver;
import com.melrero.dr.wallet.ui.activity.CameraActivity;
import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.ui.activity.MobileOrderCreateActivity;
import com.melrero.dr.wallet.ui.activity.NfcActivity;
import com.melrero.dr.wallet.ui.activity.PreferencesActivity;
import com.melrero.dr.wallet.ui.activity.ScheduleActivity;
import com.melrero.dr.wallet.ui.activity.TemplateActivity;
import com.melrero.dr.wallet.util.AdBannerHolder;
import com.melrero.dr.wallet.util.AlarmScheduler;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.BannerAds;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.FeatureRollout;
import com.melrero.dr.wallet.util.NotificationHelper;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.PurchaseManager;
import com.melrero.dr.wallet.util.ToastHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import notification.ResidentNotificationSettings;

import events.AccountChangedEvent;
import events.PremiumChangedEvent;
import events.SyncEvent;
import events.SyncStartEvent;

public class MainFragment extends CardFragment {

    /**
     * スワイプリフレッシュ
     */
    public SwipeRefreshLayout refreshLayout;

    /**
     * Assigned in onCreateView with refreshLayout as the one view it is given, plus the footer
     * banner height in pixels.
     */
    public AdBannerHolder helper;

    /**
     * Assigned in onCreateView and read in onResume to set the "plan" user property.
     */
    public FirebaseAnalytics analytics;

    @Override
    public EventItemAdapter createAdapter() {
        EventItemAdapter adapter = new EventItemAdapter(getActivity());
        // The date range is set before the sections are added, using the default range from
        // CalendarUtils.
        adapter.setSelectedDate(CalendarUtils.createDefaultRange());
        // Sections are shown in list order. createAdapter runs from refresh(), after onCreateView
        // has assigned refreshLayout, which OfferSection receives.
        adapter.setItems(Arrays.asList(
                new ConfirmRegistrationProvider(this),
                new KarteCardProvider(KarteCardProvider.KartePlacement.HOME),
                new BillingPromptSection(),
                new MaintenanceCardProvider(),
                new TutorialCardAdapter(),
                new ReviewPromptSection(),
                new CensusPromptSection(),
                new ReceiptListCardAdapter(),
                new AccountSection(false),
                new SummaryCardProvider(),
                new HaagenSurveyProvider(),
                new OfferSection(refreshLayout),
                new ArticleSection(),
                new FeedbackCardProvider()
        ));
        return adapter;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_main;
    }

    @Override
    public List<Pair<Class<? extends Section>, Section>> getCardItems() {
        List<Pair<Class<? extends Section>, Section>> items = new ArrayList<>();
        // Each pair carries a null class, so only the Section instance is supplied. Every call
        // builds a new list with new sections, in this order: pending input, notifications,
        // announcement.
        items.add(new Pair<Class<? extends Section>, Section>(null, new PendingInputSection()));
        items.add(new Pair<Class<? extends Section>, Section>(null, new NotificationSection()));
        items.add(new Pair<Class<? extends Section>, Section>(null, new AnnouncementSection()));
        return items;
    }

    /**
     * 追加ボタンクリック時の制御
     */
    public View.OnClickListener cameraClickListener = v -> openCamera(v);

    /**
     * The view argument is unused. The listener field delegates here so the method can also be
     * called directly.
     */
    public final void openCamera(View v) {
        startActivity(new Intent(getActivity(), CameraActivity.class));
    }

    /**
     * 手入力ボタンクリック時のリスナー
     */
    public View.OnClickListener inputClickListener = v -> openInput(v);

    public final void openInput(View v) {
        startActivity(new Intent(getActivity(), InputActivity.class));
    }

    /**
     * 手入力ボタン長押し時のリスナー
     */
    public View.OnLongClickListener templateLongClickListener = v -> openTemplate(v);

    /**
     * Returning true marks the long press as consumed, so the plain click (manual input) does not
     * also fire on release.
     */
    public final boolean openTemplate(View v) {
        startActivity(new Intent(getActivity(), TemplateActivity.class));
        return true;
    }

    /**
     * その他ボタンクリック時のリスナー
     */
    public View.OnClickListener menuClickListener = v -> showPopupMenu(v);

    /**
     * Ids not in the switch do nothing but still return true, so every menu click counts as
     * handled.
     */
    public final boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_nfc:
                // Any RuntimeException from the check or from starting NfcActivity becomes a toast
                // asking the user to enable IC card reading in settings. NfcActivity therefore
                // opens only when nothing throws.
                try {
                    // 一応、NFCが有効か確認しておく
                    NfcActivity.checkNfcAvailable(getActivity(), true);
                    startActivity(new Intent(getActivity(), NfcActivity.class));
                } catch (RuntimeException e) {
                    ToastHelper.showToast("設定よりICカード読み込みを有効にしてください");
                }
                break;
            case R.id.menu_template:
                startActivity(new Intent(getActivity(), TemplateActivity.class));
                break;
            case R.id.menu_calendar:
                startActivity(new Intent(getActivity(), ScheduleActivity.class));
                break;
            case R.id.menu_prefs:
                startActivity(new Intent(getActivity(), PreferencesActivity.class));
                break;
            case R.id.menu_mobile_order:
                startActivity(new Intent(getActivity(), MobileOrderCreateActivity.class));
                break;
        }
        return true;
    }

    public final void showPopupMenu(View v) {
        // The popup is anchored to the tapped button v.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.inflate(R.menu.menu_fab_main);
        popup.show();
        popup.setOnMenuItemClickListener(item -> handleMenuItem(item));
    }

    /**
     * The pull gesture and SyncEvent both end here. Which sync runs, and when, is decided inside
     * SyncManager.
     */
    public static void syncData() {
        SyncManager.listenForConnectivity();
    }

    /**
     * スワイプリフレッシュの表示を同期状態に合わせる
     */
    public final void updateRefreshing() {
        // Reads the static syncInProgress flag shared with SyncManager, so the spinner matches a
        // sync that started while this screen was not listening.
        refreshLayout.setRefreshing(SyncManager.syncInProgress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the view first; the findViewById calls below depend on it.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // スワイプリフレッシュ
        refreshLayout = v.findViewById(R.id.scroll);
        // One color is repeated four times, so the spinner stays a single pink.
        refreshLayout.setColorSchemeResources(R.color.pink_500, R.color.pink_500, R.color.pink_500, R.color.pink_500);
        refreshLayout.setOnRefreshListener(() -> syncData());

        /**
         * メインFragmentの「トライアルのお知らせ」表示
         */
        ViewPager viewpager = getActivity().findViewById(R.id.viewpager);
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When page 0 is selected for a trial user with a stored trialToken, a
                // ConfirmRegistrationProvider is put at index 0 unless one is already in the list.
                // The early return prevents duplicates: if the list already holds one at index 2,
                // nothing is added; once it is gone, the next selection of page 0 inserts one
                // again at the top.
                if (position == 0 && UserSession.getCurrent().isTrial() && PrefStore.trialToken.get() != null) {
                    for (int d = 0; d < adapter.getItemCount(); d++) {
                        if (adapter.getItem(d) instanceof ConfirmRegistrationProvider) {
                            return;
                        }
                    }
                    adapter.addItem(new ConfirmRegistrationProvider(MainFragment.this), 0);
                }
            }
        });

        v.findViewById(R.id.fab_camera).setOnClickListener(cameraClickListener);
        v.findViewById(R.id.fab_manual).setOnClickListener(inputClickListener);
        v.findViewById(R.id.fab_manual).setOnLongClickListener(templateLongClickListener);
        v.findViewById(R.id.fab_menu).setOnClickListener(menuClickListener);


        // The footer height is converted from the dimension resource to pixels before it is passed
        // in.
        helper = new AdBannerHolder(getContext(), v, Arrays.asList(refreshLayout), getContext().getResources().getDimensionPixelSize(R.dimen.banner_footer_height), BannerAds.AdPlacement.MAIN_FRAGMENT);
        // バナー枠設定
        BannerAds.setupBanner(getContext(), v.findViewById(R.id.banner_area_container), BannerAds.AdPlacement.MAIN_FRAGMENT);

        analytics = FirebaseAnalytics.getInstance(getContext());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no adapter there is nothing to register or clean up, so resume stops after the
        // parent call.
        if (adapter == null) {
            return;
        }
        adapter.registerEventBus();

        // 前回リフレッシュステータスの状態を表示
        refreshLayout.post(() -> updateRefreshing());

        //課金ユーザーの属性送信
        if (!PrefStore.isMonthlyPremium.get()) {
            analytics.setUserProperty("plan", "free");
        } else {
            analytics.setUserProperty("plan", "premium");
        }

        //国勢調査の送出が完了している場合は非表示にする
        if (PrefStore.completeCensus.get()) {
            // Once the census is complete, CensusPromptSection entries are taken out of the list
            // on each resume.
            for (int d = 0; d < adapter.getItemCount(); d++) {
                if (adapter.getItem(d) instanceof CensusPromptSection) {
                    adapter.removeItem((Section) adapter.getItem(d));
                }
            }
        }

    }

    @Override
    public void onPause() {
        // super.onPause runs before unregistering. A NullPointerException, for example from a
        // still-null adapter, is swallowed so pausing does not throw.
        try {
            super.onPause();
            adapter.unregisterEventBus();
        } catch (NullPointerException e) {
        }
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void onEvent(SyncStartEvent event) {
        // A sync has started, so the spinner is shown until a result event arrives.
        refreshLayout.setRefreshing(true);
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void onEvent(AccountChangedEvent event) {
        // The status checks are independent. An expired login shows a toast and resets to the
        // login flow; server, database and unknown errors show a retry-later toast; success or no
        // update leads on to resident-notification handling.
        if (event.status == SyncManager.SyncStatus.AUTHENTICATE_ERROR) {
            ToastHelper.showToast("ログイン期限が切れました、再ログインしてください");
            LoginFlow.resetAndOpenMain(getActivity());
        }
        if (event.status == SyncManager.SyncStatus.SERVER_ERROR
                || event.status == SyncManager.SyncStatus.DATABASING_ERROR
                || event.status == SyncManager.SyncStatus.UNKNOWN_ERROR) {
            ToastHelper.showToast("同期に失敗しました。時間を開けて再度行ってください");
        }
        if (event.status == SyncManager.SyncStatus.SUCCESS
                || event.status == SyncManager.SyncStatus.NO_UPDATE) {
            // Under the rollout, the resident notification is shown now, or the notification with
            // this fixed id is cancelled if the user disabled it. Without the rollout, an alarm
            // for ResidentNotificationReceiver is set one day ahead instead.
            if (FeatureRollout.RESIDENT_NOTIFICATION.isApplying()) {
                if (!ResidentNotificationSettings.isDisabled()) {
                    Analytics.trackTag("ウィジェット通知 : 表示 : 直後");
                    Analytics.trackLog("ウィジェット通知 : 表示 : 直後");
                    NotificationHelper.showResidentNotification(getActivity(), "ウィジェット通知 : 起動 : 直後");
                } else {
                    NotificationHelper.cancelNotification(getActivity(), 12213232);
                }
            } else {
                if (!ResidentNotificationSettings.isDisabled()) {
                    // Example: a sync finishing at 09:00 on the 31st schedules the alarm for 09:00
                    // on the 1st of the next month, because Calendar.add rolls over month ends.
                    Calendar calProgress = Calendar.getInstance();
                    calProgress.add(Calendar.DATE, 1);
                    AlarmScheduler.setAlarm(getActivity(), ResidentNotificationReceiver.class, calProgress);
                }
            }
        }
        // Runs for every status, including the error branches, so the spinner always stops after a
        // result.
        refreshLayout.setRefreshing(false);
    }

    /**
     * A push asking for a sync (FcmIntentService) while the app is running.
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void onEventMainThread(SyncEvent event) {
        // Takes the same path as pull-to-refresh.
        syncData();
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void onEvent(PremiumChangedEvent event) {
        // A premium change sends the user back to the main screen through PurchaseManager.
        PurchaseManager.returnToMainScreen(getActivity());
    }
}
