/*
 * Stand-in for the external billing client's Purchase (see IabHelper): one purchase as the store
 * answered it, its JSON and signature.
 */
package android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    String mItemType;
    private final String mSku;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
