/*
 * Runs the points, billing, offers, sharing and articles screens as a registered user against the
 * stub server. Before each test the app is reset, the server started and the application created.
 * A user is then signed up and logged in over plain HTTP, and the token is stored in the session.
 * After each test the backend is let go idle before the server stops. Tests drive a hosted
 * fragment and check both what it shows and the server's state, mostly the points balance fetched
 * through http. await polls while the main looper runs, since most results arrive from background
 * requests.
 */
package com.melrero.dr.wallet.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.StartApp;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.databinding.FragmentConvertToWaonNanacoBinding;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.ui.activity.BillingActivity;
import com.melrero.dr.wallet.ui.activity.ConvertToWaonNanacoActivity;
import com.melrero.dr.wallet.ui.activity.DwPointCodeActivity;
import com.melrero.dr.wallet.ui.activity.FacebookActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.activity.OfferActivity;
import com.melrero.dr.wallet.ui.activity.PointBillingActivity;
import com.melrero.dr.wallet.ui.activity.PointHistoryActivity;
import com.melrero.dr.wallet.ui.activity.ZineActivity;
import com.melrero.dr.wallet.ui.fragment.BillingFragment;
import com.melrero.dr.wallet.ui.fragment.DwPointCodeFragment;
import com.melrero.dr.wallet.ui.fragment.OfferFragment;
import com.melrero.dr.wallet.ui.fragment.PointBillingFragment;
import com.melrero.dr.wallet.ui.fragment.PointHistoryFragment;
import com.melrero.dr.wallet.ui.fragment.ZineFragment;
import com.melrero.dr.wallet.ui.fragment.ZineRootFragment;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.PurchaseManager;
import com.melrero.dr.wallet.util.TwitterUtil;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.account.ui.ArticleListAdapter;
import app.account.ui.PurchaseListAdapter;
import app.share.CampaignOfferItem;
import stub.server.StubServer;
import twitter4j.Twitter;

