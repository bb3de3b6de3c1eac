/*
 * Type is a plain int, so callers must pass one of the listed values. Change events go out on the
 * given EventBus rather than through a callback interface.
 */
package app.wallet.edit;

import de.greenrobot.event.EventBus;

/** An entry whose kind (2 income, 4 expense, 8 transfer) and note can change; changes are posted to the listener. */
public interface TransactionEditable {
    int getType();

    void setType(int type);

    String getNote();

    void setNote(String note);

    void setChangeListener(EventBus changeListener);
}
