/*
 * Represents a dated list entry of one kind and loads transaction entries with their receipt dates
 * from a query.
 */
package app.receipt;

import app.db.QueryBuilder;

import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionItem implements Comparable<TransactionItem> {
  public enum ItemKind { RECEIPT, TRANSFER, TRANSACTION }
  public Integer id;
  public Date date;
  public ItemKind kind;
  public TransactionItem(Integer id, Date date, ItemKind kind) {
    this.id = id;
    this.date = date;
    this.kind = kind;
  }

  public static List<TransactionItem> loadTransactions(QueryBuilder qb) {
    List<TransactionItem> items = new ArrayList<>();
    // Adds the id and receipt date columns to the passed builder, so data[0] is the id and data[1]
    // the date.
    for (Object[] data : qb.select("transactions.id").addColumn("receipts.transacted_at", DataType.DATE_LONG).queryAll("listitem#findTransactions")) {
      Date date = (Date) data[1];
      items.add(new TransactionItem((Integer) data[0], date, ItemKind.TRANSACTION));
    }
    return items;
  }

  @Override
  public int compareTo(TransactionItem other) {
    return date.compareTo(other.date);
  }

  @Override
  public int hashCode() {
    // Mixes the kind into the hash, e.g. id 5 as TRANSFER gives 5*3+1 = 16.
    return id * 3 + kind.ordinal();
  }
}
