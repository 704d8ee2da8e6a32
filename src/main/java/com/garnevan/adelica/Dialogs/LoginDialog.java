/*
 * Login dialog offering three ways in: username and password through PublicFunctions.LoadUser,
 * Google sign-in whose account e-mail is then passed to LoadUser, and a guest account created by a
 * handleUser call on PublicFunctions.retroInterface. Each successful path runs the optional
 * AfterLogin runnable given to the constructor and then dismisses the dialog. The Google path
 * leaves the fragment through startActivityForResult and comes back in onActivityResult, where the
 * RC_SIGN_IN request code routes the result to handleSignInResult. Guest creation writes the
 * "Tuterial" preference as "0" and Google sign-in writes it as "1"; password login leaves it
 * untouched.
 */
package com.garnevan.adelica.Dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.PushRelativeLayout;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.UserModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginDialog extends AppCompatDialogFragment {

    private PushRelativeLayout ld_btn_google_login;

    /**
     * Request code that ties the Google sign-in intent started in signIn to its result in
     * onActivityResult.
     */
    private int RC_SIGN_IN = 1;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Optional step run after any successful login; it stays null with the no-argument and
     * single-Context constructors, so those logins just close the dialog.
     */
    private Runnable AfterLogin = null;
    private PushImageView ld_btn_close;
    private CardView ld_cdv_main;
    private StrokeTextView ld_btn_new_user;
    private StrokeTextView ld_btn_login;
    private AppCompatEditText ld_edt_username;
    private AppCompatEditText ld_edt_password;

    public LoginDialog() {
    }

    /**
     * The context argument is not stored; mContext is taken from getActivity() later, in
     * onCreateView.
     */
    public LoginDialog(Context context) {
    }

    public LoginDialog(Context context, Runnable runnable) {
        AfterLogin = runnable;

    }

    /**
     * Needs mGoogleSignInClient, which onCreateView builds before the Google button that calls
     * this gets its listener.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    private void initViews(View v) {
        ld_cdv_main = v.findViewById(R.id.ld_cdv_main);
        ld_btn_new_user = v.findViewById(R.id.ld_btn_new_user);
        ld_btn_google_login = v.findViewById(R.id.ld_btn_google_login);
        ld_btn_login = v.findViewById(R.id.ld_btn_login);
        ld_edt_username = v.findViewById(R.id.ld_edt_username);
        ld_edt_password = v.findViewById(R.id.ld_edt_password);
        ld_btn_close = v.findViewById(R.id.ld_btn_close);
    }

    /**
     * Captured in onCreateView and used by the preference writes in later callbacks.
     */
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // restored by the system: its after-login step is lost, and the splash opens the dialog again
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.login_dialog, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the card's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        mContext = getActivity();
        initViews(view);


        // Asks Google for the account e-mail on top of the default sign-in data;
        // handleSignInResult passes that e-mail to LoadUser.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();


        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        // The cast requires the card's parent in login_dialog to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ld_cdv_main.getLayoutParams();
        // Card width is 95 percent of HandleUnit.xdpi, multiplied before dividing so integer
        // division loses less; for example 1080 gives 102600 / 100 = 1026.
        layoutParams.width = (HandleUnit.xdpi * 95) / 100;
        ld_cdv_main.setLayoutParams(layoutParams);

        ld_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ld_btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the field text as typed, empty strings included; the boolean argument is
                // false here as in the Google path.
                PublicFunctions.LoadUser(ld_edt_username.getText().toString(), ld_edt_password.getText().toString(), false, new Runnable() {
                    @Override
                    public void run() {
                        // AfterLogin runs before the keypad is closed and the dialog dismissed;
                        // the view used to close the keypad is the clicked login button from
                        // onClick.
                        if (AfterLogin != null) AfterLogin.run();

                        HandleUnit.HandleApplication.CloseSoftKeypad(getActivity(), view);
                        dismiss();
                    }
                });
            }
        });

        ld_btn_google_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        ld_btn_new_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                creatNewUser();
            }
        });

        return view;
    }

    private void creatNewUser() {
        // Builds the JSON request with mode "NewUser" and a guest name made of a fixed prefix plus
        // the result of CreateRandomNumber(5).
        String jsonin = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "guestName"
        }, new String[]{"NewUser",
                "مهمان_" + HandleUnit.HandleApplication.CreateRandomNumber(5)
        });
        // The progress dialog opened here is closed at the start of onResponse.
        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());
        PublicFunctions.retroInterface.handleUser(jsonin).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                // A response without a body shows the connection dialog with the error body; its
                // retry button calls creatNewUser again, which sends a fresh request.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            creatNewUser();
                        }
                    });
                } else {
                    // Success resets NoInternetDialog's shared retry counter, then stores the user
                    // and its main info in PublicFunctions statics before AfterLogin runs, so that
                    // step can read them.
                    NoInternetDialog.retry_count = 0;
                    PublicFunctions.user = response.body();
                    PublicFunctions.user_info = response.body().getResponse().getMainInfo();
                    if (AfterLogin != null) AfterLogin.run();

                    HandleUnit.HandleApplication.SavePreferences(mContext, "Tuterial", "0");
                    dismiss();
                }


            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                // A network failure offers the same retry through creatNewUser.
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        creatNewUser();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch below
            // only logs the status code, and the dialog stays open.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, load the user by e-mail.
            if (account != null) {
                PublicFunctions.LoadUser(account.getEmail(), false, new Runnable() {
                    @Override
                    public void run() {
                        HandleUnit.HandleApplication.SavePreferences(mContext, "Tuterial", "1");
                        if (AfterLogin != null) AfterLogin.run();
                        dismiss();
                    }
                });
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.

            Log.w("GoogleSignIn_", "signInResult:failed code=" + e.getStatusCode());
        }
    }
}
