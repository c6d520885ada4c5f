/*
 * Runs as a Runnable that hands a purchase outcome to one of two subclass callbacks, chosen by the
 * state given to the constructor; setPurchase must be called before run for the success path to
 * receive a purchase.
 */
package ua.rallezo.in_app_billing.runnable;

import ua.rallezo.in_app_billing.Purchase;

public abstract class AbstractPurchaseResultRunnable implements Runnable {

    private int purchaseState;
    private String orderId;
    private String sku;
    private Purchase purchase;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public AbstractPurchaseResultRunnable(String sku ,int purchaseState) {
        this.purchaseState = purchaseState;
        this.sku=sku;
    }

    /**
     * Any state other than the two checked values calls neither callback.
     */
    @Override
    public void run() {
        // 4096 marks a successful purchase, 8192 a failed one
        if (purchaseState == 4096) {
            // Passes whatever setPurchase last stored, which is null if it was never called.
            onSuccess(purchase);

        } else if (purchaseState == 8192) {
            onFailed(sku);
        }
    }

    protected abstract void onFailed(String sku);

    protected abstract void onSuccess(Purchase purchase);


}
