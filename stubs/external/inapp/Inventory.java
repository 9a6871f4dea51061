// Stand-in for the Google Play in-app billing helper's Inventory.
package external.inapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases;
    private final Map<String, SkuDetails> details;

    // Takes a copy of the owned purchases at query time, and the details the query found.
    Inventory(Map<String, Purchase> owned, Map<String, SkuDetails> details) {
        purchases = new HashMap<String, Purchase>(owned);
        this.details = details;
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
