/*
 * Report of what was wrong with a receipt. Its flags are set by index from the MISTAKES checklist,
 * and the report is wrapped in ReceiptMistakeReport for sending.
 */
package com.melrero.dr.wallet.api.model;

public class ReceiptMistakes {
    private Integer receipt_id;
    private String detail;
    private Boolean mistake_shop_name;
    private Boolean mistake_total;
    private Boolean mistake_transaction_name;
    private Boolean mistake_category;
    private Boolean mistake_transacted_at;

    /**
     * Checklist labels: position i matches case i in setMistake, so the array and the switch must
     * be reordered together.
     */
    public static final String[] MISTAKES = {"店名が間違っている", "金額が間違っている", "品目名が間違っている",
            "カテゴリが間違っている", "日付が間違っている"};

    public void setDetail(String detailString) {
        detail = detailString;
    }

    /**
     * Indexes outside 0 to 4 are ignored. Flags that are never set stay null, not false.
     */
    public void setMistake(int index, boolean checked) {
        switch(index) {
            case 0:
                mistake_shop_name = checked;
                break;
            case 1:
                mistake_total = checked;
                break;
            case 2:
                mistake_transaction_name = checked;
                break;
            case 3:
                mistake_category = checked;
                break;
            case 4:
                mistake_transacted_at = checked;
                break;
        }
    }

    public void setReceiptId(Integer receiptId) {
        receipt_id = receiptId;
    }

    /**
     * Nests the report under a mistake key in the request body.
     */
    public static class ReceiptMistakeReport {
        public ReceiptMistakes mistake;

        public ReceiptMistakeReport(ReceiptMistakes mistakes) {
            mistake = mistakes;
        }
    }

}
