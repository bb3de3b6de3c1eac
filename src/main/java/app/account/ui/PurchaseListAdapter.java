/*
 * Lists the products that PurchaseManager offers, each with a title, a description and a buy
 * button showing the price. The button calls the matching PurchaseManager purchase method by
 * comparing SKU strings, and an unknown SKU shows a toast. The premium row is redrawn according to
 * whether PrefStore records a monthly subscription.
 */
package app.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.PurchaseManager;
import com.melrero.dr.wallet.util.ToastHelper;

import java.util.List;

public class PurchaseListAdapter extends RecyclerView.Adapter<PurchaseListAdapter.PurchaseViewHolder> {
   private Activity activity;
   private LayoutInflater inflater;
   private Bundle savedState;
   private List<PurchaseManager.ProductSku> products;
   private PurchaseManager billingHelper;

   public PurchaseListAdapter(Activity activity, Bundle savedState) {
      this.activity = activity;
      this.savedState = savedState;
      this.inflater = LayoutInflater.from(activity);
      // The product list is fixed when the adapter is built, and the item count and positions come
      // from it.
      products = PurchaseManager.getPurchasableSkus();
      billingHelper = new PurchaseManager(activity, savedState);
   }

   public static class PurchaseViewHolder extends RecyclerView.ViewHolder {
      public TextView titleView, descriptionView, buyButton, subscriptionNote;

      public PurchaseViewHolder(View itemView) {
         super(itemView);
         titleView = (TextView) itemView.findViewById(R.id.title);
         descriptionView = (TextView) itemView.findViewById(R.id.description);
         buyButton = (TextView) itemView.findViewById(R.id.buy);
         subscriptionNote = (TextView) itemView.findViewById(R.id.subscription_note);
      }
   }

   @Override
   public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = inflater.inflate(R.layout.row_purchase, parent, false);
      return new PurchaseViewHolder(v);
   }

   @Override public void onBindViewHolder(PurchaseViewHolder holder, int position) {
      final PurchaseManager.ProductSku product = products.get(position);
      holder.titleView.setText(product.getTitle());
      holder.descriptionView.setText(product.getDescription());
      // This is the default one-time price label; the premium row overwrites it below.
      holder.buyButton.setText("¥" + product.getPrice() + "で購入");
      holder.buyButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            if (product.getSku().equals(PurchaseManager.ProductSku.SKU_RECEIPT_10.getSku())) {
               billingHelper.buyReceipt10(activity);
            } else if (product.getSku().equals(PurchaseManager.ProductSku.SKU_RECEIPT_50.getSku())) {
               billingHelper.buyReceipt50(activity);
            } else if (product.getSku().equals(PurchaseManager.ProductSku.SKU_PREMIUM.getSku())) {
               billingHelper.buyPremium(activity);
            } else {
               ToastHelper.showToast("不明な商品の購入が依頼されました");
            }
         }
      });
      // Only the premium row changes its label, background, clickability and note visibility here.
      if (product.equals(PurchaseManager.ProductSku.SKU_PREMIUM)) {
         if (PrefStore.isMonthlyPremium.get()) {
            holder.buyButton.setText("定期購読中です");
            holder.buyButton.setBackgroundResource(R.drawable.bg_button_subscribed);
            // This has to come after setOnClickListener above, because setting a listener makes
            // the view clickable again.
            holder.buyButton.setClickable(false);
            holder.subscriptionNote.setVisibility(View.GONE);
         } else {
            // Non-subscribers see the monthly price label, and the subscription note is shown.
            holder.buyButton.setText(("¥" + product.getPrice() + "/月で購入"));
            holder.buyButton.setBackgroundResource(R.drawable.bg_button_buy);
            holder.buyButton.setClickable(true);
            holder.subscriptionNote.setVisibility(View.VISIBLE);
         }
      }
   }

   @Override
   public int getItemCount() {
      return products.size();
   }
}
