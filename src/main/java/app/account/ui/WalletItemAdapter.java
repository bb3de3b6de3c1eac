/*
 * Shows a tree of ShopNode items one level at a time. Groups show a badge, and tapping a group
 * makes its children the visible list, while tapping a shop passes it to the listener. No filtered
 * list is stored: visibleItems recomputes it from items and selectedGroup on every count, id and
 * bind call, using findShops to search nested groups. setItems replaces the tree but leaves
 * selectedGroup unchanged.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.model.ShopNode;

import java.util.List;
import java.util.stream.Collectors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class WalletItemAdapter extends RecyclerView.Adapter<WalletItemAdapter.ItemViewHolder> {

    public final LayoutInflater inflater;
    public final Function1<ShopNode.Shop, Unit> listener;

    /**
     * Starts empty, so nothing is shown until setItems is called.
     */
    public List<? extends ShopNode> items = CollectionsKt.emptyList();
    /**
     * This is the group whose children are shown. Null means the top level of items is shown.
     */
    public ShopNode.Group selectedGroup;

    public WalletItemAdapter(LayoutInflater inflater, Function1<? super ShopNode.Shop, Unit> listener) {
        this.inflater = inflater;
        // The cast holds because a listener that accepts any supertype of Shop also accepts Shop.
        this.listener = (Function1<ShopNode.Shop, Unit>) listener;
    }

    public WalletItemAdapter(Context context, Function1<? super ShopNode.Shop, Unit> listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.inflater = inflater;
        this.listener = (Function1<ShopNode.Shop, Unit>) listener;
    }

    public final void setItems(List<? extends ShopNode> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        return visibleItems().size();
    }

    @Override public long getItemId(int position) {
        return visibleItems().get(position).getId();
    }

    @Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater, parent);
    }

    @Override public void onBindViewHolder(ItemViewHolder holder, int position) {
        ShopNode item = visibleItems().get(position);
        holder.bind(item);
        holder.itemView.setOnClickListener(view -> {
            if (item instanceof ShopNode.Group) {
                selectedGroup = (ShopNode.Group) item;
                // Selecting a group redraws every row, because visibleItems now yields that
                // group's children and the row count changes.
                WalletItemAdapter.this.notifyDataSetChanged();
            } else if (item instanceof ShopNode.Shop) {
                listener.invoke((ShopNode.Shop) item);
            }
        });
    }

    /**
     * The selected group is looked up in the current tree. A group found nowhere in the tree makes
     * findShops return an empty list, so only a null selection shows the top-level items.
     */
    private List<ShopNode> visibleItems() {
        ShopNode.Group group = selectedGroup;
        if (group != null) {
            List<ShopNode> found = findShops(items, group);
            if (found != null) return found;
        }
        return (List<ShopNode>) items;
    }

    /** Returns the children of the given group, searching nested groups recursively. */
    public final List<ShopNode> findShops(List<? extends ShopNode> items, ShopNode.Group shopGroup) {
        // This first looks for a node with the group's id at the current level, and a match that
        // is a group returns its children. Example: with items [G1 holding S1 and G2, where G2
        // holds S2] and G2 selected, the top level has no match. The search then descends into
        // G1's children, finds G2 and returns [S2].
        ShopNode found = findShopNode(items, shopGroup);
        if (found instanceof ShopNode.Group) return ((ShopNode.Group) found).getShops();

        // With no match, a level that is empty or holds only shops has nowhere deeper to look, so
        // the result is an empty list.
        if (found == null) {
            if (items.isEmpty()) return CollectionsKt.emptyList();

            boolean hasNonShop = items.stream().anyMatch(item -> !(item instanceof ShopNode.Shop));
            if (!hasNonShop) return CollectionsKt.emptyList();
        }

        // Otherwise the children of each group at this level are searched and the results are
        // joined in order. A match that is a shop rather than a group also arrives here.
        List<ShopNode.Group> shopGroups = items.stream()
                                                   .filter(item -> item instanceof ShopNode.Group)
                                                   .map(item -> (ShopNode.Group) item)
                                                   .collect(Collectors.toList());
        List<ShopNode> shops = CollectionsKt.emptyList();
        for (ShopNode.Group child : shopGroups) {
            shops = CollectionsKt.plus(shops, findShops(child.getShops(), shopGroup));
        }
        return shops;
    }

    private ShopNode findShopNode(List<? extends ShopNode> items, ShopNode.Group shopGroup) {
        return items.stream()
                    .filter(item -> item.getId() == shopGroup.getId())
                    .findFirst()
                    .orElse(null);
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each view is looked up on first access and then cached by the Lazy, so findViewById runs
         * at most once per view per holder.
         */
        public final Lazy nameText = LazyKt.lazy(() -> {
            return (TextView) itemView.findViewById(R.id.title_text);
        });

        public final Lazy badgeImage = LazyKt.lazy(() -> {
            return (ImageView) itemView.findViewById(R.id.badge_image);
        });

        public ItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.list_item_shop_node, parent, false));
        }

        public final void bind(ShopNode item) {
            getNameView().setText(item.getName());
            // Groups show the badge and shops hide it. Because both branches set it, a recycled
            // holder never keeps the other kind's badge state.
            if (item instanceof ShopNode.Group) {
                getBadgeView().setVisibility(View.VISIBLE);
            } else if (item instanceof ShopNode.Shop) {
                getBadgeView().setVisibility(View.GONE);
            }
        }

        public final TextView getNameView() {
            Object value = this.nameText.getValue();
            return (TextView) value;
        }

        public final ImageView getBadgeView() {
            Object value = this.badgeImage.getValue();
            return (ImageView) value;
        }
    }
}
