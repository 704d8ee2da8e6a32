/*
 * A builder-style yes/no dialog. The setters only store values in fields, and onCreate copies
 * those into the views, so every setter must be called before show(). Either button dismisses the
 * dialog first and then calls the registered handler.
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

public class ConfirmDialog extends MasterDialog {

    /**
     * Callers that only care about yes pass an IYesOpration. Passing an IOpration also gets the no
     * answer, found through an instanceof check.
     */
    public interface IYesOpration {
        void onBtnYesClick();
    }

    public interface IOpration extends IYesOpration {
        void onBtnNoClick();
    }

    private Activity mActivity;
    /**
     * The message defaults to empty and the captions to fixed texts, so the dialog shows them when
     * no setter is called.
     */
    private String Message = "";
    private String YesCaption = "بله";
    private String NoCaption = "خیر";
    private IYesOpration Opration;

    private AppCompatTextView cfd_txt_message;
    private StrokeTextView cfd_btn_yes;
    private StrokeTextView cfd_btn_no;

    public ConfirmDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public ConfirmDialog setMessage(@StringRes int resId) {
        Message = mActivity.getString(resId);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        Message = message;
        return this;
    }

    public ConfirmDialog setCaptions(String yes, String no) {
        YesCaption = yes;
        NoCaption = no;
        return this;
    }

    // an IOpration is also told when the user answers no
    public ConfirmDialog setOnClickBtns(IYesOpration opration) {
        Opration = opration;
        return this;
    }

    private void initViews() {
        cfd_txt_message = findViewById(R.id.cfd_txt_message);
        cfd_btn_yes = findViewById(R.id.cfd_btn_yes);
        cfd_btn_no = findViewById(R.id.cfd_btn_no);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window is set to 85 percent of HandleUnit.xdpi in integer math (1080 gives 918),
        // with height wrapping the content.
        getWindow().setLayout(HandleUnit.xdpi * 85 / 100, WindowManager.LayoutParams.WRAP_CONTENT);

        initViews();

        cfd_txt_message.setText(Message);
        cfd_btn_yes.setText(YesCaption);
        cfd_btn_no.setText(NoCaption);

        cfd_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the handler runs. The yes handler is called
                // without a null check, so setOnClickBtns must have been given a handler.
                dismiss();
                Opration.onBtnYesClick();
            }
        });

        cfd_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // For a plain IYesOpration the no button only closes the dialog.
                if (Opration instanceof IOpration)
                    ((IOpration) Opration).onBtnNoClick();
            }
        });
    }
}
