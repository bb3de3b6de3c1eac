/*
 * Carries the winning campaign in a final field fixed at construction.
 */
package events;

import com.melrero.dr.wallet.api.model.ReceiptCampaign;

/** Posted when a receipt-linked offer was won. */
public class OfferWonEvent {
    public final ReceiptCampaign offer;

    public OfferWonEvent(ReceiptCampaign offer) {
        this.offer = offer;
    }
}
