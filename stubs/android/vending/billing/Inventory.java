/*
 * Stand-in for the external billing client's Inventory (see IabHelper): the store's product
 * details and owned purchases from one inventory query.
 */
package android.vending.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    final List<SkuDetails> mSkus = new ArrayList<SkuDetails>();
    final List<Purchase> mPurchases = new ArrayList<Purchase>();

    public List<SkuDetails> getAllSku() {
        return new ArrayList<SkuDetails>(mSkus);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
