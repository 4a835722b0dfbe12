/*
 * Stand-in for the external in-app billing client that GooglePlayBilling bridges (IabHelper,
 * Inventory, Purchase, SkuDetails): that client and its billing service are not served.
 * Its store lives in memory and answers unpaid: it starts with no products and nothing owned, and
 * nothing here answers its purchase screen. Only a test's own call puts products in it
 * (addProduct); a paid answer reaches it only as the purchase screen's activity result.
 * Listeners are called on the main thread.
 */
package android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    // The store's purchase screen: its request extras and its answer.
    public static final String ACTION_PURCHASE = "android.vending.billing.PURCHASE";
    public static final String ITEM_ID = "ITEM_ID";
    public static final String ITEM_TYPE = "ITEM_TYPE";
    public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String ACCOUNT_PAYLOAD = "ACCOUNT_PAYLOAD";
    public static final String SKUS_TO_REPLACE = "SKUS_TO_REPLACE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    // Response codes: the store's are 0 to 8, this client's own are negative.
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    private static final String[] RESPONSE_DESCRIPTIONS = {
            "OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
            "Developer error", "Error", "Item already owned", "Item not owned"};

    // The store: products and owned purchases by product id.
    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<String, SkuDetails>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
    }

    /**
     * Puts a product, given as the store's product JSON, in the store.
     */
    public static void addProduct(String productJson) throws JSONException {
        SkuDetails details = new SkuDetails(productJson);
        sProducts.put(details.getSku(), details);
    }

    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length)
            return RESPONSE_DESCRIPTIONS[code];
        if (code == IABHELPER_BAD_RESPONSE)
            return "Bad response received";
        return "Unknown";
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void dispose() {
        logDebug("Disposing.");
        mPurchaseListener = null;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * The inventory holds the store's details of the asked ids that it has, and every owned purchase.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        if (querySkuDetails) {
            for (String sku : moreSkus) {
                if (sProducts.containsKey(sku))
                    inventory.mSkus.add(sProducts.get(sku));
            }
        }
        inventory.mPurchases.addAll(sOwned.values());
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String payload, String accountPayload) {
        launch(act, sku, ITEM_TYPE_INAPP, null, requestCode, listener, payload, accountPayload);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                               String payload, String accountPayload, String[] oldSkus) {
        launch(act, sku, ITEM_TYPE_SUBS, oldSkus, requestCode, listener, payload, accountPayload);
    }

    private void launch(Activity act, String sku, String itemType, String[] oldSkus, int requestCode,
                        OnIabPurchaseFinishedListener listener, String payload, String accountPayload) {
        logDebug("Starting the purchase screen for " + sku + " (" + itemType + ")");
        mRequestCode = requestCode;
        mPurchasingItemType = itemType;
        mPurchaseListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE)
                .putExtra(ITEM_ID, sku)
                .putExtra(ITEM_TYPE, itemType)
                .putExtra(DEVELOPER_PAYLOAD, payload)
                .putExtra(ACCOUNT_PAYLOAD, accountPayload)
                .putExtra(SKUS_TO_REPLACE, oldSkus);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Takes the purchase screen's answer for the flow in progress; returns false for any other
     * request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode)
            return false;

        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);

        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase canceled."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
        } else {
            try {
                Purchase purchase = new Purchase(mPurchasingItemType, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                        data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
                sOwned.put(purchase.getSku(), purchase);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Succeeds for an owned purchase, which is then no longer owned.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = sOwned.remove(purchase.getSku()) != null
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    private void logDebug(String message) {
        if (mDebugLog)
            Log.d(TAG, message);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
