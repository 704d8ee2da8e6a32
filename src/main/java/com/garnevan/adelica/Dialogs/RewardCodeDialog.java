/*
 * Redeems a gift code typed by the user. The send button rejects blank input with a warning.
 * Otherwise it wraps the trimmed code and the user id in JSON for sendCode. On an OK status a
 * reward dialog is shown, and only after the user closes it is the home page user data reloaded
 * and this dialog closed. A rejected code leaves the dialog open for another try, and network
 * problems offer a retry with the same request.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.PackageAward;
import com.garnevan.adelica.Models.RewardCodeModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RewardCodeDialog extends MasterDialog {

    private CardView rcd_cdv_main;
    private PushImageView rcd_btn_close;
    private AppCompatEditText rcd_edt_code;
    private StrokeTextView rcd_btn_send;
    private Activity mActivity;

    public RewardCodeDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    private void initViews() {
        rcd_cdv_main = findViewById(R.id.rcd_cdv_main);
        rcd_btn_close = findViewById(R.id.rcd_btn_close);
        rcd_edt_code = findViewById(R.id.rcd_edt_code);
        rcd_btn_send = findViewById(R.id.rcd_btn_send);
    }

    /**
     * The input is the finished JSON string. Retries resend exactly that string and do not read
     * the text field again.
     */
    private void sendCode(final String input) {
        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface.handleRewardCode(input).enqueue(new Callback<RewardCodeModel>() {
            @Override
            public void onResponse(Call<RewardCodeModel> call, Response<RewardCodeModel> response) {
                // The progress dialog is closed before the body is checked, so both the success
                // and error paths start with it closed.
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    // A null body means an HTTP error or an unreadable reply. The error body goes
                    // to the connection dialog, and its retry calls sendCode again.
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendCode(input);
                        }
                    });
                } else {
                    // Any readable reply resets the shared retry counter used by NoInternetDialog.
                    NoInternetDialog.retry_count = 0;
                    // This is a substring test, so any status text containing "OK" counts as
                    // success.
                    if (response.body().getStatus().contains("OK")) {
                        PackageAward award = response.body().getResponse();
                        // The award's title and image path fill the reward dialog. The second text
                        // is a single space, and R.raw.buy_item is passed as its sound resource.
                        GetSomethingDialog getSomethingDialog = new GetSomethingDialog(mActivity, award.getTitle(), " ", award.getImage_path(), R.raw.buy_item);
                        getSomethingDialog.show();
                        // The listener is attached right after show(). It still fires, because it
                        // runs when the reward dialog is dismissed later.
                        getSomethingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // The reload is started with an empty follow-up Runnable, since
                                // nothing here has to wait for it to finish.
                                MainPageActivity.mainPageHandler.reloadUserOnHomePage(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                                // This dialog closes only after the reward dialog has closed, so
                                // the two never disappear together.
                                dismiss();
                            }
                        });
                    } else {
                        // This dialog stays open, so the user can correct the code and send again.
                        new MessageDialog(mActivity).setMessageType(2).setMessage("کد وارد شده معتبر نیست").show();
                    }
                }
            }

            @Override
            public void onFailure(Call<RewardCodeModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCode(input);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reward_code_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rcd_cdv_main.getLayoutParams();
        params.width = HandleUnit.xdpi * 90 / 100;
        rcd_cdv_main.setLayoutParams(params);

        rcd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rcd_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty and is never
                // sent.
                if (rcd_edt_code.getText().toString().trim().equals("")) {
                    new MessageDialog(mActivity).setMessageType(2).setMessage("لطفا کد هدیه را وارد کنید").show();
                } else {
                    // The keys are "code" and "userid", paired by position with the trimmed text
                    // and the user's id.
                    sendCode(HandleUnit.HandleString.CreateInputJSON(
                            new String[]{"code", "userid"},
                            new String[]{rcd_edt_code.getText().toString().trim(), String.valueOf(PublicFunctions.user_info.getId())}));
                }
            }
        });
    }
}
