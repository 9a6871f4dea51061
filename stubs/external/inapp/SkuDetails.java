// Stand-in for the Google Play in-app billing helper's SkuDetails.
package external.inapp;

/**
 * Holds one product's listing fields, set once by its package-private constructor and returned
 * unchanged by the getters.
 */
public class SkuDetails {

    private final String sku;
    private final String type;
    private final String price;
    private final String title;
    private final long priceMicro;
    private final String currencyCode;

    SkuDetails(String sku, String type, String price, String title, long priceMicro, String currencyCode) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.title = title;
        this.priceMicro = priceMicro;
        this.currencyCode = currencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public long getPriceMicro() {
        return priceMicro;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String toString() {
        return "SkuDetails: " + sku + " " + type + " " + title + " " + price + " (" + priceMicro + " " + currencyCode + ")";
    }
}
