/*
 * Dashboard banner for the first receipt-linked offer that has a banner image URL, hidden once the
 * user closes it. loadData fetches offers from the API; bindData loads the banner with Glide and
 * wires two clicks: the card opens the campaign page, and the close button stores the banner URL
 * in PrefStore and reports the card hidden. Closed URLs are checked on every bind, so a closed
 * banner is hidden on later binds too.
 */
package app.dashboard;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melrero.dr.wallet.databinding.CardHaagenSurveyBinding;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.ReceiptCampaign;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.PrefStore;
import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;

public final class HaagenSurveyProvider
extends Section {

  public static final class HaagenSurveyViewHolder
  extends CardViewHolder<ReceiptCampaign> {

    public final CardHaagenSurveyBinding binding;

    public HaagenSurveyViewHolder(CardHaagenSurveyBinding cardHaagenSurveyBinding) {
      super(cardHaagenSurveyBinding.getRoot());
      this.binding = cardHaagenSurveyBinding;
    }

    public static final void onPageClick(HaagenSurveyViewHolder haagenSurveyViewHolder, ReceiptCampaign receiptCampaign, View view) {
      AppUtil.openLink(haagenSurveyViewHolder.context, receiptCampaign.page_url);
    }

    /**
     * Adds the banner URL, not the page URL, to the closed set, which is the same key bindData
     * checks.
     */
    public static final void onBannerClick(ReceiptCampaign receiptCampaign, HaagenSurveyViewHolder haagenSurveyViewHolder, View view) {
      PrefStore.closedHaagenSurveyUrl.add(receiptCampaign.haagen_banner_url);
      haagenSurveyViewHolder.notifyHidden();
    }

    @Override
    public ReceiptCampaign loadData(DateRange dateRange) {
      // Example: offers [no banner, banner A, banner B] return the one with banner A; an empty or
      // null list, or a RetrofitError, returns null, which bindData turns into hiding the card.
      ReceiptCampaign receiptCampaign = null;
      try {
        List<ReceiptCampaign> list;
        list = DrWalletApi.getService().getOffers(Boolean.FALSE).receipt_linked_offers;
        if (list != null) {
          Iterator<ReceiptCampaign> iterator = list.iterator();
          while (true) {
            ReceiptCampaign object;
            if (iterator.hasNext()) {
              object = iterator.next();
              // Offers without a banner URL are skipped, since the card has nothing to draw for
              // them.
              if (object.haagen_banner_url == null) continue;
            } else {
              object = null;
            }
            receiptCampaign = object;
            break;
          }
        }
      }
      catch (RetrofitError retrofitError) {
        // empty catch block
      }
      return receiptCampaign;
    }

    @Override
    public void bindDelayed(ReceiptCampaign receiptCampaign) {
        // Binds at once, bypassing the delay polling in CardViewHolder, so delayEnabled is not
        // consulted here.
        this.bindData(receiptCampaign);
    }

    @Override
    public void bindData(ReceiptCampaign receiptCampaign) {
      if (receiptCampaign == null || PrefStore.closedHaagenSurveyUrl.get().contains(receiptCampaign.haagen_banner_url)) {
        this.notifyHidden();
        return;
      }
      Context context = this.context;
      // Only an Activity context can be checked for destruction; any other context goes straight
      // on to loading.
      Activity activity = context instanceof Activity ? (Activity)context : null;
      if (activity == null || !activity.isDestroyed()) {
        // A finishing activity also hides the card, so no image load is started for it.
        if (activity != null && activity.isFinishing()) {
          this.notifyHidden();
          return;
        }
        Glide.with(this.context).load(receiptCampaign.haagen_banner_url).into(this.binding.bannerImage);
        HaagenSurveyViewHolder haagenSurveyViewHolder = this;
        this.binding.getRoot().setOnClickListener(clicked -> onPageClick(haagenSurveyViewHolder, receiptCampaign, clicked));
        this.binding.closeButton.setOnClickListener(clicked -> onBannerClick(receiptCampaign, haagenSurveyViewHolder, clicked));
        ConstraintLayout constraintLayout = this.binding.getRoot();
        CardHaagenSurveyBinding cardHaagenSurveyBinding = this.binding;
        // The root, banner and close button are set visible only on this successful path; the hide
        // paths leave visibility unchanged and report through notifyHidden.
        for (View view : Arrays.asList(new View[]{constraintLayout, cardHaagenSurveyBinding.bannerImage, cardHaagenSurveyBinding.closeButton})) {
          view.setVisibility(View.VISIBLE);
        }
        return;
      }
      // Reached when the context is a destroyed Activity.
      this.notifyHidden();
    }
  }

  @Override
  public CardViewHolder<?> createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
    CardHaagenSurveyBinding cardHaagenSurveyBinding = CardHaagenSurveyBinding.inflate(layoutInflater, viewGroup, false);
    return new HaagenSurveyViewHolder(cardHaagenSurveyBinding);
  }
}
