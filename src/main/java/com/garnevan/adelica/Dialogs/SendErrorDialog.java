/*
 * Collects a free-text message under a title and sends both through PublicFunctions.handleInbox,
 * with the shared progress dialog shown meanwhile. The title chosen at construction is shown at
 * the top and also passed as the first argument of handleInbox. When handleInbox runs the
 * Runnable, it closes the progress dialog, shows a success MessageDialog on the activity and
 * dismisses this dialog. The close button dismisses at once without sending.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

public class SendErrorDialog extends MasterDialog {

    private CardView sed_cdv_main;
    private PushImageView sed_btn_close;
    private StrokeTextView sed_txt_title, sed_btn_send;
    private AppCompatEditText sed_edt_message;
    private Activity mActivity;
    private String Title;

    // type: 1 as Report a BUG, 2 as Send an other COMMENT, 3 as Report a USER (with its title)
    public SendErrorDialog(Activity activity, int type) {
        // Only type 1 gets the first default title; every other type, 2 and 3 included, gets the
        // second unless a title is passed.
        this(activity, type, type == 1 ? "گزارش خطا" : "ارسال نظر");
    }

    public SendErrorDialog(Activity activity, int type, String title) {
        super(activity);
        mActivity = activity;
        Title = title;
    }

    private void initViews() {
        sed_cdv_main = findViewById(R.id.sed_cdv_main);
        sed_btn_close = findViewById(R.id.sed_btn_close);
        sed_txt_title = findViewById(R.id.sed_txt_title);
        sed_edt_message = findViewById(R.id.sed_edt_message);
        sed_btn_send = findViewById(R.id.sed_btn_send);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_error_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sed_cdv_main.getLayoutParams();
        // This is 90% of the screen width in whole pixels, e.g. 1080 gives 972, and it needs
        // HandleUnit.xdpi set beforehand.
        params.width = HandleUnit.xdpi * 90 / 100;
        sed_cdv_main.setLayoutParams(params);

        sed_txt_title.setText(Title);

        sed_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sed_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is not cancelable, so it stays over the screen until the
                // Runnable below calls CloseProgressDialog.
                HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                PublicFunctions.handleInbox(Title, sed_edt_message.getText().toString(), new Runnable() {
                    @Override
                    public void run() {
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        // The message is shown on the activity rather than on this dialog, so it
                        // stays up after the dismiss that follows.
                        new MessageDialog(mActivity).setMessageType(1).setMessage(R.string.messOperationSucceed).show();
                        dismiss();
                    }
                });
            }
        });
    }
}
