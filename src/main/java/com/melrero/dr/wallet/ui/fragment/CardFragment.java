/*
 * Base for screens that list cards in a RecyclerView. Subclasses supply the layout, which must
 * contain R.id.recyclerView, and the adapter; refresh creates the adapter on first use or notifies
 * it, then loadCards adds sticky sections from getCardItems that the adapter lacks, each after the
 * class paired with it. While resumed the fragment is registered on the default EventBus, and a
 * CategoryChangedEvent re-binds the adapter and reloads the cards.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.BaseListAdapter;
import app.account.ui.EventItemAdapter;
import app.dashboard.Section;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.TaskExecutor;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

import events.CategoryChangedEvent;

public abstract class CardFragment extends RangedFragment {
   public RecyclerView recyclerView;
   public EventItemAdapter adapter;
   public RecyclerView.LayoutManager layoutManager;

   /**
    * The adapter is rebuilt when none exists or the RecyclerView has lost it; otherwise its data
    * is only re-bound. Cards load in a posted runnable, after the adapter is in place.
    */
   @Override
   public void refresh() {
      super.refresh();
      if (this.adapter != null && this.recyclerView.getAdapter() != null) {
         this.adapter.notifyDataSetChanged();
      } else {
         this.adapter = this.createAdapter();
         this.recyclerView.setAdapter(this.adapter);
         this.adapter.attachTo(this.recyclerView);
      }

      this.recyclerView.post(new Runnable() {
         @Override
         public void run() {
            loadCards();
         }
      });
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(this.getLayoutResId(), container, false);
      this.recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
      this.layoutManager = this.createLayoutManager();
      this.recyclerView.setLayoutManager(this.layoutManager);
      this.recyclerView.setHasFixedSize(true);
      return view;
   }

   /**
    * Ignored until refresh has created the adapter.
    */
   public void onEvent(CategoryChangedEvent event) {
      if (this.adapter != null) {
         this.adapter.notifyDataSetChanged();
         this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
               loadCards();
            }
         });
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      // The registration checks keep onPause and onResume symmetric; the greenrobot EventBus
      // throws when a subscriber that is already registered registers again.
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

      if (this.adapter != null) {
         this.adapter.notifyDataSetChanged();
      }

   }

   @Override
   public void onStart() {
      super.onStart();
   }

   /**
    * A two-column staggered grid is used only when both the stored preference and the
    * allowStaggeredGrid resource allow it. The linear manager's three remove-and-recycle overrides
    * are empty, so calls through them leave the views attached.
    */
   public final RecyclerView.LayoutManager createLayoutManager() {
      return (PrefStore.preferStaggered.get() && this.getResources().getBoolean(R.bool.allowStaggeredGrid) ? new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) : new LinearLayoutManager(this.getActivity()) {
         @Override
         public void removeAndRecycleAllViews(RecyclerView.Recycler recycler) {
         }

         @Override
         public void removeAndRecycleView(View child, RecyclerView.Recycler recycler) {
         }

         @Override
         public void removeAndRecycleViewAt(int index, RecyclerView.Recycler recycler) {
         }
      });
   }

   public abstract EventItemAdapter createAdapter();

   public List<Pair<Class<? extends Section>, Section>> getCardItems() {
      return Collections.emptyList();
   }

   public abstract int getLayoutResId();

   /**
    * Checks the items on a minimum-priority background thread and sends each missing sticky
    * section through publishProgress, so insertAfterClass runs on the main thread. Sections the
    * adapter already holds, and non-sticky ones, are skipped; an empty list starts no task.
    */
   public void loadCards() {
      final List<Pair<Class<? extends Section>, Section>> items = this.getCardItems();
      if (items.size() > 0) {
         TaskExecutor.executeSafely(new AsyncTask<Object, Pair<Class<? extends Section>, Section>, Object>() {
            @Override
            public Object doInBackground(Object... params) {
               Thread.currentThread().setPriority(1);
               for (Pair pair : items) {
                  BaseListAdapter currentAdapter = adapter;
                  if (currentAdapter != null && currentAdapter.containsItem((Section)pair.second) || !((Section)pair.second).isSticky()) {
                     continue;
                  }

                  this.publishProgress(new Pair[]{pair});
               }

               return null;
            }

            @Override
            public void onProgressUpdate(Pair<Class<? extends Section>, Section>... pairs) {
               Pair pair = pairs[0];
               adapter.insertAfterClass((Section)pair.second, (Class)pair.first);
            }
         });
      }

   }
}