/**
 * The points jobs on the backend stand-in, as a registered (not trial) user.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PointsJobsTest {

    @Before
    public void logIn() throws Exception {
        com.melrero.dr.wallet.TestApp.reset();
        StartApp.startServer();
        // LazyApplication defers the application, so it is created here before any HTTP call or
        // session write.
        RuntimeEnvironment.getApplication();
        // Signs up, then logs in for a token and user id. initializeUser stores them so both the
        // app and http send the token afterwards.
        http("POST", "/users", "{\"user\":{\"email\":\"points@example.com\",\"password\":\"secret1\"}}");
        JsonObject login = http("POST", "/users/token", "{\"email\":\"points@example.com\",\"password\":\"secret1\"}");
        UserSession.initializeUser(login.get("token").getAsString(), "points@example.com", login.get("id").getAsInt());
    }

    @After
    public void stopServer() throws Exception {
        BackendTest.awaitIdle();
        StubServer.stop();
    }

    @Test
    public void purchaseScreenListsProductsAndStaysUnpaid() throws Exception {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // The fragment comes from the activity's container; idling lets the product list bind.
        BillingFragment fragment = (BillingFragment) hosted(activity);
        ShadowLooper.idleMainLooper();
        // Three products are listed, and the first is the monthly premium, whose button shows its
        // price.
        assertEquals(3, fragment.adapter.getItemCount());
        PurchaseListAdapter.PurchaseViewHolder premium = (PurchaseListAdapter.PurchaseViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("¥600/月で購入", premium.buyButton.getText().toString());
        // No store here: the product details can't be had, so nothing is bought.
        premium.buyButton.performClick();
        // Without a billing store, the click ends in the toast for failed billing info, and
        // premium stays off.
        await(() -> "課金情報の取得に失敗しました".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PrefStore.isMonthlyPremium.get());
    }

    @Test
    public void deliveredPremiumIsReportedAndPremiumFollowsTheServer() throws Exception {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // The manager's listeners are called directly, standing in for the billing library's
        // callbacks.
        PurchaseManager manager = new PurchaseManager(activity, null);
        // A purchase built from JSON for the premium product, already acknowledged, with a plain
        // signature string.
        Purchase purchase = new Purchase("{\"productId\":\"premium\",\"purchaseToken\":\"token-1\",\"acknowledged\":true}", "signature");
        // Response code 0 is the billing library's OK code, so the update is handled as a
        // successful purchase.
        manager.purchasesListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        // The stand-in can't check the store's signature and refuses it: premium stays off and
        // the purchase waits with only the server step left.
        await(() -> PrefStore.incompletePremiumPurchase.get().size() == 1);
        assertTrue(PrefStore.incompletePremiumPurchase.get().get(0).getRequireBillingClientConsume$app_productionRelease());
        assertFalse(PrefStore.isMonthlyPremium.get());
        // The retry sends it again; refused again, it is queued once, not twice.
        manager.billingStateListener.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(0).build());
        // A successful billing setup retries queued purchases. The queue is emptied at once, and
        // the refused retry puts the purchase back as a single entry.
        assertEquals(0, PrefStore.incompletePremiumPurchase.get().size());
        await(() -> PrefStore.incompletePremiumPurchase.get().size() == 1);
        assertFalse(PrefStore.isMonthlyPremium.get());
    }

    @Test
    public void offersListedAndCampaignRegistered() throws Exception {
        OfferActivity activity = Robolectric.buildActivity(OfferActivity.class).setup().get();
        OfferFragment fragment = (OfferFragment) hosted(activity);
        // Three running campaigns by their sort order, then the two share rows.
        await(() -> fragment.adapter.getItemCount() == 5);
        // Five rows must appear, and the balance text must read 0P, a new user's balance.
        await(() -> "0P".equals(fragment.balanceText.getText().toString()));
        CampaignOfferItem first = (CampaignOfferItem) fragment.adapter.getItem(0);
        // Campaign 101 sorts first among the running campaigns.
        assertEquals(101, (int) first.offer.id);
        // Its action is "register" (no survey).
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.offer_date_text).performClick();
        // Clicking the row's date text runs the offer's action, and the wait is for its status to
        // become registered.
        await(() -> "registered".equals(first.offer.status));
        // After registering, the offer's action type reads open_camera.
        assertEquals("open_camera", first.offer.action.type);
    }

    @Test
    public void historyListsThePointsChanges() throws Exception {
        // Activating the welcome code over http gives the user one points change, worth 100 as the
        // other tests' balances show.
        http("POST", "/campaign_code/activates?campaign_code=WELCOME100", null);
        PointHistoryActivity activity = Robolectric.buildActivity(PointHistoryActivity.class).setup().get();
        PointHistoryFragment fragment = (PointHistoryFragment) hosted(activity);
        await(() -> fragment.adapter.getItemCount() == 1);
        // The history row's label is the code's name as the server gives it.
        assertEquals("ウェルカムコード", fragment.adapter.getItem(0).label);
    }

    @Test
    public void itemBoughtWithPointsLowersBalanceAndTooFewAreRefused() throws Exception {
        http("POST", "/campaign_code/activates?campaign_code=WELCOME100", null);
        PointBillingActivity activity = Robolectric.buildActivity(PointBillingActivity.class).setup().get();
        PointBillingFragment fragment = (PointBillingFragment) hosted(activity);
        // The shop lists six items for points.
        await(() -> fragment.getItemAdapter().getItemCount() == 6);
        // Ten more receipts for 100 points, confirmed in the dialog.
        fragment.getItemAdapter().handleItemClick(fragment.getItemAdapter().getItem(0));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The first item costs the whole 100 points from the welcome code, so the balance drops to
        // 0.
        await(() -> balance() == 0);
        // A 300-point gift card with no points left is refused with the server's message.
        fragment.getItemAdapter().handleItemClick(fragment.getItemAdapter().getItem(1));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> "ポイントが足りません".equals(ShadowToast.getTextOfLatestToast()));
        // The refused purchase leaves the balance untouched.
        assertEquals(0, balance());
    }

    @Test
    public void cardNumberCheckedAndSent() throws Exception {
        http("POST", "/campaign_code/activates?campaign_code=WELCOME100", null);
        // The type extra chooses which card conversion the screen offers; it costs 100 points, as
        // the balance shows.
        ConvertToWaonNanacoActivity activity = Robolectric.buildActivity(ConvertToWaonNanacoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConvertToWaonNanacoActivity.class).putExtra("type", "waon_100")).setup().get();
        // Binding to the hosted fragment's view gives access to its four number fields.
        FragmentConvertToWaonNanacoBinding binding = FragmentConvertToWaonNanacoBinding.bind(hosted(activity).requireView());
        binding.numberField1.setText("1234");
        binding.numberField2.setText("5678");
        binding.numberField3.setText("9012");
        // The last group has three digits, one short. The form shows its error text at once, and
        // the balance stays 100.
        binding.numberField4.setText("345");
        binding.applyButton.performClick();
        assertEquals(activity.getString(R.string.convert_to_waon_nanoco_error), binding.errorText.getText().toString());
        assertEquals(100, balance());
        // With four digits in each group the request goes out, the screen closes once it succeeds,
        // and the 100 points are spent.
        binding.numberField4.setText("3456");
        binding.applyButton.performClick();
        await(activity::isFinishing);
        assertEquals(0, balance());
    }

    @Test
    public void campaignCodeActivatedAndUnknownOneRefused() throws Exception {
        DwPointCodeActivity activity = Robolectric.buildActivity(DwPointCodeActivity.class).setup().get();
        DwPointCodeFragment fragment = (DwPointCodeFragment) hosted(activity);
        // An unknown code brings the server's refusal as a toast, and the screen stays open.
        fragment.getBinding().codeInput.setText("NOPE");
        fragment.getBinding().submitButton.performClick();
        await(() -> "コードが正しくありません".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The welcome code succeeds, closes the screen and credits 100 points.
        fragment.getBinding().codeInput.setText("WELCOME100");
        fragment.getBinding().submitButton.performClick();
        await(activity::isFinishing);
        assertEquals(100, balance());
    }

    @Test
    public void shareReportedAndRewardedOnceADay() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(OfferActivity.class).setup().get();
        // Stored tokens mark the user as connected, so the tweet dialog can post without a login
        // step.
        PrefStore.twitterToken.put("token");
        PrefStore.twitterSecretToken.put("secret");
        TwitterUtil.showTweetDialog(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming posts once, recorded in Twitter.posted, and reports the share for 30 points.
        await(() -> balance() == 30);
        assertEquals(1, Twitter.posted.size());
        TwitterUtil.showTweetDialog(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second share is refused with the server's limit message, and no points are added.
        await(() -> "シェアできるのはFacebook, Twitterそれぞれ一ヶ月に一回までです".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(30, balance());
        // Facebook's share is reported too, and closes its screen
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        // Building the Facebook screen reports its share by itself and finishes; the reward brings
        // the balance to 60.
        await(facebook::isFinishing);
        assertEquals(60, balance());
    }

    @Test
    public void premiumChangedOnTheServerRestartsTheMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The local flag claims premium while the freshly registered user is not premium on the
        // server.
        PrefStore.isMonthlyPremium.put(true);
        SyncManager.listenForConnectivity();
        // After the connectivity listener starts, the app checks the server and finds the
        // mismatch. It clears the flag, shows the toast and restarts MainActivity.
        await(() -> "一般会員に戻りました".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PrefStore.isMonthlyPremium.get());
        Intent restart = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h190dp")
    public void articlesListedFiveAtATimeAndOpened() throws Exception {
        // The 190dp height keeps only two rows in view, so the next page is not requested until
        // the list is scrolled.
        ZineActivity activity = Robolectric.buildActivity(ZineActivity.class).setup().get();
        ZineFragment page = (ZineFragment) ((ZineRootFragment) hosted(activity)).pagerAdapter.getItem(0);
        // The newest five and the loading row (two rows in view on this short screen); the next
        // five come when the list nears its end.
        await(() -> page.adapter.getItemCount() == 6);
        // The first row is the newest article.
        ArticleListAdapter.ArticleViewHolder first = (ArticleListAdapter.ArticleViewHolder) page.listView.findViewHolderForAdapterPosition(0);
        assertEquals("今月のお得ニュース", first.titleView.getText().toString());
        // Tapping a row starts a screen whose url extra points to that article.
        first.itemView.performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.expense-app.example/navi/setsuyaku-news/9#primary", opened.getStringExtra("url"));
        page.listView.scrollToPosition(5);
        // Scrolling to position 5, the loading row, brings the list near its end and loads five
        // more: 5 + 5 + the loading row = 11.
        await(() -> page.adapter.getItemCount() == 11);
        // The second page starts with the sixth newest.
        ArticleListAdapter.ArticleViewHolder sixth = (ArticleListAdapter.ArticleViewHolder) page.listView.findViewHolderForAdapterPosition(5);
        assertEquals("光熱費の見直しで年1万円の節約", sixth.titleView.getText().toString());
    }

    private static Fragment hosted(FragmentActivity activity) {
        // Every screen here hosts its fragment in the container view.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int balance() throws Exception {
        // Reads the balance straight from the server, not from the screen.
        return http("GET", "/points/balance", null).get("balance").getAsInt();
    }

    /** A call to the stand-in's API as the logged-in user. */
    private static JsonObject http(String method, String path, String body) throws Exception {
        // The API's base URL is read from a system property, and the path is appended as given,
        // query string included.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("drwallet.api.url") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        String token = UserSession.getCurrent().getAuthToken();
        // Calls made before login may have no token, and they go without the header.
        if (token != null) {
            c.setRequestProperty("DW-AUTH-TOKEN", token);
        }
        // A body is written only when one is given; GETs and the code activation pass null.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status, so a refused call fails the test.
        String text = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // An empty or literal null reply becomes an empty object, so callers can read fields
        // without a null check. Any other reply must be a JSON object.
        return text.isEmpty() || text.equals("null") ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** Runs the main looper until the condition holds (HTTP and background tasks run meanwhile). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms plus looper work, then one last check, so a timeout fails
        // the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
