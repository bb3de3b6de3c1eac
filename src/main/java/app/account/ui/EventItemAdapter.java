/*
 * Shows dashboard sections as cards, with one view type per section and holders created by the
 * section itself. Sections come in through setItems, which keeps only those whose shouldShow is
 * true, or through toggleItem. An EventBus ItemEvent also calls toggleItem once registerEventBus
 * has run. A tap redraws or removes a card, and a long press removes it. Scroll state tracked by
 * attachTo reaches holders through a supplier passed to setDelayEnabled.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.util.DateRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.async.Supplier;
import de.greenrobot.event.EventBus;
import app.dashboard.CardViewHolder;
import app.dashboard.Section;
import events.ItemEvent;

public class EventItemAdapter extends BaseListAdapter<Section, CardViewHolder> {
   private boolean scrolling;
   private DateRange selectedDate;
   private HashMap<Integer, Section> creatorsByType = new HashMap<>();
   private Supplier<Boolean> isScrollingSupplier = new Supplier<Boolean>() {
      @Override public Boolean get() {
         return scrolling;
      }
   };

   public EventItemAdapter(Context context) {
      super(context);
      setHasStableIds(true);
   }

   @Override public void setItems(List<Section> newItems) {
      // Each section that is kept gets onDetached before the list is replaced. Sections that are
      // filtered out are left untouched.
      List<Section> itemsToShow = new ArrayList<>();
      for (Section item : newItems) {
         if (item.shouldShow()) {
            itemsToShow.add(item);
            item.onDetached();
         }
      }
      super.setItems(itemsToShow);
   }

   /**
    * If a section of the same class is already present, its first match is redrawn and no
    * duplicate is added. Otherwise the section is inserted at detailPosition.
    */
   public void toggleItem(Section item, int detailPosition) {
      for (int i = 0; i < getItemCount(); i++) {
         if (getItem(i).getClass() == item.getClass()) {
            notifyItemChanged(i);
            return;
         }
      }
      addItem(item, detailPosition);
   }

   /**
    * 指定されたクラスの直下に要素をinsertする
    */
   public void insertAfterClass(Section item, Class<? extends Section> type) {
      // A null type inserts the section at the top, at position 0.
      if (type == null) {
         toggleItem(item, 0);
         return;
      }
      // If no section has exactly this class, nothing is inserted.
      for (int i = 0; i < getItemCount(); i++) {
         if (getItem(i).getClass() == type) {
            toggleItem(item, i + 1);
            break;
         }
      }
   }

   public void attachTo(RecyclerView recyclerView) {
      recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any state other than idle, such as dragging or settling, counts as scrolling.
            scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
         }
      });
      setLayoutManager(recyclerView.getLayoutManager());
   }

   @Override public void onBindItem(CardViewHolder holder, final Section item, int position) {
      holder.setDelayEnabled(isScrollingSupplier);
      holder.bind(selectedDate);
      holder.setListener(new ItemListener<CardViewHolder>() {
         @Override public void onItemClick(CardViewHolder holder) {
            // Finds the section by identity instead of using the bound position, because the list
            // may have shifted since this holder was bound.
            int index = items.indexOf(item);
            if (index == -1) {
               return;
            }
            if (getItem(index).shouldShow()) {
               notifyItemChanged(index);
            } else {
               // A section that no longer wants to show is removed on tap instead of being
               // redrawn.
               removeItem(getItem(index));
            }
         }

         @Override public void onItemLongClick(CardViewHolder holder) {
            int index = items.indexOf(item);
            // A section already removed (its holder bound again late) stays removed.
            if (index != -1) {
               removeItem(getItem(index));
            }
         }
      });
   }

   @Override public CardViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
      // Depends on getItemViewType having registered this view type's section just before.
      return creatorsByType.get(viewType).createViewHolder(inflater, parent);
   }

   public void unregisterEventBus() {
      if (EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().unregister(this);
      }
   }

   public void registerEventBus() {
      if (!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }
   }

   public void onEvent(ItemEvent data) {
      if (items == null) {
         return;
      }
      toggleItem(data.item, data.position);
   }

   public void setSelectedDate(DateRange selectedDate) {
      this.selectedDate = selectedDate;
   }

   @Override public long getItemId(int position) {
      // The stable id is the view type, which is the section's hashCode. Two sections with equal
      // hash codes would therefore share an id and a view type.
      return getItemViewType(position);
   }

   @Override public int getItemViewType(int position) {
      Section item = getItem(position);
      int viewType = item.hashCode();
      // Registers the section under its view type, so onCreateItemHolder can ask that section to
      // create the holder.
      creatorsByType.put(viewType, item);
      return viewType;
   }
}
