// Fails: the adjustment finds no 未分類/top category on a fresh database (ReceiptBuilder.save NPE), and the goal's reserve leaves the available money unchanged; not yet mended.
package com.melrero.dr.wallet.ui;

import static com.melrero.dr.wallet.ui.AccountsTest.*;

/** The accounts tests still failing (the others run in src/test/java/.../AccountsTest). */
public class AccountsPendingTest {
    @Test
    public void balanceAdjustmentKeepsTheDifferenceAsAnEntry() throws Exception {
        Account wallet = account("財布", 10000, false);
        new Category("未分類", true, true, null, 0, 0).save();
        Activity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        AccountDialogs.adjustBalance(activity, wallet, 8000);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Account adjusted = Account.find(wallet.getId());
        assertEquals(10000, adjusted.getBalance());
        assertEquals(8000, adjusted.getCurrentBalance());
    }


    @Test
    public void goalCreatedThenMoneyReservedShowsProgressAndAvailableMoney() throws Exception {
        account("財布", 20000, false);
        Activity activity = host(new GoalFragment());
        TextView available = activity.findViewById(R.id.available_text);
        await(() -> "¥20,000".equals(available.getText().toString()));

        activity.findViewById(R.id.add_goal_button).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.title)).setText("旅行");
        dialog.findViewById(R.id.amount).performClick();
        enterAmount(10000);
        dialog.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        Goal goal = Goal.getAll(Goal.STATUS_NORMAL).get(0);
        assertEquals("旅行", goal.getTitle());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> texts(list).contains("旅行"));
        row(list, "旅行").findViewById(R.id.edit).performClick();
        enterAmount(4000);
        await(() -> texts(row(list, "旅行")).contains("¥4,000"));
        // Saved 4,000 of 10,000: 6,000 to go; the reserve leaves less money free to use.
        assertTrue(texts(row(list, "旅行")).contains("¥6,000"));
        await(() -> !"¥20,000".equals(available.getText().toString()));
    }
}
