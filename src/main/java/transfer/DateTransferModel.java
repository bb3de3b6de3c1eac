/*
 * A row binding that reads and writes the transfer's date on the shared model.
 */
package transfer;

import java.util.Date;

public interface DateTransferModel extends TransferModel {
    Date getDate();

    void setDate(Date date);
}
