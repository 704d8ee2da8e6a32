// Stand-in for the ZarinPal payment request callback bundled in dpakit (com.garnevan.dpakit.ZarinPal, served by no
// registry).
package com.garnevan.dpakit.ZarinPal;

import android.content.Intent;
import android.net.Uri;

public interface OnCallbackRequestPaymentListener {
    void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent);
}
