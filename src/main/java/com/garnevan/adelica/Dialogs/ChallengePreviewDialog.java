/*
 * Previews one challenge: its title, description, top prizes and entrance fee. Pressing start asks
 * for confirmation, then startChallenge sends a START_CHALLENGE request with the challenge id and
 * user id. If the reply reports the resources as available, the given Runnable opens the matching
 * game activity and this dialog closes. Otherwise a warning is shown and the dialog closes. A
 * missing body or a failed call offers a retry that repeats the same request with the same
 * Runnable.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.garnevan.adelica.Activitys.BankAttackActivity;
import com.garnevan.adelica.Activitys.TimeAttackActivity;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.PushRelativeLayout;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.ChallangeItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengePreviewDialog extends MasterDialog {

    private PushImageView cpd_btn_close;
    private CardView cpd_cdv_main;
    private StrokeTextView cpd_txt_title, cpd_txt_price;
    private AppCompatImageView cpd_img_price;
    private PushRelativeLayout cpd_btn_start;
    private AppCompatTextView cpd_txt_description, cpd_txt_coin_prize, cpd_txt_money_prize;
    private ChallangeItem ChallengeItem;
    private Activity mActivity;

    public ChallengePreviewDialog(Activity activity, ChallangeItem ChallengeItem) {
        super(activity);
        this.ChallengeItem = ChallengeItem;
        mActivity = activity;
    }

    /**
     * AfterRun runs only when the server confirms the entrance fee can be paid. The retry handlers
     * pass it on unchanged, so a retried request still ends in the same launch.
     */
    private void startChallenge(final Runnable AfterRun) {
        // Keys and values are paired by position, so the two arrays must stay the same length and
        // in the same order.
        String input = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "challenge_id", "user_id"},
                new String[]{"START_CHALLENGE", String.valueOf(ChallengeItem.getId()), String.valueOf(PublicFunctions.user_info.getId())});

        // The progress dialog opened here is closed as the first step of onResponse, before the
        // body is inspected.
        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface.getStartChallenge(input).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                // A null body covers both an HTTP error and a body that could not be read. The
                // error body is passed on for the connection dialog.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startChallenge(AfterRun);
                        }
                    });
                } else {
                    // Any readable reply resets the shared retry counter used by NoInternetDialog.
                    NoInternetDialog.retry_count = 0;
                    // This is a substring test on the raw string reply, not an exact match.
                    if (response.body().contains("RESOURCE_AVAILAIBILE")) {
                        AfterRun.run();
                    } else {
                        // Message type 2 selects the warning title in MessageDialog.
                        new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messNotEnoughCashOrGold).show();
                        dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startChallenge(AfterRun);
                    }
                });
            }
        });
    }

    private void initViews() {
        cpd_cdv_main = findViewById(R.id.cpd_cdv_main);
        cpd_btn_close = findViewById(R.id.cpd_btn_close);
        cpd_txt_title = findViewById(R.id.cpd_txt_title);
        cpd_txt_description = findViewById(R.id.cpd_txt_description);
        cpd_img_price = findViewById(R.id.cpd_img_price);
        cpd_txt_price = findViewById(R.id.cpd_txt_price);
        cpd_btn_start = findViewById(R.id.cpd_btn_start);
        cpd_txt_coin_prize = findViewById(R.id.cpd_txt_coin_prize);
        cpd_txt_money_prize = findViewById(R.id.cpd_txt_money_prize);
    }

    private void setChallengeData() {
        cpd_txt_title.setText(ChallengeItem.getTitle());
        cpd_txt_description.setText(ChallengeItem.getDescription());
        // The prize lines are only made visible when their amount is nonzero. Their texts are set
        // either way, each amount followed by a fixed suffix.
        if (ChallengeItem.getTop_prize().getGold() != 0)
            cpd_txt_coin_prize.setVisibility(View.VISIBLE);
        if (ChallengeItem.getTop_prize().getMoney() != 0)
            cpd_txt_money_prize.setVisibility(View.VISIBLE);
        cpd_txt_coin_prize.setText(ChallengeItem.getTop_prize().getGold() + " سکه");
        cpd_txt_money_prize.setText(ChallengeItem.getTop_prize().getMoney() + " پول");
        // Gold and money are checked in turn, so if both are nonzero the money branch runs last
        // and wins: gold 50 and money 10 show the money icon and "10". If both are zero, the
        // layout's own icon and text stay.
        if (ChallengeItem.getEntrance().getGold() != 0) {
            cpd_img_price.setImageResource(R.drawable.ic_coin);
            cpd_txt_price.setText(String.valueOf(ChallengeItem.getEntrance().getGold()));
        }
        if (ChallengeItem.getEntrance().getMoney() != 0) {
            cpd_img_price.setImageResource(R.drawable.ic_money);
            cpd_txt_price.setText(String.valueOf(ChallengeItem.getEntrance().getMoney()));
        }
        cpd_btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user confirms. Only the yes answer is handled, so
                // answering no just closes the confirmation.
                new ConfirmDialog(mActivity).setMessage(R.string.messAreYouSure).setOnClickBtns(new ConfirmDialog.IYesOpration() {
                    @Override
                    public void onBtnYesClick() {
                        startChallenge(new Runnable() {
                            @Override
                            public void run() {
                                // The music flag is cleared before another activity is started, as
                                // QuestionFactoryDialog does too.
                                PublicFunctions.mStopMusic = false;
                                // Only the exact type "BANK_ATTACK" opens BankAttackActivity.
                                // Every other type opens TimeAttackActivity.
                                Intent intent = new Intent(mActivity, ChallengeItem.getChallenge_type().equals("BANK_ATTACK") ? BankAttackActivity.class : TimeAttackActivity.class);
                                Bundle mExtra = new Bundle();
                                // The item is wrapped in a Bundle that is itself stored under
                                // "ChallengeData". The receiving activity must read the bundle
                                // extra first and then the serializable inside it.
                                mExtra.putSerializable("ChallengeData", ChallengeItem);
                                intent.putExtra("ChallengeData", mExtra);
                                mActivity.startActivity(intent);
                                dismiss();
                            }
                        });
                    }
                }).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call
        // must stay above setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.challenge_preview_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        // The cast requires the card's parent in challenge_preview_dialog to be a LinearLayout.
        // The width is 90 percent in integer math, so 1080 becomes 972.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cpd_cdv_main.getLayoutParams();
        params.width = HandleUnit.xdpi * 90 / 100;
        cpd_cdv_main.setLayoutParams(params);
        cpd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // This must run after initViews, since it writes into the views found there.
        setChallengeData();
    }
}
