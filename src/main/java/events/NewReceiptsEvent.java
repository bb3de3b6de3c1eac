/*
 * Carries only the receipt ids, in a final list reference set at construction.
 */
package events;

import java.util.List;

/** Posted after a sync with the ids of receipts that became readable. */
public class NewReceiptsEvent {
    public final List<Integer> receiptIds;

    public NewReceiptsEvent(List<Integer> receiptIds) {
        this.receiptIds = receiptIds;
    }
}
