/*
 * Previews a challenge before joining. It fills the title, description, a three-rank prize grid of
 * coin, money and gem amounts, and the entrance price from the ChallangeItem passed in. Pressing
 * buy asks for confirmation. For TOURNAMENT challenges it then sends a JOIN_TOURNAMENT request.
 * When the server reports resources available, it stores the returned TournamentItem in a field
 * and runs a callback that opens TournamentLeaderboardActivity with the tournament and challenge
 * data. Any other status shows a not-enough-cash-or-gold message and closes the dialog. Opening
 * the dialog also logs a tournament_clicked event.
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

import com.garnevan.adelica.Activitys.TournamentLeaderboardActivity;
import com.garnevan.adelica.CustomViews.DrawableTextView;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.PushRelativeLayout;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.ChallangeItem;
import com.garnevan.adelica.Models.TournamentItem;
import com.garnevan.adelica.Models.TournamentModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TournamentPreviewDialog extends MasterDialog {

    private PushImageView tpd_btn_close;
    private CardView tpd_cdv_main;
    private StrokeTextView tpd_txt_title, tpd_txt_price;
    private AppCompatImageView tpd_img_price;
    private PushRelativeLayout tpd_btn_buy;
    private DrawableTextView tpd_txt_coin_prize_1, tpd_txt_coin_prize_2, tpd_txt_coin_prize_3;
    private DrawableTextView tpd_txt_money_prize_1, tpd_txt_money_prize_2, tpd_txt_money_prize_3;
    private DrawableTextView tpd_txt_gem_prize_1, tpd_txt_gem_prize_2, tpd_txt_gem_prize_3;
    private AppCompatTextView tpd_txt_top_description;
    /**
     * The challenge being previewed. Its step_prize list must hold at least three entries, one per
     * prize rank, and its entrance supplies the price.
     */
    private ChallangeItem ChallengeItem;
    private Activity mActivity;
    private int RCODE = 0;
    /**
     * Set from the join response just before the AfterRun callback reads it to build the
     * leaderboard intent; null until then.
     */
    private TournamentItem tournamentItem;

    public TournamentPreviewDialog(Activity activity, ChallangeItem ChallengeItem) {
        super(activity);
        this.ChallengeItem = ChallengeItem;
        mActivity = activity;
    }

    /**
     * AfterRun runs only on a successful join. Both retry paths pass the same callback, so it
     * still fires if a later attempt succeeds.
     */
    private void getTournamentData(final Runnable AfterRun) {
        // Keys and values pair by index; the request names the challenge id and the current user
        // id from PublicFunctions.user_info.
        String input = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "challenge_id", "user_id"},
                new String[]{"JOIN_TOURNAMENT", String.valueOf(ChallengeItem.getId()), String.valueOf(PublicFunctions.user_info.getId())});

        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface.getTournamentData(input).enqueue(new Callback<TournamentModel>() {
            @Override
            public void onResponse(Call<TournamentModel> call, Response<TournamentModel> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                // No body covers error HTTP codes. The retry re-enters this method, which rebuilds
                // the input and shows a fresh progress dialog.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTournamentData(AfterRun);
                        }
                    });
                } else {
                    // The retry counter is reset only once a body arrives.
                    NoInternetDialog.retry_count=0;
                    // Status is matched by substring and must contain RESOURCE_AVAILAIBILE exactly
                    // as written here. Any other status is treated as insufficient funds, and the
                    // preview closes.
                    if (response.body().getStatus().contains("RESOURCE_AVAILAIBILE")) {
                        tournamentItem = response.body().getResponse();
                        AfterRun.run();
                    } else {
                        new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messNotEnoughCashOrGold).show();
                        dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<TournamentModel> call, Throwable t) {
                // Network failures offer a retry with the same callback.
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTournamentData(AfterRun);
                    }
                });
            }
        });
    }

    private void initViews() {
        tpd_cdv_main = findViewById(R.id.tpd_cdv_main);
        tpd_btn_close = findViewById(R.id.tpd_btn_close);
        tpd_txt_title = findViewById(R.id.tpd_txt_title);
        tpd_txt_top_description = findViewById(R.id.tpd_txt_top_description);
        tpd_img_price = findViewById(R.id.tpd_img_price);
        tpd_txt_price = findViewById(R.id.tpd_txt_price);
        tpd_btn_buy = findViewById(R.id.tpd_btn_buy);
        tpd_txt_coin_prize_1 = findViewById(R.id.tpd_txt_coin_prize_1);
        tpd_txt_coin_prize_2 = findViewById(R.id.tpd_txt_coin_prize_2);
        tpd_txt_coin_prize_3 = findViewById(R.id.tpd_txt_coin_prize_3);
        tpd_txt_money_prize_1 = findViewById(R.id.tpd_txt_money_prize_1);
        tpd_txt_money_prize_2 = findViewById(R.id.tpd_txt_money_prize_2);
        tpd_txt_money_prize_3 = findViewById(R.id.tpd_txt_money_prize_3);
        tpd_txt_gem_prize_1 = findViewById(R.id.tpd_txt_gem_prize_1);
        tpd_txt_gem_prize_2 = findViewById(R.id.tpd_txt_gem_prize_2);
        tpd_txt_gem_prize_3 = findViewById(R.id.tpd_txt_gem_prize_3);
    }

    /**
     * Visibility is only ever switched on here, so a prize view whose amount is 0 keeps whatever
     * visibility the layout gives it. Indexes 0, 1 and 2 of step_prize map to rows 1, 2 and 3.
     */
    private void setChallengeData() {
        tpd_txt_title.setText(ChallengeItem.getTitle());
        tpd_txt_top_description.setText(ChallengeItem.getDescription());
        if (ChallengeItem.getStep_prize().get(0).getGold() != 0)
            tpd_txt_coin_prize_1.setVisibility(View.VISIBLE);
        if (ChallengeItem.getStep_prize().get(0).getMoney() != 0)
            tpd_txt_money_prize_1.setVisibility(View.VISIBLE);
        if (ChallengeItem.getStep_prize().get(0).getGem() != 0)
            tpd_txt_gem_prize_1.setVisibility(View.VISIBLE);
        if (ChallengeItem.getStep_prize().get(1).getGold() != 0)
            tpd_txt_coin_prize_2.setVisibility(View.VISIBLE);
        if (ChallengeItem.getStep_prize().get(1).getMoney() != 0)
            tpd_txt_money_prize_2.setVisibility(View.VISIBLE);
        if (ChallengeItem.getStep_prize().get(1).getGem() != 0)
            tpd_txt_gem_prize_2.setVisibility(View.VISIBLE);
        if (ChallengeItem.getStep_prize().get(2).getGold() != 0)
            tpd_txt_coin_prize_3.setVisibility(View.VISIBLE);
        if (ChallengeItem.getStep_prize().get(2).getMoney() != 0)
            tpd_txt_money_prize_3.setVisibility(View.VISIBLE);
        if (ChallengeItem.getStep_prize().get(2).getGem() != 0)
            tpd_txt_gem_prize_3.setVisibility(View.VISIBLE);
        // All nine amounts are written even when their views stay hidden; for example, a rank with
        // 0 gold still gets the text 0.
        tpd_txt_coin_prize_1.setText(String.valueOf(ChallengeItem.getStep_prize().get(0).getGold()));
        tpd_txt_coin_prize_2.setText(String.valueOf(ChallengeItem.getStep_prize().get(1).getGold()));
        tpd_txt_coin_prize_3.setText(String.valueOf(ChallengeItem.getStep_prize().get(2).getGold()));
        tpd_txt_money_prize_1.setText(String.valueOf(ChallengeItem.getStep_prize().get(0).getMoney()));
        tpd_txt_money_prize_2.setText(String.valueOf(ChallengeItem.getStep_prize().get(1).getMoney()));
        tpd_txt_money_prize_3.setText(String.valueOf(ChallengeItem.getStep_prize().get(2).getMoney()));
        tpd_txt_gem_prize_1.setText(String.valueOf(ChallengeItem.getStep_prize().get(0).getGem()));
        tpd_txt_gem_prize_2.setText(String.valueOf(ChallengeItem.getStep_prize().get(1).getGem()));
        tpd_txt_gem_prize_3.setText(String.valueOf(ChallengeItem.getStep_prize().get(2).getGem()));
        // Gold is applied first and money second, so when both are non-zero the money icon and
        // amount win: gold 50 and money 20 shows 20 with the money icon. When both are 0 the
        // layout's default price stays.
        if (ChallengeItem.getEntrance().getGold() != 0) {
            tpd_img_price.setImageResource(R.drawable.ic_coin);
            tpd_txt_price.setText(String.valueOf(ChallengeItem.getEntrance().getGold()));
        }
        if (ChallengeItem.getEntrance().getMoney() != 0) {
            tpd_img_price.setImageResource(R.drawable.ic_money);
            tpd_txt_price.setText(String.valueOf(ChallengeItem.getEntrance().getMoney()));
        }
        tpd_btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialog(mActivity).setMessage(R.string.messAreYouSure).setOnClickBtns(new ConfirmDialog.IYesOpration() {
                    @Override
                    public void onBtnYesClick() {
                        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                        // Only TOURNAMENT challenges go on to a join request from here.
                        if (ChallengeItem.getChallenge_type().equals("TOURNAMENT")) {
                            getTournamentData(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs only after the join succeeded, so tournamentItem is
                                    // already set.
                                    PublicFunctions.sendFirebaseLogEvent("join_tournament",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                    PublicFunctions.mStopMusic = false;
                                    Intent intent = new Intent(mActivity, TournamentLeaderboardActivity.class);
                                    // Each value goes into the same Bundle under the key also used
                                    // for its Intent extra, so the receiver reads the Bundle extra
                                    // and then the serializable inside it.
                                    Bundle mExtra = new Bundle();
                                    mExtra.putSerializable("TournamentData", tournamentItem);
                                    intent.putExtra("TournamentData", mExtra);
                                    mExtra.putSerializable("ChallengeData", ChallengeItem);
                                    intent.putExtra("ChallengeData", mExtra);
                                    // The preview closes only after the leaderboard activity has
                                    // been started.
                                    mActivity.startActivity(intent);
                                    dismiss();
                                }
                            });
                        }
                    }
                }).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tournament_preview_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        // Requires a LinearLayout parent for the card; width is 90 percent of HandleUnit.xdpi in
        // integer math, so 1080 gives 972.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tpd_cdv_main.getLayoutParams();
        params.width = HandleUnit.xdpi * 90 / 100;
        tpd_cdv_main.setLayoutParams(params);
        tpd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Logged on every creation, before any data is shown; this needs PublicFunctions.user_info
        // to be set.
        PublicFunctions.sendFirebaseLogEvent("tournament_clicked",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
        // Prize, price and buy handling are set up only after initViews has found the views.
        setChallengeData();
    }
}
