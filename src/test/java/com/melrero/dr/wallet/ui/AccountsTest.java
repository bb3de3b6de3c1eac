/*
 * Drives the account, goal and bank-linking screens under Robolectric against a local stub server.
 * Each test first fills the database and then works through views and dialogs as a user would.
 * Static helpers walk view trees to collect texts, find rows, tap them and type into the
 * calculator dialog. await idles the main looper until asynchronous loads settle. Before each test
 * the app state is reset and the server started, and after it pending backend work is awaited
 * before the server stops.
 */
package com.melrero.dr.wallet.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.StartApp;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.AuthToken;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Goal;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.ui.activity.AccountDetailActivity;
import com.melrero.dr.wallet.ui.activity.AccountManageActivity;
import com.melrero.dr.wallet.ui.activity.AggregationRegisterActivity;
import com.melrero.dr.wallet.ui.activity.DebtActivity;
import com.melrero.dr.wallet.ui.activity.FragmentHostActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.fragment.AccountDetailFragment;
import com.melrero.dr.wallet.ui.fragment.AccountDetailRootFragment;
import com.melrero.dr.wallet.ui.fragment.AccountOverviewFragment;
import com.melrero.dr.wallet.ui.fragment.AggregationFormFragment;
import com.melrero.dr.wallet.ui.fragment.AggregationListFragment;
import com.melrero.dr.wallet.ui.fragment.GoalFragment;
import com.melrero.dr.wallet.ui.view.CalculatorPanel;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.ReceiptBuilder;

