package android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bridge class for external billing client.
 * Implements In-app billing in project.
 */
public final class GooglePlayBilling  {

    // Debug logs category
    private static final String TAG = "GooglePlayBilling";

    // Current activity of context
    private Activity mActivity;

    // In-app helper
    private IabHelper mHelper;

    // Listener of events from in-app helper
    private GooglePlayBillingListener mListener;

    // Debug log flag
    private boolean gpDebugLog = true;

    // Request code for requesting in-app activity
    private static final int RC_REQUEST = 10001;

    // Init flag. Indicates result of initializing helper.
    private boolean mIsInited = false;

    // Cache for loaded payments in this session
    private List<Purchase> _purchases = new ArrayList<Purchase>();

    /**
     * Constructor. Use it always instead of class call.
     * @param activity Current activity (context).
     * @param listener Payments event listener.
     */
    public GooglePlayBilling(Activity activity, GooglePlayBillingListener listener){
        // The helper must exist before Init(), which starts setup asynchronously.
        // CanMakePurchases() stays false until the setup callback reports success.
        this.mActivity = activity;
        this.mListener = listener;
        mHelper = new IabHelper(mActivity);
        // Applied before setup starts, so setup logging follows the current flag.
        // EnableDebugLogging() can change it later.
        mHelper.enableDebugLogging(gpDebugLog);
        Init();
        logDebug("GooglePlay billing instance was created.");
    }

    /**
     * Manipulating debug logs.
     * @param logs Set to true or false depending on need to have logs of inner events.
     */
    public void EnableDebugLogging(boolean logs){
        gpDebugLog = logs;
        if(mHelper != null)
            mHelper.enableDebugLogging(gpDebugLog);
    }

    /**
     * Is can continue purchase process or not.
     * @return Boolean flag indicates can continue purchase or not.
     */
    public boolean CanMakePurchases() {
        return mIsInited;
    }


