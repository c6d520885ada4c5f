/*
 * Shows three subscription plans with prices and starts an in-app purchase when one is tapped.
 * Placeholder prices and currency come from the arguments and are shown in onCreateView. A later
 * call to updatePlansPrices replaces them with store SKU details and fills in discount percentages
 * for the 6- and 12-month plans against monthly billing. onClick maps each plan to a product id
 * for goToPurchase, which runs the purchase through the hosting Launcher's helper while a spinner
 * is shown. Listener callbacks report a successful purchase and the fragment's destruction.
 */
package com.fenvotor.proxyvpn.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenvotor.proxyvpn.Launcher;
import com.fenvotor.proxyvpn.R;
import com.fenvotor.proxyvpn.utils.SimpleSpinner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.rallezo.in_app_billing.Inventory;
import ua.rallezo.in_app_billing.Purchase;
import ua.rallezo.in_app_billing.PurchaseInAppHelper;
import ua.rallezo.in_app_billing.SkuDetails;
import ua.rallezo.in_app_billing.runnable.AbstractPurchaseResultRunnable;

public class SubscribePlansDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "com.fenvotor.proxyvpn.dialogs.SubscribePlansDialog";

    private static final String KEY_PRICE_1 = "com.fenvotor.proxyvpn.dialogs.SubscribePlansDialog.price_1";
    private static final String KEY_PRICE_2 = "com.fenvotor.proxyvpn.dialogs.SubscribePlansDialog.price_2";
    private static final String KEY_PRICE_3 = "com.fenvotor.proxyvpn.dialogs.SubscribePlansDialog.price_3";
    private static final String KEY_CURRENCY = "com.fenvotor.proxyvpn.dialogs.SubscribePlansDialog.currency";

    /**
     * Empty strings are stored as null, because Bundle.getString(key, default) returns the default
     * for a null value, so onCreateView then shows its fallback prices or "$".
     */
    public static SubscribePlansDialog newInstance(String price_1, String price_2, String price_3, String currency) {
        SubscribePlansDialog frg = new SubscribePlansDialog();

        Bundle args = new Bundle();
        args.putString(KEY_PRICE_1, price_1.isEmpty() ? null : price_1);
        args.putString(KEY_PRICE_2, price_2.isEmpty() ? null : price_2);
        args.putString(KEY_PRICE_3, price_3.isEmpty() ? null : price_3);
        args.putString(KEY_CURRENCY, currency.isEmpty() ? null : currency);
        frg.setArguments(args);

        return frg;
    }

    /**
     * onSubscribePurchased is called after a successful purchase, and SubscribePlansDialogDone
     * from onDestroy.
     */
    public interface OnPlanSelectedListener {
        void onSelect(String planTitle);
        void onSubscribePurchased(Purchase purchase);
        void SubscribePlansDialogDone();
    }

    private OnPlanSelectedListener onPlanSelectedListener = null;

    public void setOnPlanSelectedListener(OnPlanSelectedListener onPlanSelectedListener) {
        this.onPlanSelectedListener = onPlanSelectedListener;
    }

    /**
     * Switch and tag used by logDebug.
     */
    private boolean mDebugLog = true;
    private String mDebugTag = "IabHelper";
    private TextView tvPrice1 = null;
    private TextView tvPrice2 = null;
    private TextView tvPrice3 = null;
    private TextView tv_bonus_6 = null;
    private TextView tv_bonus_12 = null;

    public SubscribePlansDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_subscribe_plans, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        v.findViewById(R.id.lay_btn_1_month).setOnClickListener(this);
        v.findViewById(R.id.lay_btn_6_month).setOnClickListener(this);
        v.findViewById(R.id.lay_btn_12_month).setOnClickListener(this);
        v.findViewById(R.id.btnBack).setOnClickListener(this);

        tvPrice1 = (TextView) v.findViewById(R.id.tv_price_1);
        tvPrice2 = (TextView) v.findViewById(R.id.tv_price_6);
        tvPrice3 = (TextView) v.findViewById(R.id.tv_price_12);
        tv_bonus_6 = (TextView) v.findViewById(R.id.tv_bonus_6);
        tv_bonus_12 = (TextView) v.findViewById(R.id.tv_bonus_12);
        if (getArguments() != null) {
            Bundle args = getArguments();

            String curr = args.getString(KEY_CURRENCY, "$");

            // The format string receives the price first and the currency second; the fallbacks
            // are "5", "25" and "50".
            tvPrice1.setText(String.format(getResources().getString(R.string.etwas_dialog_purchase_price), args.getString(KEY_PRICE_1,"5"), curr));
            tvPrice2.setText(String.format(getResources().getString(R.string.etwas_dialog_purchase_price), args.getString(KEY_PRICE_2,"25"), curr));
            getPrice(args.getString(KEY_PRICE_1, "USD5"));
            getPrice(args.getString(KEY_PRICE_2,"USD5"));
            getPrice(args.getString(KEY_PRICE_3,"USD5"));
            // Bonus labels stay empty until updatePlansPrices computes discounts.
            tv_bonus_6.setText("");

            tvPrice3.setText(String.format(getResources().getString(R.string.etwas_dialog_purchase_price), args.getString(KEY_PRICE_3,"50"), curr));
            tv_bonus_12.setText("");

        }
        return v;
    }

    /**
     * Uses the text views assigned in onCreateView, so it must be called only after the view
     * exists. Each product id must be present in the inventory for getSkuDetails to return
     * details.
     */
    public void updatePlansPrices( Inventory inv ) {
        SkuDetails tmp;

        tmp = inv.getSkuDetails("unblocker_month_subscription");
        tvPrice1.setText(String.format(getResources().getString(R.string.etwas_dialog_purchase_price), tmp.getPrice(), tmp.getCurrency()));

        // The number alone is kept for the discount maths, while the full store price string is
        // what gets displayed.
        String monthPrice = getPrice(tmp.getPrice());

        tmp = inv.getSkuDetails("unblocker_six_month_subscription");
        tvPrice2.setText(String.format(getResources().getString(R.string.etwas_dialog_purchase_price), tmp.getPrice(), tmp.getCurrency()));
        String sixMonthPrice=getPrice(tmp.getPrice());

        tmp = inv.getSkuDetails("unblocker_one_year_subscription");
        // The bonus label is left empty only when both prices are empty; otherwise the discount is
        // computed.
        if ((monthPrice.isEmpty() && sixMonthPrice.isEmpty())) {
          tv_bonus_6.setText("");
        } else {
          // For example, a month price "$4.99" and a six-month price "$24.99" give a full price of
          // 29.94 and a discount of about 16.53.
          tv_bonus_6.setText(getDiscount(6, Float.parseFloat(monthPrice), Float.parseFloat(sixMonthPrice)));
        }

        tvPrice3.setText(String.format(getResources().getString(R.string.etwas_dialog_purchase_price), tmp.getPrice(), tmp.getCurrency()));

        String yearPrice=getPrice(tmp.getPrice());
        if ((monthPrice.isEmpty() && yearPrice.isEmpty())) {
          tv_bonus_12.setText("");
        } else {
          tv_bonus_12.setText(getDiscount(12, Float.parseFloat(monthPrice),Float.parseFloat(yearPrice)));
        }

    }

     private String getPrice(String s) {
        // Matches an optional comma, digits, then optionally any single character (the dot is not
        // escaped) followed by more digits. So "USD5" gives "5", "$4.99" gives "4.99", and "12,50
        // €" matches "12,50", which becomes "12.50" after the comma is replaced.
        Pattern p=Pattern.compile("[,]?[0-9]+(.[0-9]+)?");
        Matcher m=p.matcher(s);
        // group() throws IllegalStateException if find() found nothing, so the input must contain
        // a digit.
        m.find();

        return m.group().replace(",",".");
     }

    /**
     * Percent saved by a plan of some months against paying monthly. Example: 6 months, month 5,
     * plan 25 gives a full price of 30 and (30-25)/30*100 = 16.67. A month price of 0 makes the
     * full price 0, and float division then yields Infinity or NaN rather than throwing.
     */
    private String getDiscount(int months, float monthPrice, float planPrice) {
      float fullPrice=months*monthPrice;

      float disc=(fullPrice-planPrice)/fullPrice*100;
      return String.format(getString(R.string.dialog_prices_discount_format), disc);

    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // Same sizing as the settings dialog: 95% of the display width and height, centred.
            window.setLayout((int) (outMetrics.widthPixels * 0.95f), (int) (outMetrics.heightPixels * 0.95f));
            window.setGravity(Gravity.CENTER);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The listener is told in onDestroy, not onDestroyView, so a view re-created on the same
        // fragment instance does not trigger it.
        if (onPlanSelectedListener != null) {
            onPlanSelectedListener.SubscribePlansDialogDone();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Maps each plan button to the store product id that updatePlansPrices reads prices for;
        // the back button just closes the dialog.
        switch (v.getId()) {
            case R.id.lay_btn_1_month:
                goToPurchase("unblocker_month_subscription");
                break;
            case R.id.lay_btn_6_month:
                goToPurchase("unblocker_six_month_subscription");
                break;
            case R.id.lay_btn_12_month:
                goToPurchase("unblocker_one_year_subscription");
                break;
            case R.id.btnBack:
                dismiss();
                break;
        }
    }

    private void goToPurchase(String sku) {
        Activity activity = getActivity();
        // Purchases need the hosting activity to be a Launcher with a purchase helper; otherwise
        // the tap does nothing.
        if (!(activity instanceof Launcher)) {
            return;
        }
        final Launcher launcher = (Launcher) activity;
        PurchaseInAppHelper helper = launcher.getPurchaseHelper();
        if (helper == null) {
            return;
        }
        // The spinner starts before the purchase begins, and each of the four callbacks below
        // stops it, whichever path is taken.
        SimpleSpinner.start(launcher);
        // Passes the product id twice and two result handlers. Only the first handler's onSuccess
        // reports a purchase to the listener; the second handler only stops the spinner and logs.
        helper.purchase(sku, sku,
                new AbstractPurchaseResultRunnable(sku, 4096) {
                    @Override
                    protected void onSuccess(Purchase purchase) {
                        SimpleSpinner.stop();
                        if (onPlanSelectedListener != null) {
                            onPlanSelectedListener.onSubscribePurchased(purchase);
                            // The elite mark is set only when a listener is present, since it sits
                            // inside the null check.
                            launcher.setEliteMark();
                        }
                        Log.d("UNBLOCKER", "goToPurchase::helper.purchase::AbstractPurchaseResultRunnable::onSuccess:1");
                    }

                    @Override
                    protected void onFailed(String msg) {
                        logDebug("КУПИЛИ = onFailed :(");
                        SimpleSpinner.stop();

                        Log.d("UNBLOCKER", "goToPurchase::helper.purchase::AbstractPurchaseResultRunnable::onFailed:1");
                    }
                },
                new AbstractPurchaseResultRunnable(sku, 8192) {
                    @Override
                    protected void onSuccess(Purchase purchase) {
                        logDebug("НЕ КУПИЛИ = onSuccess :(");
                        SimpleSpinner.stop();
                        Log.d("UNBLOCKER", "goToPurchase::helper.purchase::AbstractPurchaseResultRunnable::onSuccess:2");
                    }

                    @Override
                    protected void onFailed(String msg) {
                        logDebug("НЕ КУПИЛИ = onFailed :(");
                        SimpleSpinner.stop();
                        Log.d("UNBLOCKER", "goToPurchase::helper.purchase::AbstractPurchaseResultRunnable::onFailed:2");
                    }
                });
    }

    /**
     * Writes to the debug tag only while mDebugLog is true.
     */
    void logDebug(String msg) {
        if (mDebugLog)
            Log.d(mDebugTag, msg);
    }
}
