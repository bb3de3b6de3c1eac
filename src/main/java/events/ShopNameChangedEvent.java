/*
 * Carries the new shop name in a final field set at construction.
 */
package events;

/** Posted when the shop name of the entry being edited changes. */
public class ShopNameChangedEvent {
    public final String shopName;

    public ShopNameChangedEvent(String shopName) {
        this.shopName = shopName;
    }
}
