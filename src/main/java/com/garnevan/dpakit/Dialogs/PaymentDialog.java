package com.garnevan.dpakit.Dialogs;

// only its callback interface is used by the app (PaymentBottomSheet.IOpration extends it)
public class PaymentDialog {

    /**
     * Callbacks of a payment flow; nothing here fixes their order or thread.
     */
    public interface IOpration {
        void onConfirmPayment();

        void onRejectPayment();

        void onBankResponsed();
    }
}
