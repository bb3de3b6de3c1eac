/*
 * Drives a transaction search screen: text typed into the search box is split into terms and
 * turned into a joined transaction query. Each run then feeds three consumers: a background total
 * of sum, min and max, the bar chart's per-period amount loader, and a debounced receipt list
 * load. A term shaped like two slash-separated dates joined by a hyphen sets the shared dateRange
 * field instead of adding a text filter, and that field then limits the totals, the list and the
 * chart position. The chart, the filter menu and the scroll position write back into the query
 * text or the calendar field, and editing the text re-runs the search through the text watcher.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.ReceiptAdapter;
import app.account.ui.WordSpinnerAdapter;
import app.db.QueryBuilder;
import app.db.EntityRepository;
import app.dialog.DateRangeDialog;
import app.dialog.PeriodicSettingsDialog;
import app.dialog.PeriodicSettingsDialog.PeriodicSettings;
import androidx.recyclerview.widget.DividerItemDecoration;
import listener.Converter;
import listener.DateSetListener;
import callback.ResultCallback;
import listener.SimpleTextWatcher;
import androidx.appcompat.widget.PopupMenu;
import app.receipt.TransactionItem;
import stickyheader.StickyHeaderDecoration;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.ui.view.BarChart;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.SpaceTokenizer;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.TaskExecutor;
import com.melrero.dr.wallet.util.ToastHelper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class SearchFragment extends BaseFragment {
    /**
     * Category names for exact-match detection, shared by every instance and filled on first use
     * by loadCategoryNames.
     */
    public static HashSet<String> categoryNames;
    /**
     * Values the total, min and max views last animated to, used as the start of the next
     * animation.
     */
    public int[] totals = new int[3];
    public TextView sumView;
    public TextView minView;
    public TextView maxView;
    public DateRange dateRange;
    public ReceiptAdapter receiptAdapter;
    public RecyclerView receiptList;
    public BarChart barChart;
    public Calendar calendar = Calendar.getInstance();
    public ProgressBar progressBar;
    /**
     * The delayed list load waiting out the debounce, and the list query already started;
     * loadReceipts cancels both before scheduling a new one.
     */
    public Runnable pendingSearch;
    public AsyncTask runningTask;
    public View clearButton;
    public MultiAutoCompleteTextView searchInput;
    public RecyclerView.ItemDecoration stickyHeader;
    /**
     * Last item index whose date was pushed to the chart while scrolling; -1 so the first
     * qualifying scroll always updates it.
     */
    public int headerPosition = -1;
    public LinearLayoutManager layoutManager;
    public Handler handler = new Handler();
    public PeriodicSettings filter = PeriodicSettings.loadSaved();
    /**
     * Text of the most recent search, re-run on resume and when the filter settings change.
     */
    public String query = "";
    public Date lastResumed;

    /**
     * Re-colours the chart and the total views for the current income or expense filter, then
     * re-runs the last query so the new filter's direction, sort and interval take effect. In
     * expense mode the min view is emphasised; in revenue mode the max view is.
     */
    public final void updateFilterViews() {
        barChart.setRangeType(filter.interval);
        barChart.setColor(getResources().getColor(filter.expense ? R.color.expense_primary : R.color.revenue_primary));
        barChart.showDate(calendar, false);

        sumView.setTextColor(getResources().getColor(filter.expense ? R.color.expense_primary : R.color.revenue_primary));
        minView.setTextColor(getResources().getColor(filter.expense ? R.color.text_emphasis : R.color.text_default));
        maxView.setTextColor(getResources().getColor(filter.expense ? R.color.text_default : R.color.text_emphasis));

        runSearch(query);
    }

    public final void loadCategoryNames() {
        // Filled only while null, so the set is built once per process and not refreshed by this
        // method afterwards.
        if (categoryNames == null) {
            categoryNames = new HashSet<>();
            for (Category category : Category.findAllSortedForTable()) {
                categoryNames.add(category.getName());
            }
        }
    }

    /**
     * Debounces list loading: each call drops any pending load and any running load task, clears
     * the list and shows the progress bar. The actual query runs 500 ms later, so rapid typing
     * only queries for the last text.
     */
    public final void loadReceipts(final QueryBuilder builder) {
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
        if (runningTask != null) {
            runningTask.cancel(true);
            runningTask = null;
        }

        receiptAdapter.clearItems();
        progressBar.setVisibility(View.VISIBLE);
        // debounce input before querying
        handler.postDelayed(pendingSearch = new Runnable() {
            @Override
            public void run() {
                AsyncTask<Object, Object, List<TransactionItem>> loadTask = new AsyncTask<Object, Object, List<TransactionItem>>() {
                    @Override
                    public List<TransactionItem> doInBackground(Object... params) {
                        // Works on a copy so the caller's builder, which the chart loader also
                        // keeps, is not changed by the range and sort clauses.
                        QueryBuilder query = builder.copy()
                                .whereDateRange(dateRange, "receipts.transacted_at")
                                .whereBool("is_excluded_from_summary", Boolean.FALSE);
                        // Every sort order ends with transaction time, guid and id, so rows with
                        // equal amounts or times keep a stable order between runs.
                        switch (filter.sortBy) {
                            case DATE:
                                query = query.orderBy("receipts.transacted_at, transactions.guid,  transactions.id");
                                break;
                            case AMOUNT:
                                query = query.orderBy("amount, " + "receipts.transacted_at, transactions.guid,  transactions.id");
                                break;
                            case AMOUNT_DESC:
                                query = query.orderBy("amount desc," + "receipts.transacted_at, transactions.guid,  transactions.id");
                                break;
                        }
                        return TransactionItem.loadTransactions(query);
                    }

                    @Override
                    public void onPostExecute(List<TransactionItem> transactionItems) {
                        // Removed first so the sticky header decoration is never attached twice,
                        // then added back only for date sorting, where the list is grouped by
                        // date.
                        receiptList.removeItemDecoration(stickyHeader);
                        if (filter.sortBy == PeriodicSettings.SortOrder.DATE) {
                            receiptList.addItemDecoration(stickyHeader);
                            receiptAdapter.setShowDetails(false);
                        } else {
                            receiptAdapter.setShowDetails(true);
                        }

                        receiptAdapter.setItems(transactionItems);
                        receiptAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.INVISIBLE);

                        // Posted so the scroll happens after the RecyclerView has laid out the new
                        // items; calendar is read at that moment, so a value set by executeQuery
                        // after scheduling this load is still used.
                        receiptList.post(new Runnable() {
                            @Override
                            public void run() {
                                if (filter.sortBy == PeriodicSettings.SortOrder.DATE) {
                                    receiptAdapter.scrollToDate(calendar, layoutManager);
                                } else {
                                    layoutManager.scrollToPosition(0);
                                }
                            }
                        });
                    }
                };
                runningTask = loadTask;
                TaskExecutor.executeSafely(loadTask);
            }
        }, 500L);
    }

    /**
     * Turns one search term into a condition, with three outcomes checked in order: a date range
     * term sets dateRange and adds no clause, a term equal to a category name matches that
     * category exactly, and anything else is a substring match. The substring match is tried on
     * transaction, category, account and shop names, each with the quote-escaped term, its
     * katakana form and the half-width form of that, giving twelve OR-ed LIKE clauses.
     */
    public QueryBuilder buildTermQuery(String term) {
        loadCategoryNames();
        // escape query
        final String escapedQuery = StringUtil.escapeQuotes(term);
        final String kanaQuery = StringUtil.toKatakana(escapedQuery);
        final String halfWidthQuery = StringUtil.toHalfWidth(kanaQuery);

        final QueryBuilder builder = new QueryBuilder(Transaction.class);
        // Matches only the full term, four-digit year, two-digit month and day on each side of a
        // single hyphen, so a date inside a longer word falls through to the name search.
        if (escapedQuery.matches("^\\d{4}/\\d{2}/\\d{2}\\-\\d{4}/\\d{2}/\\d{2}$")) {
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            String[] rawDates = escapedQuery.split("\\-");
            try {
                dateRange = new DateRange(format.parse(rawDates[0]), format.parse(rawDates[1])).normalize();
            } catch (ParseException e) {
                // A date that fits the pattern but fails to parse only prints the stack trace;
                // dateRange keeps whatever value it had before this term.
                e.printStackTrace();
            }
        } else if (categoryNames.contains(escapedQuery)) {
            // exact match to a category
            builder.whereStringEquals("categories.name", escapedQuery);
        } else {
            builder
                    .whereRaw("transactions.name LIKE '%" + escapedQuery + "%'")
                    .orWhere("transactions.name LIKE '%" + kanaQuery + "%'")
                    .orWhere("transactions.name LIKE '%" + halfWidthQuery + "%'")
                    .orWhere("categories.name LIKE '%" + escapedQuery + "%'")
                    .orWhere("categories.name LIKE '%" + kanaQuery + "%'")
                    .orWhere("categories.name LIKE '%" + halfWidthQuery + "%'")
                    .orWhere("accounts.name LIKE '%" + escapedQuery + "%'")
                    .orWhere("accounts.name LIKE '%" + kanaQuery + "%'")
                    .orWhere("accounts.name LIKE '%" + halfWidthQuery + "%'")
                    .orWhere("shops.name LIKE '%" + escapedQuery + "%'")
                    .orWhere("shops.name LIKE '%" + kanaQuery + "%'")
                    .orWhere("shops.name LIKE '%" + halfWidthQuery + "%'");
        }
        return builder;
    }

    /**
     * Resets dateRange before reading the terms, so a range only survives if a term in this query
     * sets it again. The base query joins accounts, categories, receipts and optional shops, and
     * limits rows to the current income or expense direction. Each non-empty term is AND-ed, so
     * every term must match somewhere.
     */
    public QueryBuilder buildQuery(String[] splittedQuery) {
        dateRange = null;
        final QueryBuilder builder = new QueryBuilder(Transaction.class)
                .joinAccounts()
                .joinCategories()
                .leftJoinShops()
                .joinReceipts()
                .whereBoolean("is_expense", filter.expense);

        for (String term : splittedQuery) {
            // Empty input splits into a single empty string; skipping it leaves only the direction
            // filter, so an empty search lists everything of that kind.
            if (term.length() > 0) {
                builder.andWhere(buildTermQuery(term));
            }
        }
        return builder;
    }

    public final void runSearch(final String text) {
        // Trimming first avoids an empty leading token; the split pattern treats runs of ordinary
        // whitespace and the full-width space as one separator.
        final QueryBuilder builder = buildQuery(text.toString().trim().split("[　\\s]+"));
        this.query = text;
        executeQuery(builder);
    }

    /**
     * Must follow buildQuery, because the totals query and the calendar update read the dateRange
     * that buildQuery just set.
     */
    public final void executeQuery(final QueryBuilder builder) {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, int[]>() {
            @Override
            public int[] doInBackground(Object... params) {
                // Runs the aggregate at low priority so it yields to the UI thread and the list
                // load.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                // Multiplying amount by the two NOT flags turns deleted or excluded rows into 0,
                // so they add nothing to the sum; for example live 500 and deleted 300 sum to 500.
                // The single result row holds sum, min, max and count, in that order.
                Object[] rows = (Object[]) builder.copy()
                        .select("sum(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary)) as sum")
                        .select("min(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary)) as min")
                        .select("max(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary)) as max")
                        .select("COUNT(*)")
                        .whereDateRange(dateRange, "receipts.transacted_at")
                        .queryAll("search")
                        .get(0);
                return new int[]{(int) rows[0], (int) rows[1], (int) rows[2], (int) rows[3]};
            }

            @Override
            public void onPostExecute(int[] sums) {
                AnimationUtil.animateNumberText(sumView, totals[0], sums[0], 1);
                AnimationUtil.animateNumberText(minView, totals[1], sums[1], 1);
                AnimationUtil.animateNumberText(maxView, totals[2], sums[2], 1);
                totals = sums;
            }
        });

        // The chart asks for one period at a time; each call sums the same search restricted to
        // that period rather than to dateRange.
        barChart.setAmountLoader(new Converter<DateRange, Integer>() {
            @Override
            public Integer convert(final DateRange s) {
                return builder.copy().select("sum(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary)) as sum").whereDateRange(s, "receipts.transacted_at").count("barChart");
            }
        });
        loadReceipts(builder);

        // With a date range in the query, the chart and the later list scroll move to its end
        // date.
        if (dateRange != null) {
            calendar = dateRange.end;
            barChart.showDate(calendar, false);
        }
    }

    /**
     * Clears the range and strips every date range token together with its surrounding whitespace
     * from the box; setting the text fires the watcher, which searches again without the range.
     */
    public final void removeDateRangeText() {
        dateRange = null;
        String query = searchInput.getText().toString();
        query = query.replaceAll("\\s*\\d{4}/\\d{2}/\\d{2}\\-\\d{4}/\\d{2}/\\d{2}\\s*", "");
        searchInput.setText(query);

        ToastHelper.showToast("期間設定を削除しました");
    }

    public final void setupDateListener() {
        barChart.setOnDateSetListener(new DateSetListener<DateRange>() {
            @Override
            public void set(DateRange date) {
                // The chosen period's start becomes the scroll and chart anchor. With date
                // sorting, a date inside the current range, or any date when there is no range,
                // just scrolls the list. A date outside the range drops the range text so the
                // whole history shows again. With amount sorting, the picked period is written
                // into the query as a range.
                calendar = date.start;
                if (filter.sortBy == PeriodicSettings.SortOrder.DATE) {
                    boolean containWithinPeriod =
                            dateRange == null
                                    || dateRange.contains(calendar);
                    if (!containWithinPeriod) {
                        removeDateRangeText();
                        return;
                    }
                    receiptAdapter.scrollToDate(calendar, layoutManager);
                } else {
                    insertDateText(date);
                }
            }
        });
        barChart.setRangeType(filter.interval);
        barChart.showDate(calendar, false);
    }

    public void setupSearchInput() {
        // Every text change searches again; loadReceipts debounces the list load, while totals are
        // still queried for each change.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                runSearch(s.toString());
            }
        });
        searchInput.setAdapter(new WordSpinnerAdapter(getActivity()));
        searchInput.setTokenizer(new SpaceTokenizer());
        // Suggestions appear after one character, and SpaceTokenizer lets each space-separated
        // word be completed separately.
        searchInput.setThreshold(1);
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down only hides the keyboard and is consumed; the search already
                // ran from the text watcher.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clearing the text triggers an unfiltered search through the watcher, then
                // refocuses the box and reopens the keyboard.
                searchInput.setText("");
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, 0);
            }
        });
    }

    /**
     * Replaces any date range token already in the text with the new one, or appends it after a
     * space. Setting the text re-runs the search, which rebuilds dateRange from the text.
     * Appending to empty text leaves a leading space that runSearch trims.
     */
    public final void insertDateText(DateRange date) {
        dateRange = null;
        String query = searchInput.getText().toString();
        if (query.matches(".*\\s*\\d{4}/\\d{2}/\\d{2}\\-\\d{4}/\\d{2}/\\d{2}\\s*.*")) {
            query = query.replaceAll("\\d{4}/\\d{2}/\\d{2}\\-\\d{4}/\\d{2}/\\d{2}", date.toIsoString());
        } else {
            query = query + " " + date.toIsoString();
        }
        searchInput.setText(query);
    }

    public final void setupScrollListener() {
        receiptList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Syncing the chart to the scroll position only makes sense when the list is in
                // date order.
                if (filter.sortBy != PeriodicSettings.SortOrder.DATE) {
                    return;
                }
                int last = layoutManager.findLastVisibleItemPosition();
                // Updates only when the last visible item changes, and never for index 0, so
                // scrolling within one item does not redraw the chart.
                if (headerPosition != last && last > 0) {
                    headerPosition = last;
                    barChart.showDate(CalendarUtils.toCalendar(((TransactionItem) receiptAdapter.getItem(headerPosition)).date), true);
                }
            }
        });

    }

    public final void setupFilterMenu(final View anchor) {
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(getActivity(), anchor);
                menu.getMenuInflater().inflate(R.menu.search, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Every item returns true, so the menu consumes all clicks, including ids
                        // it does not handle.
                        switch (item.getItemId()) {
                            case R.id.sort_menu:
                                PeriodicSettingsDialog.showSettingsDialog(getActivity(), filter, new DateSetListener<PeriodicSettings>() {
                                    @Override
                                    public void set(PeriodicSettings filterSettings) {
                                        // The dialog's settings replace the filter wholesale, then
                                        // the views and the search are refreshed for them.
                                        filter = filterSettings;
                                        updateFilterViews();
                                    }
                                });
                                return true;
                            case R.id.remove_date_range:
                                removeDateRangeText();
                                return true;
                            case R.id.search_by_date_range:
                                // The dialog opens at the current range; a cancelled dialog
                                // changes nothing.
                                DateRangeDialog.show(getActivity(), dateRange, new ResultCallback<DateRange>() {
                                    @Override
                                    public void onSuccess(DateRange dateRange) {
                                        insertDateText(dateRange);
                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                });
                                return true;
                            default:
                                return true;
                        }
                    }
                });
                menu.show();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_load, container, false);
        sumView = (TextView) root.findViewById(R.id.sum);
        minView = (TextView) root.findViewById(R.id.min);
        maxView = (TextView) root.findViewById(R.id.max);
        barChart = (BarChart) root.findViewById(R.id.bar_chart);
        clearButton = root.findViewById(R.id.clear_input);
        receiptList = (RecyclerView) root.findViewById(R.id.search_result_list);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        searchInput = (MultiAutoCompleteTextView) root.findViewById(R.id.search_terms_input);

        // The optional arguments give the initial text and the income or expense mode, defaulting
        // to expense. The text is set before the watcher is attached in setupSearchInput, so it
        // does not start a search of its own.
        String query = "";
        if (getArguments() != null) {
            query = getArguments().getString("query", "");
            filter.expense = getArguments().getBoolean("is_expense", true);
            barChart.setColor(getResources().getColor(filter.expense ? R.color.expense_primary : R.color.revenue_primary));
            searchInput.setText(query);
        }
        // With no initial text the keyboard is forced open after 100 ms, giving the view time to
        // be attached before focus is requested.
        if (query.length() == 0) {
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                }
            }, 100);
        }

        receiptList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        receiptList.setLayoutManager(layoutManager);
        receiptAdapter = new ReceiptAdapter(getActivity());
        receiptList.setAdapter(receiptAdapter);

        receiptList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Kept in a field so loadReceipts can detach and reattach this same decoration when the
        // sort order changes.
        receiptList.addItemDecoration(stickyHeader = new StickyHeaderDecoration(receiptAdapter));
        setupSearchInput();
        setupDateListener();
        setupScrollListener();
        setupFilterMenu(root.findViewById(R.id.sort_menu));

        // The first search runs here explicitly, since the earlier setText ran before any watcher
        // existed.
        runSearch(query);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the last search on the first resume, or when the repository reports changes
        // since the previous refresh. The debounce in loadReceipts cancels the list load scheduled
        // by onCreateView, so only one list load runs. lastResumed moves forward only when a
        // refresh happens.
        if (lastResumed == null || EntityRepository.isUpdatedAfter(lastResumed)) {
            runSearch(query);
            lastResumed = new Date();
        }
    }
}
