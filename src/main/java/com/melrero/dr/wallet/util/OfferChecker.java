/*
 * Checks the server's offers in the background for a won offer the user hasn't yet been shown, and
 * posts an OfferWonEvent for it on the main thread. The background step merges the receipt-linked
 * and auto-verify offer lists. It records in PrefStore which offers were seen in an open state and
 * returns the first qualifying won offer. onPostExecute then turns a non-null result into the
 * event.
 */
package com.melrero.dr.wallet.util;

import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.Campaign;
import com.melrero.dr.wallet.api.model.ReceiptCampaign;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import events.OfferWonEvent;

public class OfferChecker {
    public static void checkWonOffers() {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, ReceiptCampaign>() {
            @Override
            public ReceiptCampaign doInBackground(Object... params) {
                // Lowers the worker thread's priority so this check competes less with foreground
                // work.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                try {
                    Campaign.CampaignOffers campaignOffers = DrWalletApi.getService().getOffers(true);
                    // Missing offer lists, or a RetrofitError below, end the check without an
                    // event.
                    if (campaignOffers == null || campaignOffers.receipt_linked_offers == null) {
                        return null;
                    }
                    List<ReceiptCampaign> campaigns = new ArrayList(campaignOffers.receipt_linked_offers);
                    if (campaignOffers.auto_verify_receipt_linked_offers != null) {
                        campaigns.addAll(campaignOffers.auto_verify_receipt_linked_offers);
                    }
                    for (ReceiptCampaign offer : campaigns) {
                        String tag = offer.getTag();
                        // A won offer counts only if an earlier check stored it as offered.
                        // offerWonDisplayed is only read here, so while it stays false, each check
                        // returns the same offer again.
                        if (offer.status.equals("won") && PrefStore.offerOffered.get(tag).booleanValue()) {
                            if (!PrefStore.offerWonDisplayed.get(tag).booleanValue()) {
                                return offer;
                            }
                        }
                        // Offers still open are marked offered so they can qualify once they turn
                        // won. Offers after a returned one are not marked in that pass.
                        if (offer.status.equals("offering") || offer.status.equals("registered") || offer.status.equals("pending")) {
                            PrefStore.offerOffered.put(tag, Boolean.valueOf(true));
                        }
                    }
                    return null;
                } catch (RetrofitError e) {
                    return null;
                }
            }

            @Override
            public void onPostExecute(ReceiptCampaign offer) {
                if (offer != null) {
                    EventBus.getDefault().post(new OfferWonEvent(offer));
                }
            }
        });
    }
}
