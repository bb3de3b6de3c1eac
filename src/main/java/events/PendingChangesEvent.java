/*
 * Carries the restored items in a final list reference set at construction.
 */
package events;

import java.util.List;

import app.receipt.ItemBase;

/** Posted when pending-input items are added back (undo) to the list. */
public class PendingChangesEvent {
    public final List<ItemBase> items;

    public PendingChangesEvent(List<ItemBase> items) {
        this.items = items;
    }
}
