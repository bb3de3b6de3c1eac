package app.wallet.edit;

/** An entry edited like a single item: its amount and its category. */
public interface ItemAdapterBase extends ItemEditable, CategoryEditable {
}
