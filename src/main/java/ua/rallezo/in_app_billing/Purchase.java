/*
 * Parses one purchase record from JSON text into its product id, order id and developer payload.
 */
package ua.rallezo.in_app_billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned subscription, read from the store's JSON.
 */
public class Purchase {

    private final String sku;
    private final String orderId;
    private final String developerPayload;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // productId is required: getString throws JSONException when it is missing, so
        // construction fails.
        sku = o.getString("productId");
        // orderId and developerPayload are optional; optString yields "" instead of failing when
        // either is absent.
        orderId = o.optString("orderId");
        developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
