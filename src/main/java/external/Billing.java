/*
 * Takes an in-app purchase from request to a server-checked result and reports the outcome to the
 * game script through GameInterface.SendRequest. BuyProduct adds a per-product callback to the
 * shared PurchaseAdapter.callbacks list and starts the purchase. A completed purchase goes to
 * VerifyProduct, which posts the receipt as JSON to the payment check API. A status of "1" reports
 * success, or a restore for restored purchases, and consumes the token unless the product is
 * listed as unconsumable; any other status reports failure. Init must run first because it sets up
 * PurchaseAdapter with the app secret.
 */
package external;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import core.Config;
import core.Utils;
import core.http.HTTPAdapter;
import core.http.HTTPCallback;

import external.inapp.Purchase;
import external.inapp.PurchaseAdapter;
import external.inapp.PurchaseCallback;

import managers.GameInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class Billing {

    private static Activity _activity;
    private static Billing instance = new  Billing();

    public static Billing GetInstance() { return instance; }

    public void Init(Activity activity) {

        _activity = activity;
        PurchaseAdapter.GetInstance().Init(_activity, Config.GetAppSecret());
    }

    public void BuyProduct(final String productId) {

        Utils.Log("PurchaseAdapter.BuyProduct: " + productId );

        PurchaseCallback callback = new PurchaseCallback() {

            @Override
            public boolean PurchaseCompleted(String sku, String devPayload, String purchaseToken, String json, String signature) {
                // The callback acts only for the sku it was registered for and returns false for
                // any other, so callbacks left in the shared list for other products stay inert.
                if( productId.equals(sku) ) {

                    Utils.Log("PurchaseAdapter.callbacks.PurchaseCompleted");
                    VerifyProduct(productId, devPayload, purchaseToken, json, signature, false);
                    return true;
                }
                return false;
            }

            @Override
            public boolean PurchaseFailed(String sku){

                if( productId.equals(sku) ) {

                    Utils.Log("PurchaseAdapter.callbacks.PurchaseFailed");
                    // Goes through the singleton; the result is the same as calling PurchaseFailed
                    // directly, which writes result 0 for this sku.
                    Billing.GetInstance().PurchaseFailed(sku);
                    return true;
                }
                return false;
            }
        };

        PurchaseAdapter.callbacks.add(callback);
        PurchaseAdapter.GetInstance().purchaseItem(productId, Config.GetInappPayload());
    }

    /**
     * With restore set, JSON and network errors report nothing to the game, but a non-"1" status
     * from the server still reports failure.
     */
    private void VerifyProduct(final String product, String devPayload, String purchaseToken, String rawData,
                               String signature, final boolean restore) {

        Utils.Log("Billing.VerifyProduct: " + product );

        JSONObject obj = new JSONObject();
        try {

            // The transaction id is the MD5 hash of the purchase token, and the product id is sent
            // as both product_id and purchase_id.
            obj.put("transaction_id", Utils.md5(purchaseToken) );
            obj.put("player_id", Config.GetPlayerId());
            obj.put("purchase_data", purchaseToken);
            obj.put("product_id", product);
            obj.put("purchase_id", product);
            obj.put("platform", Config.GetPlatformName());
            obj.put("signature", signature);
            obj.put("payload", devPayload);
            obj.put("rawData", rawData);

            Utils.Log("Billing.VerifyProduct.JSON : " + obj.toString());

            // A final copy lets the anonymous callback consume this token once the server replies.
            final String _purchaseToken = purchaseToken;

            HTTPAdapter creq = new HTTPAdapter(Config.GetPaymentCheckApi(), "POST", obj.toString(), true);
            creq.callback = new HTTPCallback() {
                @Override
                public void onRequsetSucceded(String response) {

                    Utils.Log("Billing.VerifyProduct onRequsetSucceded: " + response );

                    try {
                        JSONObject JO = new JSONObject(response);
                        // getString throws when status or transaction_id is missing, which sends
                        // control to the catch below; that catch reports failure unless restoring.
                        String code = JO.getString("status");
                        String trans_id = JO.getString("transaction_id");
                        // Builds a fragment such as transaction_id":"abc","status":1} from the
                        // reply; it is URL-encoded before being passed on.
                        String data = "transaction_id\":\"" + trans_id + "\",\"status\":" + code + "}";

                        // Only a verified purchase is consumed, so a rejected one stays
                        // unconsumed.
                        boolean needComsume = true;
                        if(code.equals("1")) {
                            if(restore == false) {
                                PurchaseSucceded(product, Uri.encode(data));
                            } else {
                                PurchaseRestored(product);
                            }
                        } else {
                            PurchaseFailed(product);
                            needComsume = false;
                        }
                        // A product in Config.unconsumablePurchases keeps its token unconsumed
                        // even after a successful check.
                        for(String purId : Config.unconsumablePurchases)
                            if( purId.equals(product))
                                needComsume = false;

                        if(needComsume)
                            PurchaseAdapter.GetInstance().ConsumePurchase(_purchaseToken);
                        else
                            Utils.Log("Billings.Nonconsumalbe" + product);

                    } catch (JSONException e) {
                        Utils.Log("Billing.VerifyProduct JSONException");
                        if(restore == false)
                            PurchaseFailed(product);
                    }
                }
                @Override
                public void onRequestFailed() {
                    Utils.Log("Billing.VerifyProduct onRequestFailed");
                    if(restore == false)
                        PurchaseFailed(product);
                }
            };
            creq.StartRequest();

        } catch (JSONException e) {
            Utils.Log("Billing.VerifyProduct JSONException");
            if(restore == false)
                PurchaseFailed(product);
        }
    }

    private void PurchaseSucceded(String sku, String data) {
        // Stores the text {"result":1} under the key inapps_<sku> in the script's Native._data.
        GameInterface.SendRequest("Native._data['inapps_"+ sku + "'] = '{\"result\":1}';");
    }

    private void PurchaseRestored(String sku) {
        // A restored purchase calls Game.onBoosterBuy with the sku as its fourth argument instead
        // of setting the inapps key.
        GameInterface.SendRequest("Game.onBoosterBuy( 1, '', '', '" + sku + "' )");
    }

    private void PurchaseFailed(String sku) {
        GameInterface.SendRequest("Native._data['inapps_"+ sku + "'] = '{\"result\":0}';");
    }

    /**
     * The hosting activity has to forward its results here so that PurchaseAdapter receives them.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        PurchaseAdapter.GetInstance().onActivityResult(requestCode, responseCode, data);
    }

    public void RestorePurchase(Purchase purchase) {

        // A null purchase is ignored, so nothing is sent to the game.
        if (purchase != null) {

            Utils.Log("Billing.RestorePurchase " + purchase.getSku() );

            VerifyProduct(  purchase.getSku(),
                            purchase.getDeveloperPayload(),
                            purchase.getToken(),
                            purchase.getOriginalJson(),
                            purchase.getSignature(),
                            true);
        }
    }
}
