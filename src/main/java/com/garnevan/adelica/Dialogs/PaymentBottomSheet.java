/*
 * Shows a full-width bottom sheet with a purchase description and price, and starts a payment
 * request when its button is tapped. Callers configure it with the chained setters before show(),
 * because onCreate copies mBuyDesc and mAmount into the views and requestPayment reads all the
 * stored fields. The IOpration listener goes to the payment request, and its onRejectPayment runs
 * on a back press. A request with status 100 launches the gateway intent for a result; any other
 * status shows a failure toast.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.garnevan.adelica.R;
import com.garnevan.dpakit.Dialogs.PaymentDialog;
import com.garnevan.dpakit.Units.HandleUnit;
import com.garnevan.dpakit.ZarinPal.OnCallbackRequestPaymentListener;
import com.garnevan.dpakit.ZarinPal.PaymentRequest;
import com.garnevan.dpakit.ZarinPal.ZarinPal;

public class PaymentBottomSheet extends Dialog {
    private AppCompatTextView mPbsTxtDescription, mPbsTxtPrice, mPbsBtnPayment;
    private Activity mActivity;
    private String mAmount,mMobile,mEmail,mBuyDesc;
    /**
     * Request code passed to startActivityForResult, so the host activity's onActivityResult
     * receives 110.
     */
    private int REQUEST_RESULT=110;

    /**
     * Adds nothing to PaymentDialog.IOpration and lets the same listener type be used here.
     */
    public interface IOpration extends PaymentDialog.IOpration {

    }
    public IOpration onOpration=null;

    public PaymentBottomSheet(@NonNull Activity activity) {
        super(activity);
        mActivity = activity;

    }

    /**
     * Each setter returns this for chaining and must be called before show().
     */
    public PaymentBottomSheet setOnClickBtns(IOpration onOpration) {
        this.onOpration = onOpration;
        return this;
    }

    public PaymentBottomSheet setAmount(String amount) {
        mAmount = amount;
        return this;
    }

    public PaymentBottomSheet setMobile(String mobile) {
        mMobile = mobile;
        return this;
    }

    public PaymentBottomSheet setEmail(String email) {
        mEmail = email;
        return this;
    }

    public PaymentBottomSheet setBuyDescription(String desc) {
        mBuyDesc = desc;
        return this;
    }

    private void initViews() {
        mPbsTxtDescription = findViewById(R.id.pbs_txt_description);
        mPbsTxtPrice = findViewById(R.id.pbs_txt_price);
        mPbsBtnPayment = findViewById(R.id.pbs_btn_payment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payment_bottom_sheet);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;
        initViews();
        mPbsTxtDescription.setText(mBuyDesc);
        mPbsTxtPrice.setText(mAmount);
        mPbsBtnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is asynchronous, so the sheet closes right away without waiting for
                // the gateway's answer.
                requestPayment();
                dismiss();
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Assumes a listener was set through setOnClickBtns.
        onOpration.onRejectPayment();
    }

    private void requestPayment() {
        ZarinPal purchase = ZarinPal.getPurchase(getContext());
        PaymentRequest payment = ZarinPal.getPaymentRequest();

        payment.setMerchantID("YOUR_MERCHANT_ID");
        // The amount text goes through ClearSigns before Long.parseLong, which throws
        // NumberFormatException if anything non-numeric remains.
        payment.setAmount(Long.parseLong(HandleUnit.HandleString.ClearSigns(mAmount)));
        payment.setDescription(mBuyDesc);
        payment.setMobile(mMobile);
        payment.setEmail(mEmail);
        // Hands the caller's listener to the payment request.
        payment.setAfterRun(onOpration);
        payment.setCallbackURL("footballica://zarrinPayment");

        purchase.startPayment(payment, new OnCallbackRequestPaymentListener() {
            @Override
            public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {

                // Only status 100 opens the gateway; every other status leaves the user with a
                // toast.
                if (status == 100) {
                    mActivity.startActivityForResult(intent, REQUEST_RESULT);
                    dismiss();
                } else {
                    Toast.makeText(getContext(), mActivity.getString(R.string.messOperationFailedOnBuy), Toast.LENGTH_LONG).show();
                }

            }
        });
    }
}
