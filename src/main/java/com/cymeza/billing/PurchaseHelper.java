/*
 * Bridges a Unity game to in-app billing through one static GooglePlayBilling instance. Init
 * stores the name of the Unity object that receives results and creates the billing object once.
 * Without that object, the request methods only log and return. Requests go to the billing object,
 * some of them on the activity's UI thread. Outcomes come back through the listener built in
 * CreateBilling, which forwards each one to the receiver with UnitySendMessage, with errors as
 * small JSON strings. A successful inventory load fills ProductDetails and Purchases, which
 * GetDetailsById and the purchase-success payload later read.
 */
package com.cymeza.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.vending.billing.GooglePlayBilling;
import android.vending.billing.GooglePlayBillingListener;
import android.vending.billing.Inventory;
import android.vending.billing.Purchase;
import android.vending.billing.SkuDetails;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseHelper
{
    private static final String LOG_TAG = "PurchaseHelper";
    /**
     * Name of the Unity GameObject that gets every callback; while it is null or empty, results
     * are dropped instead of sent.
     */
    private static String ReceiverName;
    /**
     * Null before Init and after Destroy; the request methods check it before use.
     */
    private static GooglePlayBilling mBilling;

    /**
     * Set only by a successful inventory load and replaced whole each time; null until then.
     */
    public static SkuDetails[] ProductDetails;
    public static Purchase[] Purchases;

    public static void Init(String objectName)
    {
        Log.v(LOG_TAG, "Init [ObjectName=" + objectName + "]");

        ReceiverName = objectName;

        // Later calls only change the receiver name and keep the existing billing object, so
        // Destroy must run before a fresh one can be built.
        if (mBilling == null)
        {
            mBilling = CreateBilling(UnityPlayer.currentActivity);
            mBilling.EnableDebugLogging(true);
        }
    }

    public static boolean CanMakePurchases()
    {
        // When billing is missing or refuses, the receiver gets OnErrorOccurred with code -1. For
        // example, an existing instance that refuses sends {"c":-1,"m":"Billing instance is
        // <NULL>, mBilling = [true]"}.
        if ((mBilling == null || !mBilling.CanMakePurchases()))
        {
            if (ReceiverName != null && !ReceiverName.isEmpty())
            {
                String error = getDefaultErrorMessage(-1, String.format("Billing instance is <NULL>, mBilling = [%b]", mBilling != null));
                UnityPlayer.UnitySendMessage(ReceiverName, "OnErrorOccurred", error);
            }
        }

        if (mBilling == null || !mBilling.CanMakePurchases())
        {
            return false;
        }

        return true;
    }

    public static void LoadStore(String identifiers)
    {
        if (mBilling == null)
        {
            Log.v(LOG_TAG, "LoadStore: Plugin is not inited!");
            return;
        }

        if (identifiers == null)
        {
            Log.v(LOG_TAG, "LoadStore: identifiersArray is null!");
            return;
        }

        // Identifiers arrive as one semicolon-separated string: "gold;gems" becomes two entries,
        // while an empty string becomes one empty entry.
        final String[] identifiersArray = identifiers.split(";");
        // The load runs on the activity's UI thread rather than on the calling thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mBilling.LoadInventory(identifiersArray);
            }
        });
    }

    public static void PurchaseItem(String itemId, String developerPayload, String observerData)
    {
        if (mBilling == null)
        {
            Log.v(LOG_TAG, "PurchaseItem: Plugin is not inited!");
            return;
        }

        // Unlike LoadStore and ConsumeItem, this call runs on the caller's thread.
        mBilling.PurchaseItem(itemId, developerPayload, observerData);
    }

    public static void ConsumeItem(final String itemId)
    {
        if (mBilling == null)
        {
            Log.v(LOG_TAG, "ConsumeItem: Plugin is not inited!");
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mBilling.ConsumeItem(itemId);
            }
        });
    }

    public static void PurchaseSubscription(String itemId, String developerPayload, String observerData, String oldSkus)
    {
        if (mBilling == null)
        {
            Log.v(LOG_TAG, "PurchaseSubscription: Plugin is not inited!");
            return;
        }

        // A null or empty list stays a zero-length array instead of the [""] that split would
        // give; "a;b" gives two old SKUs.
        String[] oldSkusArray = new String[0];

        if (oldSkus != null && !oldSkus.isEmpty())
        {
            oldSkusArray = oldSkus.split(";");
        }

        mBilling.PurchaseSubscription(itemId, developerPayload, observerData, oldSkusArray);
    }

    public static void Destroy()
    {
        if (mBilling != null)
        {
            // Nulling the field lets a later Init build a new instance.
            mBilling.Destroy();
            mBilling = null;
        }
    }

    public static boolean ProcessActivityResult(int requestCode, int responseCode, Intent data)
    {
        if (mBilling != null)
        {
            return mBilling.ProcessActivityResult(requestCode, responseCode, data);
        }

        // False whenever Init hasn't run or Destroy has cleared the instance.
        return false;
    }

    public static SkuDetails GetDetailsById(String id)
    {
        if (ProductDetails == null || id == null)
        {
            return null;
        }

        // Linear, case-insensitive scan that returns the first match, so "GOLD" finds sku "gold";
        // the result stays null until an inventory load fills ProductDetails.
        for (int i = 0; i < ProductDetails.length; i++)
        {
            SkuDetails productDetails = ProductDetails[i];
            if (productDetails.getSku().equalsIgnoreCase(id))
            {
                return productDetails;
            }
        }

        return null;
    }

    private static GooglePlayBilling CreateBilling(Activity activity)
    {
        // Success callbacks other than purchases send an empty string, and failure callbacks send
        // the JSON built by getDefaultErrorMessage.
        return new GooglePlayBilling(activity, new GooglePlayBillingListener()
        {
            @Override
            public void onBillingInitSuccess()
            {
                if (ReceiverName != null && !ReceiverName.isEmpty())
                {
                    UnityPlayer.UnitySendMessage(ReceiverName, "OnInitCompleteSuccess", "");
                }
            }

            @Override
            public void onBillingInitFailed(int responseCode, String message)
            {
                if (ReceiverName != null && !ReceiverName.isEmpty())
                {
                    String error = getDefaultErrorMessage(responseCode, message);
                    UnityPlayer.UnitySendMessage(ReceiverName, "OnInitFailed", error);
                }
            }

            @Override
            public void onInventoryLoadSuccess(Inventory inventory)
            {
                // A null inventory leaves the previous arrays in place and notifies no one.
                if (inventory == null)
                {
                    return;
                }

                List<SkuDetails> skuDetails = inventory.getAllSku();
                ProductDetails = skuDetails.toArray(new SkuDetails[skuDetails.size()]);

                List<Purchase> purchases = inventory.getAllPurchases();
                Purchases = purchases.toArray(new Purchase[purchases.size()]);

                if (ReceiverName != null && !ReceiverName.isEmpty())
                {
                    UnityPlayer.UnitySendMessage(ReceiverName, "OnInventoryLoadSuccess", "");
                }
            }

            @Override
            public void onInventoryLoadFailed(int responseCode, String message)
            {
                if (ReceiverName != null && !ReceiverName.isEmpty())
                {
                    String error = getDefaultErrorMessage(responseCode, message);
                    UnityPlayer.UnitySendMessage(ReceiverName, "OnInventoryLoadFailed", error);
                }
            }

            @Override
            public void onPurchaseSuccess(Purchase purchase)
            {
                // Looked up before the receiver check, from the last loaded inventory; a SKU that
                // was never loaded yields no price.
                SkuDetails details = GetDetailsById(purchase.getSku());

                if (ReceiverName != null && !ReceiverName.isEmpty())
                {
                    // Payload keys: p is the purchase's original JSON, s its signature, a the
                    // price amount, c the currency code. When details is null, putting null
                    // removes a and c, so they are absent rather than null.
                    JSONObject response = new JSONObject();

                    try
                    {
                        response.put("p", purchase.getOriginalJson());
                        response.put("s", purchase.getSignature());
                        response.put("a", details != null ? details.getPriceAmount() : null);
                        response.put("c", details != null ? details.getPriceCurrencyCode() : null);
                    }
                    catch (JSONException e)
                    {
                        // A failed put keeps the keys already added, and the message is still
                        // sent.
                        e.printStackTrace();
                    }

                    UnityPlayer.UnitySendMessage(ReceiverName, "OnPurchaseSuccess", response.toString());
                }
            }

            @Override
            public void onPurchaseFailed(int responseCode, String message)
            {
                if (ReceiverName != null && !ReceiverName.isEmpty())
                {
                    String error = getDefaultErrorMessage(responseCode, message);
                    UnityPlayer.UnitySendMessage(ReceiverName, "OnPurchaseFailed", error);
                }
            }

            @Override
            public void onConsumeSuccess(Purchase purchase)
            {
                // The consumed purchase isn't passed on; the receiver only learns that a consume
                // succeeded.
                if (ReceiverName != null && !ReceiverName.isEmpty())
                {
                    UnityPlayer.UnitySendMessage(ReceiverName, "OnConsumeSuccess", "");
                }
            }

            @Override
            public void onConsumeFailed(int responseCode, String message)
            {
                if (ReceiverName != null && !ReceiverName.isEmpty())
                {
                    String error = getDefaultErrorMessage(responseCode, message);
                    UnityPlayer.UnitySendMessage(ReceiverName, "OnConsumeFailed", error);
                }
            }
        });
    }

    /**
     * Builds the shared error payload: code 7 with message "x" gives {"c":7,"m":"x"}, and a null
     * message leaves out m.
     */
    private static String getDefaultErrorMessage(int responseCode, String message)
    {
        JSONObject response = new JSONObject();
        try
        {
            response.put("c", responseCode);
            response.put("m", message);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return response.toString();
    }

}
