/*
 * Listener for purchase results; returning true unregisters it from PurchaseAdapter.callbacks.
 */
package external.inapp;

public interface PurchaseCallback {
    boolean PurchaseCompleted(String productId, String developerPayload, String purchaseToken, String rawData, String signature);
    boolean PurchaseFailed(String productId);
}
