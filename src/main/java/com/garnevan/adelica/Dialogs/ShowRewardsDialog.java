/*
 * Shows the result of a finished match for the current user and the rewards that go with it.
 * showResultTxt picks a result label and colour from the match status and both players' results,
 * then picks one entry of the shared GameRewards list. showStaticsResult writes that entry's coin,
 * money, cup and xp values, and setColor tints each value by its sign. Both close and OK only
 * dismiss the dialog.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.GameRewardItem;
import com.garnevan.adelica.Models.MatchData;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;

import static com.garnevan.adelica.Units.PublicFunctions.GameRewards;
import static com.garnevan.dpakit.Units.HandleUnit.xdpi;

public class ShowRewardsDialog extends MasterDialog {
    Activity mActivity ;
    private PushImageView srd_btn_close;
    private RelativeLayout srd_lay_main;
    private StrokeTextView srd_txt_result;
    private StrokeTextView srd_btn_ok;
    private StrokeTextView srd_txt_coin;
    private StrokeTextView srd_txt_money;
    private StrokeTextView srd_txt_cup;
    private StrokeTextView srd_txt_xp;
    /**
     * The match being reported. showResultTxt reads its status, player results, player1 id and
     * game type.
     */
    private MatchData matchData;

    public ShowRewardsDialog(@NonNull Activity activity,MatchData matchData) {
        super(activity);
        this.mActivity = activity;
        this.matchData = matchData;
    }


    private void initViews(){
        srd_btn_close = findViewById(R.id.srd_btn_close);
        srd_lay_main = findViewById(R.id.srd_lay_main);
        srd_txt_result = findViewById(R.id.srd_txt_result);
        srd_btn_ok = findViewById(R.id.srd_btn_ok);
        srd_txt_coin = findViewById(R.id.srd_txt_coin);
        srd_txt_money = findViewById(R.id.srd_txt_money);
        srd_txt_cup = findViewById(R.id.srd_txt_cup);
        srd_txt_xp = findViewById(R.id.srd_txt_xp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_reward_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();

        // Main layout width is 90 percent of xdpi with integer division. For example, xdpi 1000
        // gives 900.
        LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams) srd_lay_main.getLayoutParams();
        mainParams.width = (xdpi * 90)/100;
        srd_lay_main.setLayoutParams(mainParams);

        showResultTxt();

        srd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        srd_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private void showResultTxt(){
        // The user counts as player 1 only when player1's id matches the user's id. Anyone else is
        // treated as player 2.
        boolean isPlayer1=(matchData.getPlayer1_id() == PublicFunctions.user_info.getId());

        // Status 2 compares scores. A draw uses reward index 2 and a loss uses index 3. A win uses
        // index 0 when the loser scored 0 (clean sheet) and index 1 otherwise. Statuses other than
        // 2, 3 and 4 set nothing, so the layout's defaults stay.
        if(matchData.getStatus() == 2) {
            if (matchData.getPlayer1_result() == matchData.getPlayer2_result()) {
                srd_txt_result.setText(mActivity.getString(R.string.txtYouDraw));
                srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.draw_color));
                showStaticsResult(GameRewards.get(2));
            } else if (matchData.getPlayer1_result() > matchData.getPlayer2_result()) {
                if(isPlayer1) {
                    // Example: the user is player 1 and the results are 3 and 0, so the
                    // clean-sheet label and GameRewards entry 0 are shown.
                    if (matchData.getPlayer2_result() == 0){
                        srd_txt_result.setText(mActivity.getString(R.string.txtCleanSheet));
                        srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.win_color));
                        showStaticsResult(GameRewards.get(0));
                    }else {
                        srd_txt_result.setText(mActivity.getString(R.string.txtYouWin));
                        srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.win_color));
                        showStaticsResult(GameRewards.get(1));
                    }
                }
                else {
                    srd_txt_result.setText(mActivity.getString(R.string.txtYouLose));
                    srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.lose_color));
                    showStaticsResult(GameRewards.get(3));
                }
            } else {
                if(!isPlayer1) {
                    if (matchData.getPlayer1_result() == 0){
                        srd_txt_result.setText(mActivity.getString(R.string.txtCleanSheet));
                        srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.win_color));
                        showStaticsResult(GameRewards.get(0));
                    }else {
                        srd_txt_result.setText(mActivity.getString(R.string.txtYouWin));
                        srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.win_color));
                        showStaticsResult(GameRewards.get(1));
                    }
                }
                else {
                    srd_txt_result.setText(mActivity.getString(R.string.txtYouLose));
                    srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.lose_color));
                    showStaticsResult(GameRewards.get(3));
                }
            }
        }else if(matchData.getStatus() == 3){
            if (matchData.getPlayer1_result() > matchData.getPlayer2_result()) {
                if(isPlayer1) {
                    srd_txt_result.setText(mActivity.getString(R.string.txtYouWin));
                    srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.win_color));
                    showStaticsResult(GameRewards.get(0));
                }
                else {
                    srd_txt_result.setText(mActivity.getString(R.string.txtDefer));
                    srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.defer_color));
                    showStaticsResult(GameRewards.get(5));
                }
            } else {
                if(!isPlayer1) {
                    srd_txt_result.setText(mActivity.getString(R.string.txtYouWin));
                    srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.win_color));
                    showStaticsResult(GameRewards.get(0));
                }
                else {
                    srd_txt_result.setText(mActivity.getString(R.string.txtDefer));
                    srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.defer_color));
                    showStaticsResult(GameRewards.get(5));
                }
            }
        }else if(matchData.getStatus() == 4) {
            if (matchData.getPlayer1_result() > matchData.getPlayer2_result()) {
                if (isPlayer1) {
                    srd_txt_result.setText(mActivity.getString(R.string.txtYouWin));
                    srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.win_color));
                    showStaticsResult(GameRewards.get(0));
                }
                else {
                    srd_txt_result.setText(mActivity.getString(R.string.txtTimesRuns));
                    srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.defer_color));
                    showStaticsResult(GameRewards.get(5));
                }
            } else {
                if (!isPlayer1) {
                    srd_txt_result.setText(mActivity.getString(R.string.txtYouWin));
                    srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.win_color));
                    showStaticsResult(GameRewards.get(0));
                }
                else {
                    srd_txt_result.setText(mActivity.getString(R.string.txtTimesRuns));
                    srd_txt_result.setTextColor(ContextCompat.getColor(mActivity, R.color.defer_color));
                    showStaticsResult(GameRewards.get(5));
                }
            }
        }
    }

    private void showStaticsResult(GameRewardItem rewardItem){
        srd_txt_coin.setText(String.valueOf(rewardItem.getCoin()));
        srd_txt_money.setText(String.valueOf(rewardItem.getMoney()));
        // Cups are shown only for game type 0. Every other game type displays 0 cups whatever the
        // reward entry holds.
        if(matchData.getGame_type() == 0)
            srd_txt_cup.setText(String.valueOf(rewardItem.getCup()));
        else srd_txt_cup.setText("0");
        srd_txt_xp.setText(String.valueOf(rewardItem.getXp()));

        setColor(srd_txt_coin);
        setColor(srd_txt_money);
        setColor(srd_txt_cup);
        setColor(srd_txt_xp);
    }

    /**
     * Tints a value green-side, draw or lose colour by its sign. Empty text is skipped.
     */
    private void setColor(StrokeTextView txt){
        if(!txt.getText().equals("")){
            // The text must be an integer, or Integer.valueOf throws. For example, "-5" gives -5
            // and the lose colour.
            int value = Integer.valueOf(txt.getText().toString());
            if(value >0)
                txt.setTextColor(ContextCompat.getColor(mActivity, R.color.win_color));
            else if (value == 0)
                txt.setTextColor(ContextCompat.getColor(mActivity, R.color.draw_color));
            if (value < 0)
                txt.setTextColor(ContextCompat.getColor(mActivity, R.color.lose_color));
        }
    }
}
