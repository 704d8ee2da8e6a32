/*
 * Registration dialog. It checks the typed username and password, packs them with a referral code
 * and the current user id into a SignUp JSON request, and sends that through the shared Retrofit
 * interface. On success it replaces the global user and user_info in PublicFunctions and shows a
 * sign-up coin reward. Only after that reward dialog is dismissed does it run the optional
 * AfterLogin callback and close itself. Server rejections and network failures leave the dialog
 * open with a message or a retry prompt.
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

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.UserModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpDialog extends MasterDialog {

    private AppCompatEditText sd_edt_ref, sd_edt_username, sd_edt_password;
    private CardView sd_cdv_main;
    private StrokeTextView sd_btn_signup;
    private PushImageView sd_btn_close;
    private Activity mActivity;
    /**
     * Optional callback run after a successful sign-up, once the reward dialog closes. It stays
     * null with the one-argument constructor, in which case success only closes this dialog.
     */
    private Runnable AfterLogin = null;

    public SignUpDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public SignUpDialog(Activity activity, Runnable AfterLogin) {
        super(activity);
        mActivity = activity;
        this.AfterLogin = AfterLogin;
    }

    private void initViews() {
        sd_cdv_main = findViewById(R.id.sd_cdv_main);
        sd_btn_signup = findViewById(R.id.sd_btn_signup);
        sd_edt_username = findViewById(R.id.sd_edt_username);
        sd_edt_password = findViewById(R.id.sd_edt_password);
        sd_edt_ref = findViewById(R.id.sd_edt_ref);
        sd_btn_close = findViewById(R.id.sd_btn_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.signup_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();

        // The cast requires the card's parent in signup_dialog to be a LinearLayout. Width is 95
        // percent of HandleUnit.xdpi in integer math, multiplied first to keep precision: 1080
        // gives 1026.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sd_cdv_main.getLayoutParams();
        params.width = HandleUnit.xdpi * 95 / 100;
        sd_cdv_main.setLayoutParams(params);

        sd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sd_btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty username is rejected. The checks run in order, so an empty
                // name reports that error even if the password is also short. Passwords need at
                // least 8 characters: 7 is refused and 8 passes.
                if (sd_edt_username.getText().toString().equals("")) {
                    new MessageDialog(mActivity).setMessage(R.string.messUserNameIsInvalid).setMessageType(2).show();
                } else if (sd_edt_password.getText().toString().length() < 8) {
                    new MessageDialog(mActivity).setMessage(R.string.messPasswordMust8Chars).setMessageType(2).show();
                } else {
                    // The two arrays pair by index, so keys and values must stay aligned. The
                    // userid comes from PublicFunctions.user_info, which must already be set when
                    // the button is pressed.
                    String input = HandleUnit.HandleString.CreateInputJSON(
                            new String[]{"mode", "UserName", "Password", "RefCode","userid"},
                            new String[]{"SignUp", sd_edt_username.getText().toString(), sd_edt_password.getText().toString(), sd_edt_ref.getText().toString(),String.valueOf(PublicFunctions.user_info.getId())});
                    // The referral event is logged only when a code was typed, and before the
                    // request is sent, whatever its outcome.
                    if(!sd_edt_ref.getText().toString().equals(""))
                        PublicFunctions.sendFirebaseLogEvent("referal_signup",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});

                    signUp(input);
                }
            }
        });
    }

    /**
     * input is final so the retry listeners can resend exactly the same payload.
     */
    private void signUp(final String input) {
        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface.handleUser(input).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // Any response, even an error one, resets the shared retry counter.
                NoInternetDialog.retry_count=0;
                HandleUnit.HandleApplication.CloseProgressDialog();
                // A missing body covers error HTTP codes; the user can retry with the same input.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            signUp(input);
                        }
                    });
                } else if (response.body().getStatus().contains("USERNAME_NOT_VALID")) {
                    // A status containing USERNAME_NOT_VALID means the name is taken, and the
                    // dialog stays open so it can be changed.
                    new MessageDialog(mActivity).setMessage(R.string.messUsernameExists).setMessageType(2).show();
                } else {
                    // Both globals are replaced, so user_info identifies the new account for the
                    // sign-up event and for later requests.
                    PublicFunctions.user = response.body();
                    PublicFunctions.user_info = response.body().getResponse().getMainInfo();
                    PublicFunctions.sendFirebaseLogEvent("sing_up",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                    final GetSomethingDialog dialog = new GetSomethingDialog(mActivity, "جایزه ثبت نام", PublicFunctions.giftRewards.getSign_up() + " تا سکه بردی", R.drawable.ic_big_coin, " ", R.raw.buy_item);
                    dialog.show();
                    // AfterLogin runs before this dialog is dismissed, and only once the reward
                    // dialog closes.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (AfterLogin != null) {
                                AfterLogin.run();
                            }
                            dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signUp(input);
                    }
                });
            }
        });
    }

}
