/*
 * Lets a shop picker read the name typed in the form and write back the shop that was chosen.
 */
package edit;

import com.melrero.dr.wallet.api.model.ShopNode;

/**
 * The shop field of an input form: its current name, and the mobile-order shop picked for it.
 */
public interface ShopEditListener {
    String getName();

    void setShop(ShopNode.Shop shop);
}
