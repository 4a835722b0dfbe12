/*
 * Tests PurchaseHelper's billing flow against IabHelper through a Robolectric activity. It covers
 * setup, loading product details, buying with the store screen answered through activity results,
 * consuming, and the failure codes the game receives. Subscriptions pass the ids they replace, are
 * never consumed, and end when an activity is destroyed. PurchaseHelper's state is static, so each
 * test starts by destroying it.
 */
package com.cymeza.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.vending.billing.IabHelper;

import com.cymeza.CustomCymezaActivity;
import com.cymeza.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The purchase data that the store screen returns. The game must get it back unchanged as "p".
     */
    private static final String PURCHASE_JSON = "{\"productId\":\"gems\",\"orderId\":\"GPA.1\"}";

    private CustomCymezaActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clears billing state left in the static helper by an earlier test before a new activity
        // starts.
        PurchaseHelper.Destroy();
        activity = Game.start();
        // Registers "gems" with a price of 1990000 micros in EUR. This is the only product the
        // later store load finds.
        IabHelper.addProduct("{\"productId\":\"gems\",\"price_amount_micros\":1990000,\"price_currency_code\":\"EUR\"}");
    }

    /** Starts a purchase of gems and answers the store's screen with the given result. */
    private ShadowActivity.IntentForResult buyGems(int resultCode, Intent answer) {
        PurchaseHelper.PurchaseItem("gems", "payload", "account");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers the store screen's answer as that activity's result.
        shadowOf(activity).receiveResult(started.intent, resultCode, answer);
        return started;
    }

    @Test
    public void initLoadPurchaseAndConsume() throws Exception {
        PurchaseHelper.Init("Shop");
        // A successful setup sends an empty message.
        assertEquals("", Game.last("Shop", "OnInitCompleteSuccess"));
        assertTrue(PurchaseHelper.CanMakePurchases());

        // Product ids are separated by semicolons. Only "gems" is known, so one detail comes back.
        PurchaseHelper.LoadStore("gems;coins");
        assertEquals("", Game.last("Shop", "OnInventoryLoadSuccess"));
        assertEquals(1, PurchaseHelper.ProductDetails.length);
        // "GEMS" finds "gems", so the lookup ignores case.
        assertEquals("gems", PurchaseHelper.GetDetailsById("GEMS").getSku());

        Intent answer = new Intent()
                .putExtra(IabHelper.RESPONSE_CODE, 0)
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, PURCHASE_JSON)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "sig");
        ShadowActivity.IntentForResult started = buyGems(Activity.RESULT_OK, answer);
        // Purchases are started under request code 10001 with the product id and the item type
        // "inapp".
        assertEquals(10001, started.requestCode);
        assertEquals("gems", started.intent.getStringExtra(IabHelper.ITEM_ID));
        assertEquals("inapp", started.intent.getStringExtra(IabHelper.ITEM_TYPE));
        JSONObject bought = new JSONObject(Game.last("Shop", "OnPurchaseSuccess"));
        assertEquals(PURCHASE_JSON, bought.getString("p"));
        assertEquals("sig", bought.getString("s"));
        // "a" is the price in units: 1990000 micros / 1,000,000 = 1.99. "c" is the currency code.
        assertEquals(1.99, bought.getDouble("a"), 1e-9);
        assertEquals("EUR", bought.getString("c"));

        PurchaseHelper.ConsumeItem("gems");
        // Consuming the bought item sends an empty success message.
        assertEquals("", Game.last("Shop", "OnConsumeSuccess"));
    }

    @Test
    public void errorsReachTheGame() throws Exception {
        PurchaseHelper.Init("Shop");
        // Setup has not answered yet.
        assertFalse(PurchaseHelper.CanMakePurchases());
        // The error code sent here is -1.
        assertEquals(-1, new JSONObject(Game.last("Shop", "OnErrorOccurred")).getInt("c"));

        buyGems(Activity.RESULT_CANCELED, null);
        // A cancelled store screen gives failure code 1 and no success message.
        assertEquals(1, new JSONObject(Game.last("Shop", "OnPurchaseFailed")).getInt("c"));
        assertNull(Game.last("Shop", "OnPurchaseSuccess"));

        PurchaseHelper.ConsumeItem("unknown");
        // Consuming a product that was never bought gives failure code -1000.
        assertEquals(-1000, new JSONObject(Game.last("Shop", "OnConsumeFailed")).getInt("c"));
    }

    @Test
    public void subscriptionReplacesOldSkusIsNotConsumedAndDestroyEndsBilling() throws Exception {
        PurchaseHelper.Init("Shop");
        // Idling lets setup complete before the subscription is started.
        Game.idle();
        PurchaseHelper.PurchaseSubscription("vip", "payload", "account", "old1;old2");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("subs", started.intent.getStringExtra(IabHelper.ITEM_TYPE));
        // The replaced ids, separated by semicolons, are passed to the store screen as an array in
        // the same order.
        assertEquals("old2", started.intent.getStringArrayExtra(IabHelper.SKUS_TO_REPLACE)[1]);
        // This answer has no response code extra, yet the purchase still succeeds.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, "{\"productId\":\"vip\"}")
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "sig"));
        assertEquals("{\"productId\":\"vip\"}", new JSONObject(Game.last("Shop", "OnPurchaseSuccess")).getString("p"));

        PurchaseHelper.ConsumeItem("vip");
        // A subscription is not consumed, so neither a success nor a failure message is sent.
        assertNull(Game.last("Shop", "OnConsumeSuccess"));
        assertNull(Game.last("Shop", "OnConsumeFailed"));

        // The activity's end destroys billing.
        Robolectric.buildActivity(CustomCymezaActivity.class).setup().destroy();
        assertFalse(PurchaseHelper.CanMakePurchases());
        // After that, the error message ends with "[false]".
        assertTrue(new JSONObject(Game.last("Shop", "OnErrorOccurred")).getString("m").endsWith("[false]"));
    }
}
