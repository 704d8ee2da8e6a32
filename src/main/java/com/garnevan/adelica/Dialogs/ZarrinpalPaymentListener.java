/*
 * Receives the payment sheet's three callbacks for a purchase started in ShopConfirmDialog. Each
 * callback only writes a debug log line under the tag Zarrinpal.
 */
package com.garnevan.adelica.Dialogs;

import android.util.Log;

class ZarrinpalPaymentListener implements PaymentBottomSheet.IOpration {
    /**
     * The dialog that created this listener, fixed at construction.
     */
    final  ShopConfirmDialog owner;

    ZarrinpalPaymentListener(ShopConfirmDialog owner)
    {
        this.owner=owner;
    }

    @Override
    public void onConfirmPayment() {
        Log.d("Zarrinpal","onConfirmPayment");
    }

    @Override
    public void onRejectPayment() {
        Log.d("Zarrinpal","onRejectPayment");
    }

    @Override
    public void onBankResponsed() {
        Log.d("Zarrinpal","onBankResponsed");
    }
}
