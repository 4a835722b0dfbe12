/*
 * Stand-in for the external billing client's SkuDetails (see IabHelper): a product as the store
 * describes it in its product JSON.
 */
package android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mSku;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public double getPriceAmount() {
        return mPriceAmountMicros / 1000000.0;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
