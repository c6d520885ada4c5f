package com.android.vending.billing;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing service (not part of this build). Its catalog comes from
 * store-catalog.json (stubs/data). It answers unpaid: a purchase gives nothing and nothing is
 * owned, unless a test itself calls setAnswerPaidForTest(true).
 */
public class StoreBillingService {

    private static StoreBillingService instance;
    private static boolean answerPaid = false;

    private final JsonArray catalog;
    private final List<String> owned = new ArrayList<>();

    private StoreBillingService(JsonArray catalog) {
        this.catalog = catalog;
    }

    public static synchronized StoreBillingService getInstance(Context context) {
        if (instance == null) {
            try (Reader reader = new InputStreamReader(
                    StoreBillingService.class.getResourceAsStream("/store-catalog.json"), StandardCharsets.UTF_8)) {
                instance = new StoreBillingService(JsonParser.parseReader(reader).getAsJsonArray());
            } catch (Exception e) {
                throw new IllegalStateException("store-catalog.json", e);
            }
        }
        return instance;
    }

    /**
     * For tests only: true makes the next purchases complete. False also forgets what was owned.
     */
    public static synchronized void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
        if (!paid && instance != null) {
            instance.owned.clear();
        }
    }

    /**
     * The catalog entries of the given products, as JSON.
     */
    public synchronized List<String> getSkuDetails(List<String> skus) {
        List<String> result = new ArrayList<>();
        for (JsonElement item : catalog) {
            if (skus.contains(item.getAsJsonObject().get("productId").getAsString())) {
                result.add(item.toString());
            }
        }
        return result;
    }

    /**
     * The owned purchases, as JSON.
     */
    public synchronized List<String> getPurchases() {
        return new ArrayList<>(owned);
    }

    /**
     * The completed purchase as JSON, or null when the buyer did not pay.
     */
    public synchronized String buy(String sku, String payload) {
        if (!answerPaid) {
            return null;
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("productId", sku);
        purchase.addProperty("orderId", "order." + (owned.size() + 1));
        purchase.addProperty("developerPayload", payload);
        owned.add(purchase.toString());
        return purchase.toString();
    }
}
