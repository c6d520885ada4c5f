package ua.rallezo.in_app_billing;

import android.content.Context;
import android.util.Log;

import com.android.vending.billing.StoreBillingService;
import com.rallezo.tool.core.Preferences;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.rallezo.in_app_billing.runnable.AbstractPurchaseResultRunnable;

/**
 * Talks to the store's billing service: the inventory of the subscriptions and the purchase flow.
 * What the store says is owned is stored as "com.rallezo.tool.core.purchased".
 */
public class PurchaseInAppHelper {

    public static final String KEY_PURCHASED = "com.rallezo.tool.core.purchased";
    public static final List<String> SUBSCRIPTIONS = Arrays.asList("unblocker_month_subscription",
            "unblocker_six_month_subscription", "unblocker_one_year_subscription");

    private final StoreBillingService store;
    private final Preferences preferences;

    public PurchaseInAppHelper(Context context, Preferences preferences) {
        this.store = StoreBillingService.getInstance(context);
        this.preferences = preferences;
    }

    /**
     * Reads the catalog of the subscriptions and the owned ones; stores whether any is owned.
     */
    public Inventory queryInventory() {
        List<SkuDetails> details = new ArrayList<>();
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (String json : store.getSkuDetails(SUBSCRIPTIONS)) {
                details.add(new SkuDetails(json));
            }
            for (String json : store.getPurchases()) {
                purchases.add(new Purchase(json));
            }
        } catch (JSONException e) {
            Log.e("PurchaseInAppHelper", "queryInventory", e);
        }
        preferences.putBoolean(KEY_PURCHASED, !purchases.isEmpty());
        return new Inventory(details, purchases);
    }

    /**
     * Buys sku; a completed purchase is handed to successRunnable, anything else runs
     * failRunnable.
     */
    public void purchase(String sku, String payload, AbstractPurchaseResultRunnable successRunnable,
                         AbstractPurchaseResultRunnable failRunnable) {
        String json = store.buy(sku, payload);
        if (json != null) {
            try {
                successRunnable.setPurchase(new Purchase(json));
                preferences.putBoolean(KEY_PURCHASED, true);
                successRunnable.run();
                return;
            } catch (JSONException e) {
                Log.e("PurchaseInAppHelper", "purchase", e);
            }
        }
        failRunnable.run();
    }
}
