/*
 * A campaign that accepts receipt uploads, as sent by the server, with its status, receipt counts,
 * questions, pages and next action. The string constants list the status and action-type values to
 * compare against. isAcceptingReceipt combines the status with the receipt count.
 */
package com.melrero.dr.wallet.api.model;

import java.io.Serializable;
import java.util.List;

public class ReceiptCampaign extends Campaign implements Serializable {
    public String description;
    public String image_url;
    public String page_url;
    public Integer point;
    public String status;
    public String status_text;
    public Integer limit_receipt_count;
    public Integer current_receipt_count;
    public List<Question> enquetes;
    public String enquete_page_url;
    public String haagen_banner_url;
    public String thumbnail_url;
    public String celebration_page_url;
    public String action_text;
    public String confirmation_message;
    public CampaignAction action;

    /**
     * Defaults to false. Campaign.CampaignOffers.getAll sets it to true for offers taken from the
     * auto-verify list.
     */
    public boolean isAutoVerify = false;

    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_PENDING_ENQUETE = "pending_enquete";
    public static final String STATUS_PENDING_DETAIL_PAGE = "pending_detail_page";
    public static final String STATUS_REGISTERED = "registered";
    public static final String STATUS_WON = "won";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_LOST = "lost";

    /**
     * Not among the statuses that isAcceptingReceipt accepts.
     */
    public static final String STATUS_OFFERING = "offering";

    public static final String ACTION_TYPE_OPEN_URL = "open_url";
    public static final String ACTION_TYPE_OPEN_CAMERA = "open_camera";
    public static final String ACTION_TYPE_OPEN_ENQUETE = "open_enquete";
    public static final String ACTION_TYPE_REGISTER = "register";
    public static final String ACTION_TYPE_END_CAMPAIGN = "end_campaign";

    public static class CampaignAction implements Serializable {
        public String type;
        public String option;
    }

    /**
     * Request body sending the question answers under enquete_answers.
     */
    public static class CampaignEnqueteAnswers {
        public List<Question.Answer> enquete_answers;

        public CampaignEnqueteAnswers(List<Question.Answer> answers) {
            enquete_answers = answers;
        }
    }

    /**
     * Registered, failed or enquete-pending campaign that is still below its receipt limit.
     */
    public boolean isAcceptingReceipt() {
        // The count must be strictly below the limit: with a limit of 3, a count of 2 accepts and
        // a count of 3 does not. Any status other than the three listed never accepts.
        return (status.equals(STATUS_REGISTERED) || status.equals(STATUS_FAILED) || status.equals(STATUS_PENDING_ENQUETE)) &&
                current_receipt_count < limit_receipt_count;
    }
}
