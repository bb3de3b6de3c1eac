/*
 * Base type for offer list items, with static loaders that fetch campaigns into a shared static
 * list. loadItems splits campaigns by end date and sorts the ongoing ones by sort, then end date,
 * and the closed ones by descending id. It returns ongoing receipt campaigns, then two share
 * items, then closed receipt campaigns. loadOffers returns only ongoing receipt campaigns, in the
 * same ongoing order. Both catch network and null-pointer exceptions and return whatever they have
 * built.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.Campaign;
import com.melrero.dr.wallet.api.model.ReceiptCampaign;
import com.melrero.dr.wallet.util.ClearableRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

public abstract class Offer {

    /**
     * Shared by all callers; every load replaces it and the clear hook sets it to null.
     */
    public static List<Campaign> offers;

    static {
        // Registered once when the class loads, so a registry-wide clear also drops the cached
        // campaigns.
        ClearableRegistry.register(new ClearableRegistry.Clearable() {
            @Override
            public void clear() {
                setOffers(null);
            }
        });
    }


    public String offerId;

    public Offer(String offerId) {
        this.offerId = offerId;
    }

    /**
     * Takes a raw List, so the assignment to the typed field is unchecked.
     */
    public static void setOffers(List offers) {
        Offer.offers = offers;
    }

    public static List<Offer> loadItems(boolean invalidateCache) {
        List<Offer> items = new ArrayList<>();
        List<Campaign> remoteOngoingOffers = new ArrayList<>();
        List<Campaign> remoteClosedOffers = new ArrayList<>();

        try {
            // If this call throws, offers keeps its previous value and both lists stay empty, so
            // the result is just the two share items.
            offers = DrWalletApi.getService().getOffers(invalidateCache).getAll();
            for (Campaign campaign : offers) {
                // before() is strict, so a campaign ending exactly now counts as ongoing.
                if (campaign.ended_at.before(new Date()))
                    remoteClosedOffers.add(campaign);
                else
                    remoteOngoingOffers.add(campaign);
            }
        } catch (RetrofitError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Collections.sort(remoteOngoingOffers, new Comparator<Campaign>() {
            @Override
            public int compare(Campaign lhs, Campaign rhs) {
                // Lower sort value comes first; for equal sort, the earlier end date comes first.
                if (lhs.sort.equals(rhs.sort)) return lhs.ended_at.compareTo(rhs.ended_at);
                else return lhs.sort.compareTo(rhs.sort);
            }
        });

        Collections.sort(remoteClosedOffers, new Comparator<Campaign>() {
            @Override
            public int compare(Campaign lhs, Campaign rhs) {
                // Arguments are swapped, so closed campaigns are ordered by descending id.
                return rhs.id.compareTo(lhs.id);
            }
        });

        // Campaigns that are not ReceiptCampaign are left out of both sections.
        for (Campaign campaign : remoteOngoingOffers)
            if (campaign instanceof ReceiptCampaign) {
                items.add(new CampaignOfferItem((ReceiptCampaign) campaign));
            }

        items.add(new SnsShareItem("Twitter"));
        items.add(new SnsShareItem("Facebook"));

        for (Campaign campaign : remoteClosedOffers)
            if (campaign instanceof ReceiptCampaign)
                items.add(new CampaignOfferItem((ReceiptCampaign) campaign));

        return items;
    }

    public static List<Offer> loadOffers() {
        List<Offer> items = new ArrayList<>();
        try {
            offers = DrWalletApi.getService().getOffers(false).getAll();
            // Sorting a copy leaves the shared offers list in server order.
            List<Campaign> sortedOffers = new ArrayList<>(offers);

            // loadItems と同じ並び（sort 順、同じなら終了日時順）
            Collections.sort(sortedOffers, (lhs, rhs) -> compareOffers(lhs, rhs));

            for (Campaign campaign : sortedOffers) {
                // 終了済みのキャンペーンは含めない
                if (!campaign.ended_at.before(new Date()) && campaign instanceof ReceiptCampaign) {
                    items.add(new CampaignOfferItem((ReceiptCampaign) campaign));
                }
            }

        } catch (RetrofitError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // On a caught failure the list may be empty or partly filled, depending on where the
        // exception was thrown.
        return items;
    }

    abstract public View.OnClickListener getClickListener();

    abstract public View.OnClickListener getActionClickListener(TextView textView);

    abstract public void bindView(TextView title, ImageView offerImage, TextView openDetail, TextView actionText,
                                  TextView daysLeftTextView, View divider, LinearLayout actionsContainer, final boolean isAlternate);


    // sort 順、同じなら終了日時順
    public static int compareOffers(Campaign lhs, Campaign rhs) {
        // Same ordering as loadItems uses for ongoing campaigns: by sort, and for equal sort by
        // end date.
        if (lhs.sort.equals(rhs.sort)) return lhs.ended_at.compareTo(rhs.ended_at);
        else return lhs.sort.compareTo(rhs.sort);
    }
}
