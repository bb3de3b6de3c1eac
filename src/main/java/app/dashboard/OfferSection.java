/*
 * Dashboard card with a horizontally scrolling list of offers inside a pull-to-refresh screen. The
 * holder builds the list and an adapter seeded with two share items, attaches the adapter on the
 * first bind and then gives it the loaded offers. A scroll listener turns the section's refresh
 * layout off while the list is dragged. The section also starts a background offer load when it is
 * detached.
 */
package app.dashboard;

import app.account.ui.ShopListAdapter;
import app.share.Offer;
import app.share.SnsShareItem;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.OfferActivity;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OfferSection extends Section {

    public SwipeRefreshLayout refreshLayout;

    /**
     * The refresh layout is kept so that the holder's scroll listener can toggle it.
     */
    public OfferSection(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        return new OfferHolder(inflater.inflate(R.layout.section_offer, container, false));
    }

    @Override
    public void onDetached() {
        // Load the offers in the background
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<Offer>>() {
            @Override
            public List<Offer> doInBackground(Object... params) {
                return Offer.loadOffers();
            }
        });
    }

    public class OfferHolder extends CardViewHolder<List<Offer>> {

        public RecyclerView recycler;
        public ShopListAdapter offerAdapter;

        public OfferHolder(View itemView) {
            super(itemView);
            this.recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
            // Fixed size tells the RecyclerView that adapter changes do not alter its own size, so
            // it can skip relaying itself out.
            this.recycler.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
            this.recycler.setLayoutManager(layoutManager);
            this.offerAdapter = new ShopListAdapter(this.context, false);
            this.offerAdapter.setLayoutManager(layoutManager);
            this.offerAdapter.setItems(new ArrayList<Offer>(Arrays.asList(new SnsShareItem("Twitter"), new SnsShareItem("Facebook"))));
            // With no item animator, replacing the items does not animate rows.
            this.recycler.setItemAnimator(null);
            // Pull-to-refresh is off while the horizontal list is dragged
            this.recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Only the dragging and idle states change the flag. A settling fling leaves
                    // it as it was, and idle turns refresh back on.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        OfferSection.this.refreshLayout.setEnabled(false);
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        OfferSection.this.refreshLayout.setEnabled(true);
                    }
                }
            });
            itemView.findViewById(R.id.offer_detail_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OfferHolder.this.context, OfferActivity.class);
                    OfferHolder.this.context.startActivity(intent);
                }
            });
        }

        @Override
        public boolean isCacheEnabled() {
            return false;
        }

        @Override
        public List<Offer> loadData(DateRange range) {
            return Offer.loadOffers();
        }

        @Override
        public void bindData(List<Offer> data) {
            // The adapter is attached only on the first bind; later binds reuse it and only swap
            // its items.
            if (this.recycler.getAdapter() == null) {
                this.recycler.setAdapter(this.offerAdapter);
            }
            // Asks the list's parents not to intercept its touches, so horizontal drags reach the
            // list instead of its parent containers.
            this.recycler.requestDisallowInterceptTouchEvent(true);
            this.offerAdapter.setItems(data);
        }
    }
}
