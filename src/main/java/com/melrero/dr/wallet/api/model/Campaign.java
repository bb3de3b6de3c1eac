/*
 * Base campaign data, plus a wrapper that merges the two offer lists of a response into one list.
 */
package com.melrero.dr.wallet.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Campaign implements Serializable {
    public Integer id;
    public String title;
    public Date ended_at;
    public Integer sort;

    public String getTag() {
        // String concatenation returns the id as text: an id of 42 becomes "42", and a null id
        // becomes "null".
        return ""+id;
    }

    public static class CampaignOffers {
        public List<ReceiptCampaign> receipt_linked_offers;
        public List<ReceiptCampaign> auto_verify_receipt_linked_offers;

        /**
         * Plain receipt-linked offers come first, then the auto-verify ones. A null list is
         * skipped. The auto-verify offers are flagged on the objects themselves, so the flag stays
         * set after this returns.
         */
        public List<Campaign> getAll() {
            List<Campaign> ret = new ArrayList<>();
            if (receipt_linked_offers != null) {
                ret.addAll(receipt_linked_offers);
            }
            if (auto_verify_receipt_linked_offers != null) {
                for(ReceiptCampaign rc : auto_verify_receipt_linked_offers) {
                    rc.isAutoVerify = true;
                }
                ret.addAll(auto_verify_receipt_linked_offers);
            }
            return ret;
        }
    }
}
