/*
 * Shows a scrolling month calendar above a list of every receipt transfer, and keeps the two in
 * step through the shared selectedCalendar. Tapping a day (DayClickEvent) scrolls both lists to
 * it, while scrolling the day list moves the month list to the date of its last visible row. The
 * add button starts InputActivity with that selection. The first refresh creates the month
 * adapter; after that, resume, category changes and refresh reload the transfers, and loadEntries
 * skips the reload unless the repository changed since the last load.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.receipt.ReceiptTransfer;

import app.account.ui.CalendarAdapter;
import app.account.ui.ReceiptTransferAdapter;

import androidx.recyclerview.widget.DividerItemDecoration;
import stickyheader.StickyHeaderDecoration;

import app.db.EntityRepository;

import events.CategoryChangedEvent;
import events.DayClickEvent;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.ui.view.CalendarOverlay;
import com.melrero.dr.wallet.util.AdBannerHolder;
import com.melrero.dr.wallet.util.BannerAds;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarFragment extends ScrollableFragment {

    public RecyclerView monthRecyclerView;

    public RecyclerView dayRecyclerView;
    public CalendarAdapter monthAdapter;
    public ReceiptTransferAdapter dayAdapter;
    public LinearLayoutManager dayLayoutManager;
    public LinearLayoutManager monthLayoutManager;
    public CalendarOverlay overlay;
    /**
     * Starts at the current moment and is later replaced by clones of clicked or scrolled-to
     * dates, so outside changes to those calendars do not move the selection.
     */
    public Calendar selectedCalendar = Calendar.getInstance();
    public AdBannerHolder calendarHelper;
    /**
     * Holds the time the last transfer load finished, not a picked day; it stays null until the
     * first load completes.
     */
    public Date selectedDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        dayRecyclerView = (RecyclerView) view.findViewById(R.id.day_list);
        // The layout manager is kept so that scrollToDate calls and scrollListener can read and
        // move the day list's position.
        dayRecyclerView.setLayoutManager(dayLayoutManager = new LinearLayoutManager(getActivity()));
        dayRecyclerView.setHasFixedSize(true);
        dayAdapter = new ReceiptTransferAdapter(getActivity(), false);
        dayRecyclerView.setAdapter(dayAdapter);
        dayRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        dayRecyclerView.addItemDecoration(new StickyHeaderDecoration(dayAdapter));
        dayRecyclerView.setOnScrollListener(scrollListener);

        monthRecyclerView = (RecyclerView) view.findViewById(R.id.month_list);
        monthRecyclerView.setLayoutManager(monthLayoutManager = new LinearLayoutManager(getActivity()));
        monthRecyclerView.setHasFixedSize(true);

        overlay = (CalendarOverlay) view.findViewById(R.id.overlay);
        overlay.setRecyclerView(monthRecyclerView);

        view.findViewById(R.id.add_button).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), InputActivity.class);
                    if (selectedCalendar != null) {
                        intent.putExtra("transacted_at", selectedCalendar.getTime());
                    }
                    startActivity(intent);
                }
            }
        );

        // in landscape a second banner container is used
        List<ViewGroup> banners;
        // A rotation of 90 or 270 degrees hands both the bottom and top containers to
        // AdBannerHolder; 0 or 180 uses the bottom one only.
        if (getActivity().getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_0 &&
            getActivity().getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_180) {
            banners = Arrays.asList(
                (FrameLayout) view.findViewById(R.id.bottom_banner_container),
                (FrameLayout) view.findViewById(R.id.top_banner_container)
            );
            calendarHelper = new AdBannerHolder(
                getContext(), view, banners, 0, BannerAds.AdPlacement.CALENDAR_FRAGMENT);
        } else {
            banners = Arrays.asList(
                (FrameLayout) view.findViewById(R.id.bottom_banner_container)
            );
            calendarHelper = new AdBannerHolder(
                getContext(), view, banners, 0, BannerAds.AdPlacement.CALENDAR_FRAGMENT);
        }

        ViewGroup parent = (ViewGroup) view.findViewById(R.id.ad_banner_layout);
        BannerAds.setupBanner(getContext(), parent, BannerAds.AdPlacement.CALENDAR_FRAGMENT);

        return view;
    }

    @Override
    public void clear() {
    }

    @Override
    public void refresh() {
        super.refresh();
        // The month adapter is created lazily on the first refresh, which also scrolls the month
        // list to selectedCalendar. The null checks in onResume and in the category handler depend
        // on this.
        if (monthAdapter == null) {
            monthRecyclerView.setAdapter(monthAdapter = new CalendarAdapter(getActivity()));
            monthAdapter.scrollToMonthAt(monthRecyclerView, selectedCalendar, -4);
            loadEntries();
        } else {
            loadEntries();
        }
    }

    public void onEventMainThread(DayClickEvent event) {
        dayAdapter.scrollToDate(event.calendar, dayRecyclerView, dayLayoutManager, 0);
        monthAdapter.scrollToMonthAt(monthRecyclerView, event.calendar, 0);
        selectedCalendar = (Calendar) event.calendar.clone();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Before the first refresh there is no month adapter and nothing to reload. Afterwards the
        // transfers reload when they have changed, and the month cells are redrawn.
        if (monthAdapter != null) {
            loadEntries();
            monthAdapter.notifyDataSetChanged();
        }
    }

    public final void loadEntries() {
        // Example: the first call has selectedDate null and loads. A later call loads again only
        // if EntityRepository reports an update after the time stamped at the end of the previous
        // load.
        if (selectedDate == null || EntityRepository.isUpdatedAfter(selectedDate)) {
            TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<ReceiptTransfer>>() {
                @Override
                public List<ReceiptTransfer> doInBackground(Object... params) {
                    return ReceiptTransfer.findAll();
                }

                @Override
                public void onPostExecute(final List<ReceiptTransfer> transfers) {
                    // An empty result also replaces the items, so a deleted last entry leaves the
                    // list; only the selection scroll needs entries.
                    dayAdapter.setItems(transfers);
                    if (transfers.size() != 0) {
                        // Posting defers the scroll until the day list has processed the new
                        // items, so it targets positions in the fresh data.
                        dayRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                new StringBuilder().append(selectedCalendar.getTime()).append("");
                                dayAdapter.scrollToDate(selectedCalendar,
                                    dayRecyclerView, dayLayoutManager, 2);
                            }
                        });
                    }
                    // The stamp is taken when results arrive on the main thread, and the next
                    // isUpdatedAfter check compares against it.
                    CalendarFragment.this.selectedDate = new Date();
                }
            });
        }
    }

    /**
     * Moves only the month list and stores a clone of the date as the selection; the day list
     * stays where it is.
     */
    public void scrollToDate(Calendar selectedCalendar, Boolean autoFocus) {
        monthAdapter.scrollToMonth(monthRecyclerView, selectedCalendar);
        this.selectedCalendar = (Calendar) selectedCalendar.clone();
    }

    /**
     * The onEventMainThread name makes greenrobot EventBus deliver this on the main thread, where
     * the adapters may be touched.
     */
    public void onEventMainThread(CategoryChangedEvent event) {
        if (monthAdapter != null) {
            loadEntries();
            monthAdapter.notifyDataSetChanged();
        }
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Starts at -1 so that the first real scroll always counts as a change.
        public Integer lastPosition = -1;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int lastPos = dayLayoutManager.findLastVisibleItemPosition();
            // Acts only on a real scroll that changes the last visible position; RecyclerView also
            // calls onScrolled with 0, 0 after layout, and a lastPos of -1 means no item is
            // visible. Example: if scrolling moves the last visible row from 10 to 11, row 11's
            // date is taken and the month list scrolls to its month. Rows whose date is null are
            // ignored.
            if (lastPosition != lastPos && dayAdapter != null && lastPos >= 0 && (dx != 0 || dy != 0)) {
                lastPosition = lastPos;
                Date date = dayAdapter.getItem(lastPos).date;
                if (date != null) {
                    Calendar selectedCalendar = CalendarUtils.toCalendar(date);
                    scrollToDate(selectedCalendar, false);
                }
            }
        }
    };
}
