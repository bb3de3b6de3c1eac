/*
 * Robolectric tests of the main screen against a local stub server. Before each test the app state
 * is reset, the server started and a trial user logged in. After it, pending backend work
 * finishes, the server stops and the data-directory property is cleared. launch repeatedly idles
 * the main looper so results that other threads post back are applied before assertions, and
 * showsText walks the view tree for visible text. Tests cover the home account card,
 * server-provided notices, the offer banner, widget broadcasts on pause, the tutorial, tab
 * selection, button targets, and syncs started by pull to refresh or an event.
 */
package com.melrero.dr.wallet.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.StartApp;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.AuthToken;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.ui.widget.AccountWidget;
import com.melrero.dr.wallet.ui.widget.BalanceWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import events.SyncEvent;
import stub.server.StubServer;

/**
 * Lazy application loading defers creating the application until startServer asks for it, after
 * the reset.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

    @Before
    public void startServer() throws Exception {
        TestApp.reset();
        StartApp.startServer();
        // The application is created only here, so its startup sees the reset state and a running
        // server.
        RuntimeEnvironment.getApplication();
        // A trial user from the stand-in, so no login prompt opens over the tabs.
        AuthToken token = DrWalletApi.getService().trialLogin();
        // Stores the session from the tokens the server issued, so screens that need a user have
        // one.
        UserSession.initializeTrialUser(token.auth_token, token.id, token.trial_token);
    }

    @After
    public void stopServer() throws Exception {
        // Lets backend calls still in flight finish before the server goes away.
        BackendTest.awaitIdle();
        StubServer.stop();
        // Cleared so a data directory set by one test is not used by later servers.
        System.clearProperty("stub.server.data");
    }

    /**
     * Builds the activity through resume, then runs 20 rounds of a 50 ms sleep (about one second).
     * Each round lets server threads post results, and the looper drain then applies them.
     */
    private static MainActivity launch(Intent intent) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /**
     * Depth-first search for a TextView whose text equals the given string. A hidden match only
     * makes that branch false, so the search goes on through its siblings.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // isShown is true only when this view and all its ancestors are visible and attached.
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough for the list to lay out the account card
    public void opensOnHomeWithTheAccountsOfTheDatabase() throws Exception {
        Account wallet = new Account("財布", 1200, true);
        wallet.save();
        // The card shows the total row by default; the user picks the accounts shown beside it.
        PrefStore.topAccounts.put(wallet.getId(), true);
        // Page 0 of the pager is the home tab.
        MainActivity activity = launch(new Intent());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(showsText(activity.findViewById(R.id.recyclerView), "財布"));
        // Its menu hides the card, which leaves the list.
        activity.findViewById(R.id.opMenuIcon).performClick();
        // Picks the card's revert item from the popup menu that the icon click just opened.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuItemAccountRevert, 0);
        ShadowLooper.idleMainLooper();
        // The account name disappears from the list once its card is hidden.
        assertTrue(!showsText(activity.findViewById(R.id.recyclerView), "財布"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void showsTheMaintenanceNoticeAndTheAnnouncementOfTheStandIn() throws Exception {
        // The stand-in's data with a maintenance message in place of its null one.
        Path data = Files.createTempDirectory("stub-data");
        // Copies every file of the stub data directory, relative to the working directory.
        // listFiles returns null if that directory is absent, and the loop then fails.
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), data.resolve(f.getName()));
        }
        // Only maintenance.json is replaced; the other copied files keep serving the usual data.
        Files.write(data.resolve("maintenance.json"), "{\"message\": \"ただいまメンテナンス中です\"}".getBytes(StandardCharsets.UTF_8));
        // Points the stub server at the copy, so it must be set before the launch triggers any
        // request.
        System.setProperty("stub.server.data", data.toString());
        // Emptied so that maintenance state from an earlier fetch is not reused instead of the new
        // message.
        DrWalletApi.maintenanceCache.clear();
        MainActivity activity = launch(new Intent());
        assertTrue(showsText(activity.findViewById(R.id.recyclerView), "ただいまメンテナンス中です"));
        // The first "home" announcement of data/karte.json.
        assertTrue(showsText(activity.findViewById(R.id.recyclerView), "レシートを撮ってみましょう"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void showsTheOfferBannerUntilItIsClosed() throws Exception {
        MainActivity activity = launch(new Intent());
        // The banner is the image's parent, and its close button is looked up inside it.
        View banner = (View) activity.findViewById(R.id.banner_image).getParent();
        assertTrue(banner.isShown());
        banner.findViewById(R.id.close_button).performClick();
        // Offer 101 of data/offers.json is the first with a banner.
        assertTrue(PrefStore.closedHaagenSurveyUrl.get().contains("https://www.expense-app.example/offers/101/banner.png"));
        // A second launch has no banner image at all, because the closed offer is remembered in
        // PrefStore.
        assertNull(launch(new Intent()).findViewById(R.id.banner_image));
    }

    @Test
    public void leavingTheAppRedrawsTheWidgets() throws Exception {
        // Only pausing is needed; the widget broadcasts are sent when the app is left.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        List<String> sent = new ArrayList<>();
        // Polls up to 100 times at 20 ms (about two seconds) until two broadcasts exist. The list
        // is rebuilt on each pass from all broadcasts sent so far.
        for (int i = 0; i < 100 && sent.size() < 2; i++) {
            Thread.sleep(20);
            sent.clear();
            for (Intent broadcast : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                sent.add(broadcast.getComponent().getClassName());
            }
        }
        // Both widgets are targeted, the balance widget first.
        assertEquals(Arrays.asList(BalanceWidget.class.getName(), AccountWidget.class.getName()), sent);
    }

    @Test
    public void aFirstStartShowsTheTutorialPagesAndALaterOneDoesNot() throws Exception {
        // After the reset this counts as a first start, so a tutorial activity is queued.
        MainActivity first = launch(new Intent());
        Intent intent = Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        ViewPager pages = tutorial.findViewById(R.id.viewpager);
        assertTrue(showsText(pages, tutorial.getString(R.string.tutorial_welcome)));
        // Swiped page by page to the last one, which fills in when the pager rests on it.
        for (int page = 1; page < pages.getAdapter().getCount(); page++) {
            // Each fake drag by minus the page width moves the pager one page forward.
            pages.beginFakeDrag();
            pages.fakeDragBy(-pages.getWidth());
            pages.endFakeDrag();
            ShadowLooper.idleMainLooper();
        }
        // Index 4 is the last page, which means the adapter has five pages.
        assertEquals(4, pages.getCurrentItem());
        assertTrue(showsText(pages, tutorial.getString(R.string.tutorial_security_title)));
        // A second launch starts no activity, so the first start was recorded.
        assertNull(Shadows.shadowOf(launch(new Intent())).getNextStartedActivity());
    }

    @Test
    public void defaultIndexAndDeepLinkOpenTheirTabs() throws Exception {
        // The default_index extra selects tab 3 directly.
        MainActivity account = launch(new Intent().putExtra("default_index", 3));
        assertEquals(3, account.viewPager.getCurrentItem());
        // The calendar deep link opens tab 1.
        MainActivity calendar = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("drwallet://calendar")));
        assertEquals(1, calendar.viewPager.getCurrentItem());
    }

    @Test
    public void eachButtonStartsItsActivity() throws Exception {
        MainActivity activity = launch(new Intent());
        activity.findViewById(R.id.fab_camera).performClick();
        // Each getNextStartedActivity consumes the intent it returns, so each check sees only the
        // click just made.
        assertEquals(CameraActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.fab_manual).performClick();
        assertEquals(InputActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A long click on the same button leads to templates instead of manual input.
        activity.findViewById(R.id.fab_manual).performLongClick();
        assertEquals(TemplateActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.fab_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_calendar, 0);
        assertEquals(ScheduleActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshSyncsWithTheStandIn() throws Exception {
        MainActivity activity = launch(new Intent());
        SwipeRefreshLayout refresh = activity.findViewById(R.id.scroll);
        // Calls the layout's registered refresh listener, read through reflection from a private
        // field, as a swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // Polls up to 100 times at 50 ms (about five seconds) until a server update time is stored
        // and the spinner has stopped.
        for (int i = 0; i < 100 && (UserSession.getCurrent().getLastServerUpdated() == null || refresh.isRefreshing()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(UserSession.getCurrent().getLastServerUpdated());
        // The spinner is cleared once the sync completes.
        assertTrue(!refresh.isRefreshing());
        // After the sync the resident notification is shown, or its alarm set (FeatureRollout.RESIDENT_NOTIFICATION).
        assertTrue(Shadows.shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12213232) != null
                || Shadows.shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size() == 2);
    }

    @Test
    public void aPushAskingForASyncSyncsTheOpenHome() throws Exception {
        launch(new Intent());
        // A push's SyncEvent (FcmIntentService) syncs with the stand-in.
        EventBus.getDefault().post(new SyncEvent());
        // Polls up to five seconds for the sync triggered by the posted event to store its update
        // time.
        for (int i = 0; i < 100 && UserSession.getCurrent().getLastServerUpdated() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(UserSession.getCurrent().getLastServerUpdated());
    }

    @Test
    public void bannerStaysHiddenForAPremiumUser() throws Exception {
        PrefStore.isMonthlyPremium.put(true);
        // Recomputes the derived enabled state from the premium flag just stored, before the
        // launch reads it.
        AppUtil.refreshEnabledFlag();
        MainActivity activity = launch(new Intent());
        // Both the banner area and the ad container are gone for a premium user.
        assertEquals(View.GONE, activity.findViewById(R.id.banner_area_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
    }
}