import app.account.ui.GoalListAdapter;
import app.db.EntityRepository;
import ledger.BalanceAdjuster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The accounts jobs, each from the screen the app opens, on a database the test fills. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountsTest {

    /** Hosts a tab fragment alone, outside MainActivity's pager. */
    public static class Host extends FragmentHostActivity {
        /**
         * Static because Robolectric builds the activity from its class, so host() must set the
         * fragment before building; every call replaces the previous one.
         */
        static Fragment fragment;

        @Override
        public Fragment getFragment() {
            return fragment;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Order matters: with lazy application loading, the getApplication call below creates the
        // application only after the state is reset and the server is up.
        TestApp.reset();
        StartApp.startServer();
        RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // Waits for backend work first so that a request still running does not meet a stopped
        // server.
        BackendTest.awaitIdle();
        StubServer.stop();
    }

    /**
     * Polls at most 500 times, idling the main looper and sleeping 10 ms each round (about 5 s),
     * then asserts once more so a condition that is never met fails the test; exceptions from the
     * condition propagate.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    static Account account(String name, int balance, boolean credit) {
        // Saved at once so the account has an id for transfers and intents.
        Account account = new Account(name, balance, true);
        account.setIsCreditCard(credit);
        account.save();
        return account;
    }

    static void transfer(int amount, Account from, Account to, int daysAgo) {
        // Keeps the current time of day and only moves the date back by daysAgo days.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        new AccountTransfer(amount, from.getId(), to.getId(), day.getTime(), null).save();
    }

    /**
     * Sets the "defaultPage" argument, hands the fragment to Host, and setup() takes the activity
     * through create, start and resume.
     */
    static Activity host(Fragment fragment) {
        Bundle args = new Bundle();
        args.putBoolean("defaultPage", true);
        fragment.setArguments(args);
        Host.fragment = fragment;
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * Depth-first, with a view's own text before its children's; duplicates are kept, and any
     * TextView subclass such as a button or EditText counts.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Depth-first, returning the first match including the root itself; it returns null when
     * nothing matches, so callers fail with a NullPointerException.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View dialogView() {
        // The most recently shown dialog, so after one dialog opens another, this returns the
        // newer one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the amount into the calculator dialog on screen and taps done. */
    static void enterAmount(int amount) {
        // Calls the panel's done listener with the amount directly, skipping the individual key
        // presses.
        find(dialogView(), CalculatorPanel.class).keyboard.doneListener.onDone(amount);
        ShadowLooper.idleMainLooper();
    }

    /** The row of the list whose texts include the text. */
    static View row(RecyclerView list, String text) {
        // Only children the RecyclerView has laid out are searched, so a row scrolled off screen
        // is not found and the call throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void accountsTabShowsEachBalanceAndOpensTheDetail() throws Exception {
        Account wallet = account("財布", 12000, false);
        account("みどり銀行", 50000, false);
        Activity activity = host(new AccountOverviewFragment());
        View screen = activity.findViewById(R.id.recyclerView);
        // Balances load asynchronously and are shown with the yen sign and thousands separators.
        await(() -> texts(screen).contains("¥12,000") && texts(screen).contains("¥50,000"));

        // The 財布 row opens its detail.
        tapRow(screen, "財布");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the account id as an int extra.
        assertEquals((int) wallet.getId(), next.getIntExtra("account_id", -1));

        // 財布's edit button sets its balance, shown in its row and in the total at once.
        View walletRow = null;
        // Ancestors of the row can match too, because findViewById searches descendants; the loop
        // does not break, so the last match in depth-first order, the innermost one, is kept.
        for (View v : allViews(screen)) {
            if (v.findViewById(R.id.textAccountType) != null && v.findViewById(R.id.bgRefresh) != null
                    && "財布".equals(((TextView) v.findViewById(R.id.textAccountType)).getText().toString())) {
                walletRow = v;
            }
        }
        walletRow.findViewById(R.id.bgRefresh).performClick();
        enterAmount(15000);
        assertEquals("¥15,000", ((TextView) walletRow.findViewById(R.id.balanceText)).getText().toString());
        // The total is 15,000 + 50,000 = 65,000, updated without reloading the screen.
        assertTrue(texts(screen).contains("¥65,000"));

        // An account added from the tab's button joins the list.
        activity.findViewById(R.id.add_account_button).performClick();
        // This opens a second dialog, so dialogView() now returns it for the name field and the
        // create button.
        dialogView().findViewById(R.id.showDialog).performClick();
        ((EditText) dialogView().findViewById(R.id.et_account_name)).setText("へそくり");
        dialogView().findViewById(R.id.btn_create).performClick();
        await(() -> texts(screen).contains("へそくり"));
    }

    /** Taps the first clickable view whose texts include the text. */
    static void tapRow(View screen, String text) {
        // Depth-first, so a clickable container holding the text is tapped before its children; if
        // nothing matches it returns silently and the caller's next assertion fails.
        for (View v : allViews(screen)) {
            if (v.hasOnClickListeners() && texts(v).contains(text)) {
                v.performClick();
                return;
            }
        }
    }

    /**
     * Pre-order, with the root first, then every descendant.
     */
    static List<View> allViews(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(allViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    @Test
    public void detailPageListsTheHistoryWithRunningBalanceAndCharts() throws Exception {
        Account wallet = account("財布", 10000, false);
        Account bank = account("みどり銀行", 50000, false);
        // Trace: the wallet starts at 10,000, gets 3,000 two days ago (13,000) and sends 1,000
        // yesterday (12,000).
        transfer(3000, bank, wallet, 2);
        transfer(1000, wallet, bank, 1);
        Activity activity = Robolectric.buildActivity(AccountDetailActivity.class,
                new Intent().putExtra("account_id", wallet.getId())).setup().get();
        AccountDetailRootFragment root = (AccountDetailRootFragment) ((FragmentHostActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.container);
        // The page shown is the one at the pager's current item.
        AccountDetailFragment page = root.adapter.getItem(root.viewPager.getCurrentItem());
        await(() -> page.adapter.getItemCount() == 2 && page.chart.chartData != null);
        // The running balances 13,000 and 12,000 appear in the history in that order.
        assertEquals(13000, page.adapter.getItem(0).balance);
        assertEquals(12000, page.adapter.getItem(1).balance);
        List<Integer> values = page.chart.chartData.values;
        // The chart runs from the opening 10,000 to the latest 12,000.
        assertEquals(12000, (int) values.get(values.size() - 1));
        assertEquals(10000, (int) values.get(0));
    }

    @Test
    public void managementReordersRenamesAndExcludesFromTotals() throws Exception {
        Account first = account("財布", 1000, false);
        Account second = account("みどり銀行", 2000, false);
        ActivityController<AccountManageActivity> controller = Robolectric.buildActivity(AccountManageActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // Idling lets the list lay out its rows before row() looks for them.
        ShadowLooper.idleMainLooper();

        // Moving 財布 down puts it after みどり銀行, which the sort assertion below checks.
        row(list, "財布").findViewById(R.id.down_button).performClick();
        // row() is called again after each action because the list may rebind its rows.
        ShadowLooper.idleMainLooper();
        // The checkbox marks the account as excluded from totals.
        row(list, "財布").findViewById(R.id.checkbox).performClick();
        row(list, "財布").findViewById(R.id.rename_button).performClick();
        ((EditText) dialogView().findViewById(R.id.dti_text)).setText("小銭入れ");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The assertions come after pause, so they read what is stored once the screen pauses.
        controller.pause();

        Account renamed = Account.find(first.getId());
        assertEquals("小銭入れ", renamed.getName());
        assertTrue(renamed.isExcludedFromTotal());
        assertTrue(renamed.getSort() > Account.find(second.getId()).getSort());
    }

    @Test
    public void deletingWithHistorySoftDeletesTheAccountAndItsTransfers() throws Exception {
        Account wallet = account("財布", 10000, false);
        Account bank = account("みどり銀行", 50000, false);
        transfer(3000, bank, wallet, 1);
        Activity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();

        row(list, "財布").findViewById(R.id.delete_button).performClick();
        dialogView().findViewById(R.id.checkbox).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Two confirmations: the delete dialog with its checkbox ticked, then a second dialog.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertFalse(texts(list).contains("財布"));
        // Either outcome passes: the row may be removed or kept with a deleted flag.
        assertTrue(Account.find(wallet.getId()) == null || Account.find(wallet.getId()).isDeleted());
        // The transfer into it is gone too, so the bank has its 3,000 back.
        assertEquals(50000, Account.find(bank.getId()).getCurrentBalance());
    }

    static <T extends Fragment> T page(AggregationRegisterActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type);
    }

    @Test
    public void linkingABankRegistersItAndReadsItsStatus() throws Exception {
        // A trial login against the stub server gives the session the register screen needs.
        AuthToken token = DrWalletApi.getService().trialLogin();
        UserSession.initializeTrialUser(token.auth_token, token.id, token.trial_token);
        AggregationRegisterActivity activity = Robolectric.buildActivity(AggregationRegisterActivity.class).setup().get();
        // The first visit opens on About; its next button leads to the bank list.
        assertEquals(0, activity.viewPager.getCurrentItem());
        activity.findViewById(R.id.next_button).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());

        AggregationListFragment list = page(activity, AggregationListFragment.class);
        await(() -> list.adapter.getGroupCount() > 0);
        // A null convertView makes the adapter build a fresh view for the first bank of the first
        // group; tapping it moves the pager to the form page.
        list.adapter.getChildView(0, 0, false, null, list.listView).performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());

        AggregationFormFragment form = page(activity, AggregationFormFragment.class);
        // The form's fields exist only after the chosen bank's form has loaded.
        await(() -> form.fields != null);
        form.fields.get(0).setText("taro");
        form.fields.get(1).setText("secret");
        form.getView().findViewById(R.id.register_button).performClick();
        // Registering finishes the screen; the new account then arrives with the stub server's
        // status 3000 and message.
        await(() -> activity.isFinishing());
        await(() -> {
            // Only the first account named さくら銀行 is checked; if none exists yet the condition is
            // false and await keeps polling.
            for (Account a : Account.findAllSorted()) {
                if ("さくら銀行".equals(a.getName())) return a.isAccountAggregation() && a.getStatusCode() == 3000 && "口座情報を取得しています".equals(a.getMessage());
            }
            return false;
        });
    }

    @Test
    public void aCardRowOfTheAccountsTabOpensTheDebtScreen() throws Exception {
        // The period starts today, so tomorrow's entries are in it.
        PrefStore.cutoffDay.put(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
        Category food = new Category("食費", true, true, "a", 0, 0);
        food.save();
        // Each card gets an 800 receipt dated tomorrow, which shows among the upcoming entries on
        // the debt screen.
        for (Account card : new Account[]{account("ひかりカード", -3000, true), account("そらカード", -2000, true)}) {
            new ReceiptBuilder().setAccount(card).setCategory(food).setAmount(800).setName(card.getName() + "の支払い")
                    .setTransactedAt(CalendarUtils.daysFromToday(1).getTime()).save();
        }
        account("財布", 10000, false);
        // Opens the app on tab 3, where the card rows are.
        MainActivity main = main(3);
        View tab = ((Fragment) main.pagerAdapter.getItem(3)).getView();
        await(() -> texts(tab).contains("ひかりカード"));
        tapRow(tab, "ひかりカード");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DebtActivity.class.getName(), next.getComponent().getClassName());

        Activity debt = Robolectric.buildActivity(DebtActivity.class, next).setup().get();
        TextView total = debt.findViewById(R.id.credit_balance);
        View upcoming = debt.findViewById(R.id.content_frame);
        // The debt total is 3,000 + 2,000 = 5,000 owed over both cards, shown with a plus sign.
        await(() -> "+¥5,000".equals(total.getText().toString())
                && texts(upcoming).contains("ひかりカードの支払い") && texts(upcoming).contains("そらカードの支払い"));
        debt.findViewById(R.id.item_credit_balance).performClick();
        // The credit balance item opens a list limited to credit accounts through the credit_only
        // extra.
        assertTrue(shadowOf(debt).getNextStartedActivity().getBooleanExtra("credit_only", false));
    }

    @Test
    public void balanceAdjustmentKeepsTheDifferenceAsAnEntry() throws Exception {
        // The new user's data provides the 現金 account used below.
        BackendTest.startAsANewUser();
        Activity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();
        // The first balance of an account is its initial amount; a later one leaves the difference.
        row(list, "現金").findViewById(R.id.balance_button).performClick();
        enterAmount(10000);
        row(list, "現金").findViewById(R.id.balance_button).performClick();
        enterAmount(8000);
        // Trace: the first entry of 10,000 becomes the initial balance; the second, 8,000, asks
        // for confirmation and records the 2,000 difference.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // The adjustment is the only transaction, so it is at index 0.
        Transaction entry = EntityRepository.forClass(Transaction.class).findAll().get(0);
        Account wallet = Account.getFirstSynced();
        assertEquals(2000, entry.getAmount());
        assertEquals(Category.findByName("未分類", true).getId(), entry.getCategoryId());
        assertEquals(wallet.getId(), entry.getAccountId());
        // The stored balance keeps the initial 10,000 while the current balance drops to 8,000.
        assertEquals(10000, wallet.getBalance());
        assertEquals(8000, wallet.getCurrentBalance());
        await(() -> texts(row(list, "現金")).contains("+¥8,000"));
    }

    /** The app's start, opened on the tab of the index (the login prompt stays behind the dialogs). */
    static MainActivity main(int tab) {
        // default_index picks the tab the pager opens on.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("default_index", tab)).setup().get();
    }

    /**
     * The tall screen lets the list lay out every row, suggestions included, since row() sees only
     * laid-out rows.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void goalsTabEditsAGoalAndOpensASuggestedOne() throws Exception {
        account("財布", 50000, false);
        for (String title : new String[]{"旅行", "車"}) {
            Goal goal = new Goal();
            goal.setTitle(title);
            goal.setAmount(10000);
            goal.createWithAccount();
        }
        MainActivity activity = main(5);
        GoalFragment tab = (GoalFragment) activity.pagerAdapter.getItem(5);
        RecyclerView list = tab.recyclerView;
        await(() -> texts(list).contains("旅行") && texts(list).contains("車"));

        // 編集 opens the goal's dialog, which saves a new amount.
        row(list, "車").findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = dialogView();
        dialog.findViewById(R.id.amount).performClick();
        enterAmount(30000);
        dialog.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        // Only 車 changed to 30,000; 旅行 keeps its 10,000.
        for (Goal goal : Goal.getAll(Goal.STATUS_NORMAL)) {
            assertEquals(goal.getTitle().equals("車") ? 30000 : 10000, (int) goal.getAmount());
        }

        // A suggested goal opens its editor, filled from the suggestion.
        GoalListAdapter.Row suggestion = null;
        // Keeps the last row that carries a suggested goal.
        for (GoalListAdapter.Row r : tab.adapter.items) {
            if (r.goal != null) suggestion = r;
        }
        row(list, suggestion.goal.name).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(suggestion.goal.name, ((EditText) dialogView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void goalCreatedThenMoneyReservedShowsProgressAndAvailableMoney() throws Exception {
        Account wallet = account("財布", 21000, false);
        new Category("食費", true, true, "a", 0, 0).save();
        // Today's spending is in the wallet's balance once, not again as upcoming.
        BalanceAdjuster.add(-1000, "弁当", new java.util.Date(), wallet);
        Activity activity = host(new GoalFragment());
        TextView available = activity.findViewById(R.id.available_text);
        await(() -> "¥20,000".equals(available.getText().toString()));

        activity.findViewById(R.id.add_goal_button).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.title)).setText("旅行");
        dialog.findViewById(R.id.amount).performClick();
        // The calculator opened from the amount field sets the goal's target to 10,000.
        enterAmount(10000);
        dialog.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        Goal goal = Goal.getAll(Goal.STATUS_NORMAL).get(0);
        assertEquals("旅行", goal.getTitle());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> texts(list).contains("旅行"));
        row(list, "旅行").findViewById(R.id.edit).performClick();
        // The row's edit button opens the calculator; 4,000 is reserved toward the goal.
        enterAmount(4000);
        await(() -> texts(row(list, "旅行")).contains("¥4,000"));
        // Saved 4,000 of 10,000: 6,000 to go; the reserve leaves less money free to use.
        assertTrue(texts(row(list, "旅行")).contains("¥6,000"));
        // 20,000 minus the 4,000 reserve leaves 16,000 free to use.
        await(() -> "¥16,000".equals(available.getText().toString()));
    }
}
