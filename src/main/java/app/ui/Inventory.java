/*
 * Holds SKU and purchase maps. getPurchasesOfType walks the purchase values and collects the token
 * of each Purchase whose itemType equals the requested type, in the map's iteration order.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class Inventory {
    HashMap skuMap = new HashMap();
    public HashMap purchases = new HashMap();

    Inventory() {
    }

    final ArrayList getPurchasesOfType(String itemType) {
        ArrayList thePurchases = new ArrayList();
        for (Purchase p : (Collection<Purchase>) purchases.values()) {
            if (p.itemType.equals(itemType)) {
                thePurchases.add(p.token);
            }
        }
        return thePurchases;
    }
}
