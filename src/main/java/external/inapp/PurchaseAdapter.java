/*
 * Drives in-app billing through IabHelper and reports results to the registered PurchaseCallback
 * listeners. Init starts the asynchronous setup; if setup succeeds, an inventory query passes each
 * owned item to Billing.RestorePurchase and sets _canVerifyItems. verifyProductsList then asks for
 * product details at once, or sets _needVerifyItems so the inventory listener runs the request
 * when it finishes. purchaseItem records the product id in a static field and starts the purchase
 * flow. Its result comes back through onActivityResult and _purchaseFinishedListener, which
 * notifies every callback. Consuming and listing purchases move onto the UI thread and re-query
 * the inventory before acting.
 */
package external.inapp;

import android.app.Activity;
import android.content.Intent;

import core.Utils;

import external.Billing;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAdapter {

    private static PurchaseAdapter instance = new PurchaseAdapter();
    /**
     * False until the setup callback reports success; verifyProductsList checks this first.
     */
    private boolean _isPurchasePossible = false;
    /**
     * True only after an inventory query succeeds; the consume and listing paths reset it to false
     * when their query fails.
     */
    private boolean _canVerifyItems = false;
    /**
     * Set when verification is requested before the inventory query has finished, so
     * _gotInventoryListener can run the request afterwards.
     */
    private boolean _needVerifyItems = false;

    /**
     * Shared listener list; a callback that returns true from either method is removed after that
     * call, while one that returns false keeps receiving later results.
     */
    public static List<PurchaseCallback> callbacks = new ArrayList<PurchaseCallback>();

    private IabHelper _marketHelper;
    private Activity _activity;

    /**
     * Product of the purchase flow in progress; _purchaseFinishedListener reports this id instead
     * of reading it from the purchase, so it must be set before launchPurchaseFlow.
     */
    static String _productId;

    IabHelper.QueryInventoryFinishedListener _gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Utils.Log("#onQueryInventoryFinished Start");
            if (result.isFailure()) {
                Utils.Log("#onQueryInventoryFinished Failed");
                Utils.Log("Failed to query inventory: " + result);
                _canVerifyItems = false;
            } else {
                Utils.Log("#onQueryInventoryFinished Succeded");
                List<String> productIds = inventory.getAllOwnedSkus();
                Utils.Log("Query inventory was successful." + inventory.getAllOwnedSkus().toString());
                for (String productId : productIds) {
                    Utils.Log("Item Fround: " + productId);
                    // Each owned SKU's purchase is handed to Billing for restoring, one call per
                    // item.
                    Billing.GetInstance().RestorePurchase(inventory.getPurchase(productId));
                }
                _canVerifyItems = true;
            }
            // Runs a deferred verification from verifyProductsList. If the query failed it is only
            // logged, and the product-details request is not sent.
            if (_needVerifyItems) {
                Utils.Log("#onQueryInventoryFinished Verify Start");
                if (_canVerifyItems) {
                    Utils.Log("#onQueryInventoryFinished Verify Start 2");
                    try {
                        sendVerifyProductRequest();
                    } catch (Exception e) {
                        Utils.Log("Purchase.nativeOnVerifyProductsListFailed");
                    }
                } else {
                    Utils.Log("Purchase.nativeOnVerifyProductsListFailed");
                }
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Utils.Log("#onIabPurchaseFinished start");

            String productId = _productId;
            // The defaults stay empty strings when purchase is null, so callbacks never receive
            // null for these four values from this listener.
            String payload = "";
            String token = "";
            String rawData = "";
            String signature = "";

            if (purchase != null) {
                payload = purchase.getDeveloperPayload();
                token = purchase.getToken();
                signature = purchase.getSignature();
                rawData = purchase.getOriginalJson();
            }

            if (result.isSuccess()) {

                Utils.Log("Full json:" + purchase.getOriginalJson());
                Utils.Log("onIabPurchaseFinished purchaseProductCompleted" + productId + payload + token);

                PurchaseComplete(productId, payload, token, rawData, signature);
            } else {
                // Every non-success branch below ends in PurchaseFail; the branches differ only in
                // the log text, including the one for response code -1005.
                if (result.isCanceled()) {
                    Utils.Log("onIabPurchaseFinished purchaseProductCanceled" + productId + payload + token);
                    PurchaseFail(productId);
                } else {
                    if (result.getResponse() == -1005) {
                        Utils.Log("-1005 onIabPurchaseFinished purchaseProductCanceled" + productId + payload + token);
                        PurchaseFail(productId);
                    } else if (result.isFailure()) {
                        Utils.Log("isFailure onIabPurchaseFinished purchaseProductFailed" + productId + payload + token);
                        PurchaseFail(productId);
                    } else {
                        Utils.Log("onIabPurchaseFinished purchaseProductFailed" + productId + payload + token);
                        PurchaseFail(productId);
                    }
                }
            }
        }
    };

    /**
     * Product ids from the latest setProductList call; sendVerifyProductRequest asks for their
     * details and _queryFinishedListener reads it.
     */
    final List<String> _productList = new ArrayList<String>();

    IabHelper.QueryInventoryFinishedListener _queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Utils.Log("Purchase.nativeOnVerifyProductsListFailed");
            } else {
                try {

                    JSONArray verifiedList = new JSONArray();
                    Utils.Log("verifiedList: " + verifiedList.toString());
                    // Walks the requested ids rather than the inventory, and ids with no details
                    // are skipped, so the array can be shorter than the request. The finished
                    // array is logged.
                    for (Iterator<String> iterator = _productList.iterator(); iterator.hasNext(); ) {
                        String productName = iterator.next();
                        JSONObject jsonObject = new JSONObject();
                        if (inventory.hasDetails(productName)) {
                            SkuDetails details = inventory.getSkuDetails(productName);
                            Utils.Log("SkuDetails : " + details);
                            jsonObject.put("productId", details.getSku());
                            jsonObject.put("type", details.getType());
                            jsonObject.put("price", details.getPrice());
                            jsonObject.put("title", details.getTitle());
                            // currencyString comes from the device locale, not from the price text
                            // passed in.
                            jsonObject.put("currencyString", ExtractPriceString(details.getPrice()));
                            jsonObject.put("priceMicro", details.getPriceMicro());
                            jsonObject.put("currencyCode", details.getCurrencyCode());
                            verifiedList.put(jsonObject);
                            Utils.Log("sku details: " + details.toString());
                            Utils.Log("price: " + details.getPrice());
                        }
                    }

                    Utils.Log("Completed recieving products info: " + verifiedList.toString());
                    Utils.Log("Purchase.nativeOnVerifyProductsListCompleted");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.Log(" Error during recieving products info " + result);
                }
            }
        }
    };

    private static void PurchaseFail(String productId) {
        // Removing through the iterator lets a callback drop out during the loop without a
        // ConcurrentModificationException.
        for (Iterator<PurchaseCallback> iterator = callbacks.iterator(); iterator.hasNext(); ) {
            PurchaseCallback call = iterator.next();
            if (call.PurchaseFailed(productId)) {
                iterator.remove();
            }
        }
    }

    private static void PurchaseComplete(String product, String payload, String token, String rawData, String signature) {
        for (Iterator<PurchaseCallback> iterator = callbacks.iterator(); iterator.hasNext(); ) {
               PurchaseCallback call = iterator.next();
               if (call.PurchaseCompleted(product, payload, token, rawData, signature)) {
                   iterator.remove();
               }
        }
    }


    public static PurchaseAdapter GetInstance() {
        return instance;
    }

    public void Init(Activity activity, String androidAppPublicKey) {
        this._activity = activity;

        // The public key is handed to IabHelper, along with the activity, when the helper is
        // built.
        _marketHelper = new IabHelper(activity, androidAppPublicKey);
        _marketHelper.enableDebugLogging(true);


        Utils.Log("PurchaseAdapter.StartedSetup");


        try {
            // Setup finishes asynchronously; the first inventory query is issued only when it
            // succeeds. If startSetup throws, the exception is logged and _isPurchasePossible
            // stays false.
            _marketHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    _isPurchasePossible = result.isSuccess();
                    if (_isPurchasePossible) _marketHelper.queryInventoryAsync(_gotInventoryListener);
                    Utils.Log("PurchaseAdapter.Setup.Done");
                }
            });
        } catch (Exception e) {
            Utils.Log("PurchaseAdapter.Setup.FAILED " + e.getMessage());
        }
    }

    /**
     * Must be forwarded from the hosting activity; without it the purchase flow started in
     * purchaseItem never reaches _purchaseFinishedListener. Exceptions are discarded.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            _marketHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {

        }

    }

    public void purchaseItem(String productId, String payload) {
        _productId = productId;
        Utils.Log("purchaseItem" + productId + " ... " + payload);

        // The activity stored by Init hosts the flow, and the payload is passed through to the
        // purchase.
        _marketHelper.launchPurchaseFlow(_activity, productId, 10001, _purchaseFinishedListener, payload);
    }

    /**
     * The currency code comes from the default locale only: Locale.US gives "USD". A locale with
     * no country makes getInstance throw, and then the result is an empty string.
     */
    static String ExtractPriceString(String fullPriceString) {

        String s = "";
        try {
            Currency currency = Currency.getInstance(Locale.getDefault());
            s = currency.getCurrencyCode();

        } catch (Exception e) {
        }
        return s;
    }


    /**
     * Expects {"items":[...]}; for example {"items":["gold_100","gems"]} yields the list gold_100,
     * gems. The list is cleared first, so a parse failure leaves it empty, or holding only the
     * entries read before the error.
     */
    protected void setProductList(String jsonString) {
        try {
            _productList.clear();
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray products = jsonObject.getJSONArray("items");
            for (int i = 0; i < products.length(); i++) {
                Utils.Log("Product is: " + products.get(i).toString());
                _productList.add(products.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.Log("Purchase.nativeOnVerifyProductsListFailed");
        }
    }

    protected void sendVerifyProductRequest() {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                // Passing true asks the query for details of the listed products, which
                // _queryFinishedListener then turns into JSON.
                _marketHelper.queryInventoryAsync(true, _productList, _queryFinishedListener);
            }
        });
    }


    /**
     * The list is stored even when billing is unavailable. With billing available, the details
     * request is sent now if the inventory is ready, or deferred to _gotInventoryListener
     * otherwise.
     */
    public void verifyProductsList(String jsonString) {
        setProductList(jsonString);

        if (!_isPurchasePossible) {
            Utils.Log("Purchase.nativeOnVerifyProductsListFailed");
        } else {
            if (_canVerifyItems) {
                sendVerifyProductRequest();
                Utils.Log("sendVerifyProductRequest");
            } else {
                _needVerifyItems = true;
                Utils.Log("_needVerifyItems");
            }
        }
    }

    public void ConsumePurchase(final String token) {

        // The billing helper is driven from the UI thread, so the call is posted there and this
        // method returns before anything is consumed.
        _activity.runOnUiThread(new Runnable() {

            public void run() {
                ConsumePurchaseOnUiThread(token);
            }

        });
    }

    public void ConsumePurchaseOnUiThread(final String token) {
        try {
            // flagEndAsync comes first so the helper treats any earlier async operation as ended
            // before this query starts.
            _marketHelper.flagEndAsync();

            _marketHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isFailure()) {
                        Utils.Log("ConsumePurchase::Failed to query inventory: " + result);
                        _canVerifyItems = false;
                    } else {
                        List<String> productIds = inventory.getAllOwnedSkus();
                        Utils.Log("ConsumePurchase::Query inventory was successful." + inventory.getAllOwnedSkus().toString());


                        List<Purchase> purchases = inventory.getAllPurchases();

                        for (Purchase purchase : purchases) {
                            // Purchases are matched by token, and every match is consumed.
                            // consumeAsync gets a null listener, so the consume result is not
                            // reported to anyone.
                            if (purchase.getToken().equals(token)) {
                                _marketHelper.consumeAsync(purchase, null);
                                Utils.Log("ConsumePurchase::PURCHASE CONSUMED: " + purchase.getSku());
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {

            Utils.Log("Purchase.purchaseConsumedFailed");
        }



    }


    /**
     * Posts the inventory listing to the UI thread, as ConsumePurchase does.
     */
    public void RequestUnConsumedPurchases() {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                RequestUnConsumedPurchasesOnUiThread();
            }
        });
    }

    public void RequestUnConsumedPurchasesOnUiThread() {

        try {
            _marketHelper.flagEndAsync();

            // Lists every purchase the inventory returns and logs its SKU, state and package name.
            // The extracted fields are not passed to the callbacks.
            _marketHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isFailure()) {
                        Utils.Log("RequestUnConsumedPurchases::Failed to query inventory: " + result);
                        _canVerifyItems = false;
                    } else {
                        List<Purchase> purchases = inventory.getAllPurchases();
                        for (Purchase purchase : purchases) {
                            Utils.Log("############################################");
                            Utils.Log("ConsumePurchase::Purchase type: " + purchase.getSku());
                            Utils.Log("ConsumePurchase::Purchase state: " + purchase.getPurchaseState());
                            Utils.Log("ConsumePurchase::Purchase packagename: " + purchase.getPackageName());
                            Utils.Log("############################################");

                            String purchaseType = purchase.getSku();
                            String purchaseState = purchase.getDeveloperPayload();
                            String purchaseToken = purchase.getToken();
                            String receipt = purchase.getOriginalJson();
                            String signature = purchase.getSignature();

                            Utils.Log("Purchase.purchaseUnComsumedGetted");
                        }

                    }
                }
            });

        } catch (Exception e) {

            Utils.Log("Purchase.purchaseUnComsumedGettedFailed");
        }
    }
}
