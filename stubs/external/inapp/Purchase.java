// Stand-in for the Google Play in-app billing helper's Purchase.
package external.inapp;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String sku;
    private final String payload;
    private final String token;
    private final String packageName;

    Purchase(String sku, String payload, String token, String packageName) {
        this.sku = sku;
        this.payload = payload;
        this.token = token;
        this.packageName = packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return payload;
    }

    public String getToken() {
        return token;
    }

    // The purchase as the store would describe it.
    public String getOriginalJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("purchaseToken", token);
            json.put("developerPayload", payload);
            json.put("packageName", packageName);
            json.put("purchaseState", getPurchaseState());
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    // No store key here, so purchases are unsigned.
    public String getSignature() {
        return "";
    }

    // Only bought, unconsumed purchases exist here: 0 is "purchased".
    public int getPurchaseState() {
        return 0;
    }

    public String getPackageName() {
        return packageName;
    }
}