    /**
     * Load list of purchases from play market.
     * @param ids Identifiers of purchases to load from server.
     */
    public void LoadInventory(String[] ids){
        // Before setup succeeds, or after it failed, this returns without calling any listener
        // method, so the caller gets no callback at all.
        if (!mIsInited)
            return;

        logDebug("Querying inventory...");
        mHelper.queryInventoryAsync(true, Arrays.asList(ids), new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                logDebug("Query inventory finished.");
                // Have we been disposed of in the meantime? If so, quit.
                if(mHelper == null)
                    return;

                if (result.isFailure()) {
                    logError("LoadInventory failed: " + result.getMessage());
                    if(mListener != null)
                        mListener.onInventoryLoadFailed(result.getResponse(), result.getMessage());
                    return;
                }

                logDebug("Query inventory was successful.");
                // Replaces the whole cache, including purchases appended since the last load.
                // ConsumeItem only finds purchases that are in this list.
                _purchases = inv.getAllPurchases();

                if(mListener != null)
                    mListener.onInventoryLoadSuccess(inv);
            }
        });
    }

    /**
     * Process result of launched in-app activity.
     * @param requestCode Request code of parent activity in "onActivityResult" function.
     * @param resultCode Response code of activity in parent activity action function result.
     * @param data Result data of parent activity.
     * @return Is can be handled action from activity on current activity scope or not.
     */
    public boolean ProcessActivityResult(int requestCode, int resultCode, Intent data){
        // Returns false before setup or after Destroy(), so the activity can offer the result to
        // its other handlers.
        if (mIsInited && mHelper != null) {
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Start purchase item.
     * @param itemSku Identifier of purchase on google play.
     * @param purchasePayload Special payload data for processing after purchase.
     * @param accountPayload Account payload identifier.
     */
    public void PurchaseItem(final String itemSku, final String purchasePayload, final String accountPayload ){
        logDebug("Start purchase:"+itemSku+" and payload: "+purchasePayload+" and accountId: "+accountPayload);
        // Must not be called after Destroy(), because mHelper is then null. The result arrives
        // through ProcessActivityResult under RC_REQUEST.
        mHelper.launchPurchaseFlow(mActivity, itemSku, RC_REQUEST, mPurchaseFinishedListener, purchasePayload, accountPayload);
    }

    /**
     * Start consume item for supporting ability of repeat purchase of item.
     * @param itemSku Identifier of purchase on google play.
     */
    public void ConsumeItem(final String itemSku){
        logDebug("Start consume "+ itemSku);
        // Only the first cached purchase with a matching SKU is used. A matching subscription is
        // found but never consumed, and then no listener method fires.
        for (Purchase _purchase : _purchases) {
            if(_purchase == null) continue;
            if(_purchase.getSku().equals(itemSku)) {
                if(!_purchase.mItemType.equals("subs")) {
                    mHelper.consumeAsync(_purchase, mConsumeFinishedListener);
                }
                return;
            }
        }

        logWarn("Cant find item for consume");
        // -1000 is reported only when nothing in the cache matches, so it never comes from the
        // billing service.
        if(mListener != null)
            mListener.onConsumeFailed(-1000, "Cant find item with id: "+itemSku + " for consume");
    }

    /**
     * Start purchase item.
     * @param itemSku Identifier of purchase on google play.
     * @param purchasePayload Special payload data for processing after purchase.
     * @param accountPayload Account payload identifier.
     */
    public void PurchaseSubscription(final String itemSku, final String purchasePayload, final String accountPayload, String[] oldSkus ){
        logDebug("Start purchase:"+itemSku+" and payload: "+purchasePayload+" and accountId: "+accountPayload);
        // Uses the same request code and finish listener as PurchaseItem, so the result is routed
        // and cached the same way.
        mHelper.launchSubscriptionPurchaseFlow(mActivity, itemSku, RC_REQUEST, mPurchaseFinishedListener, purchasePayload, accountPayload, oldSkus);
    }

    /**
     * Remove bridge child objects.
     */
    public void Destroy(){
        logDebug("destroying...");
        // Pending callbacks check mHelper for null and drop late results. Calling Destroy() twice
        // is harmless.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Setup for player ability to play on their account purchases.
     */
    private void Init() {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                logDebug("Setup finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;

                if (result.isFailure()) {
                    logWarn("Problem setting up in-app billing: " + result);
                    if(mListener != null)
                        mListener.onBillingInitFailed(result.getResponse(), result.getMessage());
                    return;
                }

                logDebug("Setup successful");
                // Set only here, so a failed setup leaves purchases disabled for the life of this
                // instance.
                mIsInited = true;

                if(mListener != null)
                    mListener.onBillingInitSuccess();
            }
        });
    }

    // Add to the _purchases cache after successful purchase
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            logDebug("Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isFailure()) {
                logError("Error purchasing: " + result);
                if(mListener != null)
                    mListener.onPurchaseFailed(result.getResponse(), result.getMessage());
                return;
            }

            logDebug("Purchase successful.");
            // Cached so ConsumeItem can find it before the next LoadInventory replaces the list.
            _purchases.add(purchase);

            if(mListener != null)
                mListener.onPurchaseSuccess(purchase);
        }
    };

    // Remove from the _purchases cache after successful consume
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            logDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            logDebug("Consume Purchase info - " + purchase.toString());
            logDebug("Signature:" + purchase.getSignature());

            logDebug("Consume IabResult info - " + result.toString());

            if (result.isFailure()) {
                logError("Error while consuming: " + result);
                if(mListener != null)
                    mListener.onConsumeFailed(result.getResponse(), result.getMessage());
                return;
            }
            logDebug("Consumption successful.");
            // Removes at most one matching entry, so the same SKU can be consumed again only after
            // a new purchase or load.
            _purchases.remove(purchase);

            if(mListener != null)
                mListener.onConsumeSuccess(purchase);
        }
    };

    /**
     * Only debug output is gated by the flag. Errors and warnings are always logged.
     */
    private void logDebug(String message){
        if(gpDebugLog){
            Log.d(TAG, message);
        }
    }

    private void logError(String message){
        Log.e(TAG, "GooglePlay In-app billing error: " + message );
    }

    private void logWarn(String message){
        Log.w(TAG, "GooglePlay In-app billing warning: " + message );
    }

}
