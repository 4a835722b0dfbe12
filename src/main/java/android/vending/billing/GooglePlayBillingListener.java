/*
 * Callbacks for the billing steps: setup, inventory load, purchase and consume. Each step has one
 * success and one failure method, and each failure method carries a response code and a message.
 */
package android.vending.billing;

/**
 * Receives the results of GooglePlayBilling's operations.
 */
public interface GooglePlayBillingListener {
    void onBillingInitSuccess();

    void onBillingInitFailed(int responseCode, String message);

    void onInventoryLoadSuccess(Inventory inventory);

    void onInventoryLoadFailed(int responseCode, String message);

    void onPurchaseSuccess(Purchase purchase);

    void onPurchaseFailed(int responseCode, String message);

    void onConsumeSuccess(Purchase purchase);

    void onConsumeFailed(int responseCode, String message);
}
