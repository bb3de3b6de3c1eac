/*
 * setShop takes a picked shop object, while the name getter and setter handle typed text.
 */
package app.wallet.edit;

import com.melrero.dr.wallet.api.model.ShopNode;

/** The shop of an entry, typed as a name or picked from the mobile-order shops. */
public interface ShopNameEditable {
    String getShopName();

    void setShopName(String shopName);

    void setShop(ShopNode.Shop shop);
}
