/*
 * Checks the subscription plans dialog opened from drawer item 1. Prices and savings come from the
 * store's catalog; an unpaid purchase changes nothing, while a paid one stores the purchased flag,
 * unlocks more countries and stops ads. A discount compares a longer plan with the monthly price
 * times its number of months, rounded to a whole percent.
 */
package com.fenvotor.proxyvpn.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.fenvotor.proxyvpn.AppTestBase;
import com.fenvotor.proxyvpn.R;
import com.fenvotor.proxyvpn.utils.ad.AdUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import host.DeviceHost;
import ua.rallezo.in_app_billing.Inventory;
import ua.rallezo.in_app_billing.SkuDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SubscribePlansTest extends AppTestBase {

    /**
     * Opens the launcher, then the plans dialog through drawer item 1, and finds the dialog by its
     * tag.
     */
    private SubscribePlansDialog openPlans() throws Exception {
        startLauncher();
        click(R.id.btn_menu);
        ((LinearLayout) launcher.findViewById(R.id.drawer_menu)).getChildAt(1).performClick();
        DeviceHost.idle(100);
        return (SubscribePlansDialog) launcher.getFragmentManager().findFragmentByTag(SubscribePlansDialog.TAG);
    }

    /**
     * Reads text inside the dialog's own view, unlike the base class's text(), which searches the
     * launcher.
     */
    private String text(SubscribePlansDialog plans, int id) {
        return ((TextView) plans.getView().findViewById(id)).getText().toString();
    }

    private void choose(SubscribePlansDialog plans, int id) throws Exception {
        plans.getView().findViewById(id).performClick();
        DeviceHost.idle(100);
    }

    @Test
    public void pricesAndDiscountsComeFromTheStore() throws Exception {
        SubscribePlansDialog plans = openPlans();
        // Each price is shown as the store's price string followed by the currency code.
        assertEquals("4,99 € EUR", text(plans, R.id.tv_price_1));
        assertEquals("24,99 € EUR", text(plans, R.id.tv_price_6));
        assertEquals("44,99 € EUR", text(plans, R.id.tv_price_12));
        // Six months: 24,99 against 6 × 4,99 = 29,94 is about 83.5%, a saving of 16.5%, shown as
        // 17%; twelve months: 44,99 against 59,88 saves about 24.9%, shown as 25%.
        assertEquals("Save 17%", text(plans, R.id.tv_bonus_6));
        assertEquals("Save 25%", text(plans, R.id.tv_bonus_12));

        choose(plans, R.id.btnBack);
        // Back removes the dialog from the fragment manager.
        assertNull(launcher.getFragmentManager().findFragmentByTag(SubscribePlansDialog.TAG));
    }

    @Test
    public void dollarPricesAreParsed() throws Exception {
        SubscribePlansDialog plans = openPlans();
        // Replaces the store's prices directly; org.json accepts the unquoted keys and values in
        // this JSON, and with no purchases the inventory only carries prices.
        plans.updatePlansPrices(new Inventory(Arrays.asList(
                new SkuDetails("{productId:unblocker_month_subscription,price:'$12.50',price_currency_code:USD}"),
                new SkuDetails("{productId:unblocker_six_month_subscription,price:'$60.00',price_currency_code:USD}"),
                new SkuDetails("{productId:unblocker_one_year_subscription,price:'$105.00',price_currency_code:USD}")),
                new ArrayList<>()));
        assertEquals("$12.50 USD", text(plans, R.id.tv_price_1));
        // Six months: 60.00 against 6 × 12.50 = 75 saves exactly 20%; twelve months: 105 against
        // 150 saves 30%.
        assertEquals("Save 20%", text(plans, R.id.tv_bonus_6));
        assertEquals("Save 30%", text(plans, R.id.tv_bonus_12));
    }

    @Test
    public void unpaidPurchaseGrantsNothing() throws Exception {
        SubscribePlansDialog plans = openPlans();
        // The billing answer is unpaid, as set before each test.
        choose(plans, R.id.lay_btn_1_month);

        Dialog spinner = ShadowDialog.getLatestDialog();
        // The purchase showed a progress dialog, which must be closed again.
        assertTrue(spinner instanceof ProgressDialog);
        assertFalse(spinner.isShowing());
        // A default of true makes this pass only if false was actually stored.
        assertFalse(prefs.getBoolean("com.rallezo.tool.core.purchased", true));
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.tv_elite).getVisibility());
        // Only the three free countries stay listed.
        assertEquals(3, ((RecyclerView) launcher.findViewById(R.id.rvCountryList)).getAdapter().getItemCount());
    }

    @Test
    public void paidPurchaseUnlocksTheBoughtServersAndStopsAds() throws Exception {
        SubscribePlansDialog plans = openPlans();
        // Set after opening, so only this purchase is answered paid.
        StoreBillingService.setAnswerPaidForTest(true);
        choose(plans, R.id.lay_btn_12_month);

        assertTrue(prefs.getBoolean("com.rallezo.tool.core.purchased", false));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.tv_elite).getVisibility());
        // Two bought countries join the three free ones.
        assertEquals(5, ((RecyclerView) launcher.findViewById(R.id.rvCountryList)).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.adview_banner).getVisibility());
        // A one-element array lets the lambda record that it ran.
        final boolean[] done = {false};
        // showBlock must run the callback before it returns, because the assertion follows at
        // once.
        AdUtils.getInstance().showBlock(AdUtils.AbBlockPosition.CONNECT_BLOCK, () -> done[0] = true);
        assertTrue(done[0]);
    }
}
