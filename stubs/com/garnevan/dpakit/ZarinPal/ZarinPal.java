// Stand-in for the ZarinPal payment gateway client bundled in dpakit (com.garnevan.dpakit.ZarinPal, served by no
// registry). It answers unpaid: the gateway knows no merchant here, so every payment request is refused with
// status -2 (ZarinPal's "merchant code not accepted"; 100 would mean accepted) and no gateway address; with no bank
// round-trip, the request's afterRun is never called. Answers arrive on the main thread.
package com.garnevan.dpakit.ZarinPal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZarinPal {
    private static final int STATUS_MERCHANT_NOT_ACCEPTED = -2;

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    public void startPayment(PaymentRequest request, OnCallbackRequestPaymentListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onCallbackResultPaymentRequest(STATUS_MERCHANT_NOT_ACCEPTED, null, null, null));
    }
}
