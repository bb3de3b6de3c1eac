/*
 * Shows offers in a list in which each Offer fills its own row views through bindView, and the
 * adapter adds click handling and an icon background. The highlight flag given at construction is
 * passed unchanged to every offer's bindView. Stable ids are derived from each offer's offerId.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.share.Offer;
import app.share.SnsShareItem;

import com.melrero.dr.wallet.R;

public class ShopListAdapter extends BaseListAdapter<Offer, ShopListAdapter.ShopViewHolder> {
    public final boolean highlight;

    public ShopListAdapter(Context context, boolean highlight) {
        super(context);
        this.highlight = highlight;
        setHasStableIds(true);
    }

    @Override
    public void onBindItem(ShopViewHolder holder, Offer offer, int position) {
        offer.bindView(holder.titleText, holder.iconImage, holder.amountText, holder.dateText,
                holder.labelText, holder.divider, holder.tagsLayout, highlight);
        // A tap on the amount view runs the offer's own click listener. The offer builds the date
        // view's listener around that view.
        holder.amountText.setOnClickListener(offer.getClickListener());
        holder.dateText.setOnClickListener(offer.getActionClickListener(holder.dateText));

        // Every offer other than SnsShareItem gets the background_image color behind its icon.
        // SnsShareItem rows keep whatever bindView set.
        if (!(offer instanceof SnsShareItem)) {
            holder.iconImage.setBackgroundColor(context.getResources().getColor(R.color.background_image));
        }
    }

    @Override
    public ShopViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ShopViewHolder(inflater.inflate(R.layout.item_offer, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // The offerId's hash code is the stable id, so offers with equal offerId values share an
        // id.
        return getItem(position).offerId.hashCode();
    }

    public static class ShopViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView iconImage;
        public TextView amountText;
        public TextView dateText;
        public TextView labelText;
        public View divider;
        public LinearLayout tagsLayout;

        public ShopViewHolder(View view) {
            super(view);

            this.iconImage = (ImageView) view.findViewById(R.id.icon_image);
            this.titleText = (TextView) view.findViewById(R.id.offer_title_text);
            this.amountText = (TextView) view.findViewById(R.id.offer_amount_text);
            this.dateText = (TextView) view.findViewById(R.id.offer_date_text);
            this.labelText = (TextView) view.findViewById(R.id.offer_label_text);
            this.divider = view.findViewById(R.id.divider);
            this.tagsLayout = (LinearLayout) view.findViewById(R.id.tags_layout);
        }
    }
}
