/*
 * Shows a table that compares each period with the one before it, with a row of column headers in
 * headerContainer and a horizontally scrolling RecyclerView whose ComparisonAdapter draws the
 * values. The chosen grouping picks one of three row loaders, and each is paired with a header
 * builder that reads the same source list, so loader position i matches header i. The chosen range
 * type goes to the adapter and also decides where the list first scrolls to. The settings menu
 * opens a dialog whose radio buttons write selectedRange and selectedGroup, and its OK button
 * rebuilds everything through refreshRows. onResume only asks the existing adapter to redraw, and
 * only when the repository reports changes since lastRefresh.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.receipt.CategoryBalance;
import app.receipt.ReceiptTransfer;

import app.account.ui.ComparisonAdapter;

import decoration.TableDividerDecoration;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.ui.activity.ReceiptListActivity;
import com.melrero.dr.wallet.ui.view.ObservableScrollView;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ReceiptNavigator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.db.EntityRepository;

public class TableFragment extends BaseFragment {
    /**
     * Both selections get their defaults in onCreateView and are changed by the settings dialog;
     * refreshRows reads them each time it runs.
     */
    public RANGE_TYPE selectedRange;
    public GROUP_BY selectedGroup;
    public ComparisonAdapter adapter;
    public RecyclerView recyclerView;
    public ObservableScrollView scrollView;
    public LinearLayout headerContainer;
    /**
     * Time of the last redraw done by onResume; it stays null until the first resume after an
     * adapter exists, so that resume always redraws.
     */
    public Date lastRefresh;

    /**
     * Each constant holds the view id of its radio button in the settings dialog, and the dialog
     * maps a checked id back to a constant by comparing it with these ids, so the ids must be
     * distinct.
     */
    public enum GROUP_BY {
        CATEGORY(R.id.category),
        ACCOUNT(R.id.rBtnAccount),
        ACCOUNT_BALANCE(R.id.rBtnAccountBalance);
        public final int id;

        GROUP_BY(int id) {
            this.id = id;
        }
    }

    /**
     * id is the radio button in the dialog and rangeType is the code passed to ComparisonAdapter
     * and DateRange.currentIndex; the order of the constants doesn't matter because every lookup
     * goes by id.
     */
    public enum RANGE_TYPE {
        MONTHLY(R.id.rBtnMonth, 2),
        WEEKLY(R.id.rBtnWeek, 1),
        THREE_MONTH(R.id.rBtnThreeMonth, 3),
        SIX_MONTHLY(R.id.rBtnHalfYear, 12),
        YEARLY(R.id.rBtnYear, 4);

        public final int id;
        public final int rangeType;

        RANGE_TYPE(int id, int rangeType) {
            this.id = id;
            this.rangeType = rangeType;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's options menu callbacks, onOptionsItemSelected included, are
        // not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_overviw, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragm_year_overview, container, false);
        headerContainer = (LinearLayout) view.findViewById(R.id.headerContainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // With the horizontal orientation the adapter's items are placed side by side and the list
        // scrolls sideways under the fixed header row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        // The defaults are set before refreshRows reads them, and again on every view creation, so
        // a recreated view goes back to the monthly range grouped by category.
        selectedRange = RANGE_TYPE.MONTHLY;
        selectedGroup = GROUP_BY.CATEGORY;

        refreshRows();
        return view;
    }

    /**
     * The headers and the row loader must be built from the same list in the same order, because
     * the loader's position i has to describe header column i. The adapter puts the current range first in each pair. A new adapter is created on every
     * call, so a group or range change replaces the old adapter instead of updating it.
     */
    public final void refreshRows() {
        ComparisonAdapter.ComparisonDataSource rowLoader;
        // Each branch builds its loader and its headers from separate fetches of the same list, so
        // the two line up only if that data doesn't change between the fetches.
        if (selectedGroup == GROUP_BY.CATEGORY) {
            rowLoader = new CategoryRowLoader();
            addCategoryHeaders();

        } else if (selectedGroup == GROUP_BY.ACCOUNT) {
            rowLoader = new AccountRowLoader();
            addAccountHeaders();

        } else {
            rowLoader = new AccountBalanceRowLoader();
            addBalanceHeaders();
        }
        // The loader's list was fetched in its field initializer when it was built just above; the
        // same rangeType code is used again below to pick the starting position.
        adapter = new ComparisonAdapter(getActivity(), rowLoader, selectedRange.rangeType);
        // The decoration is added only on the first call, so repeated refreshes keep a single
        // divider set on the same RecyclerView.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new TableDividerDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, AnimationUtil.dpToPx(28f).intValue()));
        }

        adapter.bindScrollView(scrollView);

        recyclerView.setAdapter(adapter);
        // Scrolls to the index DateRange.currentIndex returns for this range type, instead of
        // leaving the list at item 0.
        recyclerView.scrollToPosition(DateRange.currentIndex(selectedRange.rangeType));
    }

    /**
     * フィルタ型の選択を行う
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the settings item is handled here, and every path returns the result of
        // super.onOptionsItemSelected.
        if (itemId == R.id.action_settings) {
            Dialogs.createInflatedBuilder(getActivity(), R.layout.dialog_set_range, new Dialogs.ViewInitializer() {
                @Override
                public void initView(View dialogView) {
                    RadioGroup dialogRangeGroup = (RadioGroup) dialogView.findViewById(R.id.group_dialog_range);
                    RadioGroup dialogGroupBy = (RadioGroup) dialogView.findViewById(R.id.group_dialog_group_by);
                    // 既選択状況を反映
                    checkRadio(dialogRangeGroup, selectedRange.id);
                    checkRadio(dialogGroupBy, selectedGroup.id);
                    dialogRangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // The field is written as soon as a button is checked, before OK or
                            // cancel is pressed; OK only starts the rebuild. If checkedId matches
                            // no constant, the field keeps its value.
                            for (RANGE_TYPE type : RANGE_TYPE.values()) {
                                if (checkedId == type.id) {
                                    selectedRange = type;
                                }
                            }
                        }
                    });
                    dialogGroupBy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            for (GROUP_BY g : GROUP_BY.values()) {
                                if (checkedId == g.id) {
                                    selectedGroup = g;
                                }
                            }
                        }
                    });
                }
            }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rebuilds the headers and the adapter from the fields the radio listeners
                    // have already set.
                    refreshRows();
                }
            }).setNegativeButton("キャンセル", null).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before onCreateView has built an adapter there is nothing to redraw.
        if (adapter == null) return;
        // notifyDataSetChanged reuses the current adapter and loader and leaves the header views
        // as they are; only refreshRows rebuilds the headers.
        if (lastRefresh == null || EntityRepository.isUpdatedAfter(lastRefresh)) {
            adapter.notifyDataSetChanged();
            lastRefresh = new Date();
        }
    }

    /**
     * 口座の一覧
     */
    public final void addAccountHeaders() {
        // There is one header per overview, in the order createAccountOverviews gives, which is
        // the order AccountRowLoader uses; removeAllViews first clears the headers left by the
        // previous grouping.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        headerContainer.removeAllViews();
        for (AccountOverview overview : createAccountOverviews()) {
            View view = inflater.inflate(R.layout.row_table_header, headerContainer, false);
            TextView tv = (TextView) view.findViewById(R.id.category_table_header);
            tv.setBackgroundColor(getResources().getColor(overview.getBackgroundColorRes()));
            tv.setText(overview.getAccountName());
            headerContainer.addView(view);
        }
    }

    public final void addBalanceHeaders() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        headerContainer.removeAllViews();
        // An entry with a null id, such as the total that getAccountsWithTotal puts first, gets
        // the total background colour, and every other account gets the plain balance colour.
        for (Account account : getAccountsWithTotal()) {
            View view = inflater.inflate(R.layout.row_table_header, headerContainer, false);
            TextView tv = (TextView) view.findViewById(R.id.category_table_header);
            tv.setBackgroundColor(getResources().getColor(account.getId() == null ? R.color.account_total_balance_background : R.color.account_balance_background));
            tv.setText(account.getName());
            headerContainer.addView(view);
        }
    }

    /**
     * Puts a synthetic Account with a null id at index 0 as the total column, so position 0 is the
     * total both in the balance headers and in AccountBalanceRowLoader. For two stored accounts
     * the result has three entries, and the list returned by findAllSorted must accept add.
     */
    public static List<Account> getAccountsWithTotal() {
        List<Account> list = Account.findAllSorted();
        list.add(0, new Account("総資産", null));
        return list;
    }


    public final void addCategoryHeaders() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        headerContainer.removeAllViews();
        // Same source and order as CategoryRowLoader.categories, one header per category.
        for (Category category : Category.findAllSortedForTable()) {
            View view = inflater.inflate(R.layout.row_table_header, headerContainer, false);
            TextView tv = (TextView) view.findViewById(R.id.category_table_header);
            // Category.OVERALL is found by identity. After it, negative ids get the external
            // expense or income colours, and the rest get the regular category colours.
            if (category == Category.OVERALL) {
                // 全体
                tv.setBackgroundColor(getResources().getColor(R.color.category_overall));
            } else if (category.getId() < 0) {
                tv.setBackgroundColor(getResources().getColor(category.isExpense() ?
                                R.color.external_expense_category : R.color.external_income_category
                        )
                );
            } else {
                // 通常カテゴリ
                tv.setBackgroundColor(getResources().getColor(category.isExpense() ?
                                R.color.category_expense : R.color.category_income
                        )
                );
            }
            tv.setText(category.getName());
            headerContainer.addView(view);
        }
    }

    /**
     * Searches only the group's direct children, checks the first one whose view id equals the
     * given id and stops. If nothing matches, nothing is checked, and a matching child must be a
     * RadioButton for the cast to succeed.
     */
    public final void checkRadio(RadioGroup group, int dialogRangeId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == dialogRangeId) {
                RadioButton item = (RadioButton) group.getChildAt(i);
                item.setChecked(true);
                return;
            }
        }
    }

    /**
     * Category rows; categories is fetched once when the loader is built and fixes both the row
     * count and the row order.
     */
    public class CategoryRowLoader implements ComparisonAdapter.ComparisonDataSource {
        public List<Category> categories = Category.findAllSortedForTable();

        @Override
        public View.OnClickListener createClickListener(int pos, final DateRange range) {
            final Category category = categories.get(pos);
            // The overall column returns null instead of a listener, so it gets no search on
            // click.
            if (category == Category.OVERALL) return null;

            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReceiptNavigator.startSearchForCategory(getActivity(), range, category);
                }
            };
        }

        @Override
        public List<Pair<Integer, Integer>> comparePeriods(DateRange current, DateRange prev) {
            // Each period is summed into a map from category id to total. A category with no entry
            // in a map gives null for that side of its pair, because HashMap.get returns null for
            // a missing key.
            HashMap<Integer, Integer> prevMap = CategoryBalance.sumByCategory(prev);
            HashMap<Integer, Integer> currentMap = CategoryBalance.sumByCategory(current);
            List<Pair<Integer, Integer>> pairs = new ArrayList<>();
            for (Category category : categories) {
                pairs.add(new Pair<>(
                        currentMap.get(category.getId()),
                        prevMap.get(category.getId())
                ));
            }
            return pairs;
        }

        @Override
        public boolean isReversed(int pos) {
            // Expense categories are flagged as reversed; all others are not.
            return categories.get(pos).isExpense();
        }

        @Override
        public int getCount() {
            return categories.size();
        }
    }

    public class AccountRowLoader implements ComparisonAdapter.ComparisonDataSource {
        /**
         * Built once when the loader is created; it must keep the order addAccountHeaders uses.
         */
        public List<AccountOverview> overviews = createAccountOverviews();

        @Override
        public View.OnClickListener createClickListener(final int pos, final DateRange range) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ReceiptListActivity.class);
                    // getAccountId is null for the three synthetic total entries, so for those
                    // columns a null account id goes into the filter.
                    intent.putExtra("receipt_list_setting", new ReceiptTransfer.ReceiptTransferFilter(range, overviews.get(pos).getAccountId()));
                    startActivity(intent);
                }
            };
        }


        @Override
        public List<Pair<Integer, Integer>> comparePeriods(DateRange current, DateRange prev) {
            List<Pair<Integer, Integer>> pairs = new ArrayList<>();
            for (AccountOverview overview : overviews) {
                pairs.add(overview.getBalancePair(current, prev));
            }
            return pairs;
        }

        @Override
        public boolean isReversed(int pos) {
            return overviews.get(pos).isExpense();
        }

        @Override
        public int getCount() {
            return overviews.size();
        }
    }

    public class AccountBalanceRowLoader implements ComparisonAdapter.ComparisonDataSource {
        /**
         * Starts with the null-id total entry from getAccountsWithTotal, matching the first
         * balance header.
         */
        public List<Account> accounts = getAccountsWithTotal();

        @Override
        public View.OnClickListener createClickListener(final int pos, final DateRange range) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ReceiptListActivity.class);
                    intent.putExtra("receipt_list_setting", new ReceiptTransfer.ReceiptTransferFilter(range, accounts.get(pos).getId()));
                    startActivity(intent);
                }
            };
        }

        @Override
        public List<Pair<Integer, Integer>> comparePeriods(DateRange current, DateRange prev) {
            List<Pair<Integer, Integer>> pairs = new ArrayList<>();
            for (Account account : accounts) {
                // The values are balances at the end of each range, not sums of the activity
                // within it.
                pairs.add(new Pair<>(
                        account.getBalanceAt(current.end),
                        account.getBalanceAt(prev.end)
                ));
            }
            return pairs;
        }

        @Override
        public boolean isReversed(int pos) {
            // No balance column is reversed, whatever the account.
            return false;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }
    }

    /**
     * Builds three blocks in order: net, expense and income, each led by a synthetic null-id
     * Account and followed by every stored account. With stored accounts A and B the list is net
     * total, A, B, expense total, A, B, income total, A, B, which is 3N+3 entries for N accounts.
     * findAllSorted runs once per block, so the blocks line up only if it returns the same order
     * each time.
     */
    public static List<AccountOverview> createAccountOverviews() {
        List<AccountOverview> overviews = new ArrayList<>();
        overviews.add(new AccountBalanceOverview(new Account("収支", null)));
        for (Account account : Account.findAllSorted()) {
            overviews.add(new AccountBalanceOverview(account));
        }
        overviews.add(new AccountExpenseOverview(new Account("支出", null)));

        for (Account account : Account.findAllSorted()) {
            overviews.add(new AccountExpenseOverview(account));
        }
        overviews.add(new AccountIncomeOverview(new Account("収入", null)));

        for (Account account : Account.findAllSorted()) {
            overviews.add(new AccountIncomeOverview(account));
        }
        return overviews;
    }

    /**
     * Wraps one Account as a column of the account grouping; each subclass decides which figure
     * from the account's in/out for a range is shown and which header colour is used.
     */
    public static abstract class AccountOverview {
        public Account account;

        public AccountOverview(Account account) {
            this.account = account;
        }

        abstract public int getBackgroundColorRes();
        abstract public Pair<Integer, Integer> getBalancePair(DateRange current, DateRange prev);

        public Integer getAccountId() {
            return account.getId();
        }

        public String getAccountName() {
            return account.getName();
        }

        /**
         * Only the expense subclass returns TRUE, and the table reads this through isReversed.
         */
        public Boolean isExpense() {
            return Boolean.FALSE;
        }
    }

    public static class AccountBalanceOverview extends AccountOverview {
        public AccountBalanceOverview(Account account) {
            super(account);
        }

        @Override
        public int getBackgroundColorRes() {
            // A null id marks a synthetic total entry from createAccountOverviews, which gets the
            // total colour.
            return account.getId() == null ? R.color.account_total_balance_background : R.color.account_balance_background;
        }

        @Override
        public Pair<Integer, Integer> getBalancePair(DateRange current, DateRange prev) {
            return new Pair<>(account.getInOut(current).net(), account.getInOut(prev).net());
        }

    }

    public static class AccountExpenseOverview extends AccountOverview {
        public AccountExpenseOverview(Account account) {
            super(account);
        }

        @Override
        public int getBackgroundColorRes() {
            // The null-id expense total gets the external expense colour, and stored accounts get
            // the regular expense category colour.
            return account.getId() == null ? R.color.external_expense_category : R.color.category_expense;
        }

        @Override
        public Pair<Integer, Integer> getBalancePair(DateRange current, DateRange prev) {
            // Both sides come from the expense field of getInOut, for the current range and then
            // the previous one.
            return new Pair<>(account.getInOut(current).expense, account.getInOut(prev).expense);
        }

        @Override
        public Boolean isExpense() {
            return Boolean.TRUE;
        }
    }

    public static class AccountIncomeOverview extends AccountOverview {
        public AccountIncomeOverview(Account account) {
            super(account);
        }

        @Override
        public int getBackgroundColorRes() {
            // The null-id income total gets the external income colour, and stored accounts get
            // the regular income category colour.
            return account.getId() == null ? R.color.external_income_category : R.color.category_income;
        }

        @Override
        public Pair<Integer, Integer> getBalancePair(DateRange current, DateRange prev) {
            return new Pair<>(account.getInOut(current).income, account.getInOut(prev).income);
        }
    }
}
