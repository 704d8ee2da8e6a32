/*
 * A builder-style message box with a title, a message and up to three buttons. The setters store
 * values that onCreate applies, so they must be called before show(). The main button is always
 * shown. The second and third buttons appear only when a caption was given, and each button closes
 * the dialog before running its own callback.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit;

public class MessageDialog extends MasterDialog {

    public interface OnBtnClick {
        void onBtnClick();
    }

    private Activity mActivity;
    /**
     * The type defaults to 0 when setMessageType is never called, which gives the same title as 2.
     */
    private int MessageType;
    private String Message = "";
    /**
     * This is the default caption of the main button, kept unless setBtnCaption replaces it.
     */
    private String BtnCaption = "تایید";
    private OnBtnClick OnClickBtn;
    /**
     * A null caption for the alt or option button means that button stays in its layout state.
     */
    private String AltCaption;
    private OnBtnClick OnClickAlt;
    private String OptionCaption;
    private OnBtnClick OnClickOption;

    private StrokeTextView msd_txt_title;
    private AppCompatTextView msd_txt_message;
    private StrokeTextView msd_btn_ok;
    private StrokeTextView msd_btn_alt;
    private StrokeTextView msd_btn_option;

    public MessageDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    // 1: information, 2: warning or error
    public MessageDialog setMessageType(int messageType) {
        MessageType = messageType;
        return this;
    }

    public MessageDialog setMessage(@StringRes int resId) {
        Message = mActivity.getString(resId);
        return this;
    }

    public MessageDialog setMessage(String message) {
        Message = message;
        return this;
    }

    public MessageDialog setBtnCaption(String caption) {
        BtnCaption = caption;
        return this;
    }

    // main button
    public MessageDialog setOnClickBtns(OnBtnClick onBtnClick) {
        OnClickBtn = onBtnClick;
        return this;
    }

    // second button, shown only when set
    public MessageDialog setAltKey(String caption, OnBtnClick onBtnClick) {
        AltCaption = caption;
        OnClickAlt = onBtnClick;
        return this;
    }

    // third button, shown only when set
    public MessageDialog setOptionKey(String caption, OnBtnClick onBtnClick) {
        OptionCaption = caption;
        OnClickOption = onBtnClick;
        return this;
    }

    private void initViews() {
        msd_txt_title = findViewById(R.id.msd_txt_title);
        msd_txt_message = findViewById(R.id.msd_txt_message);
        msd_btn_ok = findViewById(R.id.msd_btn_ok);
        msd_btn_alt = findViewById(R.id.msd_btn_alt);
        msd_btn_option = findViewById(R.id.msd_btn_option);
    }

    /**
     * Makes the button visible, so buttons that are never passed here keep the visibility set in
     * the layout.
     */
    private void setButton(StrokeTextView btn, String caption, final OnBtnClick onBtnClick) {
        btn.setVisibility(View.VISIBLE);
        btn.setText(caption);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null callback is allowed; the button then only closes the dialog.
                if (onBtnClick != null)
                    onBtnClick.onBtnClick();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(HandleUnit.xdpi * 85 / 100, WindowManager.LayoutParams.WRAP_CONTENT);

        initViews();

        // Only type 1 picks the first title. Any other value, including the default 0, picks the
        // second.
        msd_txt_title.setText(MessageType == 1 ? "پیام" : "توجه");
        msd_txt_message.setText(Message);

        // The main button is always set up, even with no callback, so the dialog can always be
        // closed this way.
        setButton(msd_btn_ok, BtnCaption, OnClickBtn);
        if (AltCaption != null)
            setButton(msd_btn_alt, AltCaption, OnClickAlt);
        if (OptionCaption != null)
            setButton(msd_btn_option, OptionCaption, OnClickOption);
    }
}
