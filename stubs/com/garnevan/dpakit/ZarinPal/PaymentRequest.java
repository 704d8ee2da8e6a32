// Stand-in for the ZarinPal payment request bundled in dpakit (com.garnevan.dpakit.ZarinPal, served by no registry).
package com.garnevan.dpakit.ZarinPal;

import com.garnevan.dpakit.Dialogs.PaymentDialog;

public class PaymentRequest {
    private String merchantID;
    private long amount;
    private String description;
    private String mobile;
    private String email;
    private String callbackURL;
    private PaymentDialog.IOpration afterRun;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setAfterRun(PaymentDialog.IOpration afterRun) {
        this.afterRun = afterRun;
    }
}
