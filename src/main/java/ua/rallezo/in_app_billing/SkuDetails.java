/*
 * Parses one catalog product from JSON text and keeps the price exactly as the store formats it,
 * such as "$12.50", along with its currency code.
 */
package ua.rallezo.in_app_billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of the store's catalog, read from the store's JSON.
 */
public class SkuDetails {

    private final String sku;
    private final String price;
    private final String currency;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // All three keys are required; if any one is missing, the constructor throws
        // JSONException.
        sku = o.getString("productId");
        price = o.getString("price");
        currency = o.getString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
