// Stand-in for the Google Play in-app billing helper: an unpaid store kept in memory.
package external.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IabHelper {

    // Store response codes used here.
    static final int OK = 0;
    static final int CANCELED = 1;
    static final int ERROR = 6;
    static final int NOT_OWNED = 8;

    // Static so that they outlive one helper: the app makes a new one at each start.
    private static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();
    private static final Set<String> paid = ConcurrentHashMap.newKeySet();
    // The store listing: SKU to its details. Empty unless a test lists a product.
    private static final Map<String, SkuDetails> listing = new ConcurrentHashMap<String, SkuDetails>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String key) {
    }

    // Nothing is logged by the stand-in.
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(OK, "Setup successful"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    // With querySkuDetails, the inventory holds the details of those of moreSkus that are listed.
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                SkuDetails listed = listing.get(sku);
                if (listed != null) {
                    details.put(sku, listed);
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(OK, "Inventory refreshed"), new Inventory(owned, details));
    }

    // Succeeds only for a sku a test marked paid; the flow ends at once.
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        if (!paid.remove(sku)) {
            listener.onIabPurchaseFinished(new IabResult(ERROR, "Purchase of " + sku + " not paid"), null);
            return;
        }
        Purchase purchase = new Purchase(sku, payload, UUID.randomUUID().toString(), activity.getPackageName());
        owned.put(sku, purchase);
        listener.onIabPurchaseFinished(new IabResult(OK, "Purchase of " + sku + " done"), purchase);
    }

    // Flows end inside launchPurchaseFlow, so no result is left to handle.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // Every call finishes before it returns, so nothing is in progress.
    public void flagEndAsync() {
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        Purchase mine = owned.get(purchase.getSku());
        boolean done = mine != null && mine.getToken().equals(purchase.getToken()) && owned.remove(purchase.getSku(), mine);
        if (listener != null) {
            listener.onConsumeFinished(purchase, done
                    ? new IabResult(OK, "Consumed " + purchase.getSku())
                    : new IabResult(NOT_OWNED, "Not owned: " + purchase.getSku()));
        }
    }

    // Test hook: the next purchase flow for sku succeeds.
    public static void SetPaid(String sku) {
        paid.add(sku);
    }

    // Test hook: the inventory owns a purchase of sku.
    public static void SetOwned(String sku) {
        owned.put(sku, new Purchase(sku, "", UUID.randomUUID().toString(), ""));
    }

    // Test hook: the store lists sku with these details.
    public static void SetDetails(String sku, String type, String price, String title, long priceMicro, String currencyCode) {
        listing.put(sku, new SkuDetails(sku, type, price, title, priceMicro, currencyCode));
    }

    // Test hook: whether a purchase of sku is owned (not consumed).
    public static boolean IsOwned(String sku) {
        return owned.containsKey(sku);
    }
}
