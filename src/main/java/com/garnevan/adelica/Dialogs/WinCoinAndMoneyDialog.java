/*
 * Shows a reward dialog listing up to five prize kinds (gold, money, bomb, freeze, gem) from a
 * PrizeModel, with an OK button and an optional ad button. It is configured through chained
 * setters after construction. onCreate reads the prize, sound, ad flag and both click listeners,
 * so they must be set before show. OK and back both play a collect sound, dismiss the dialog and
 * pass the click on to the prize listener. The ad button dismisses the dialog and passes its click
 * to the ad listener.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.garnevan.adelica.CustomViews.DrawableTextView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.PrizeModel;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit;

public class WinCoinAndMoneyDialog extends MasterDialog {


    private int Sound;
    private PrizeModel Prize;
    private RelativeLayout wcamd_lay_main;
    private StrokeTextView wcamd_btn_ok;
    private DrawableTextView wcamd_dtv_prize_coin;
    private DrawableTextView wcamd_dtv_prize_money;
    private DrawableTextView wcamd_dtv_prize_freeze;
    private DrawableTextView wcamd_dtv_prize_bomb;
    private DrawableTextView wcamd_dtv_prize_gem;
    private StrokeTextView wcamd_btn_view_ad;
    private View.OnClickListener onAdBtnClick;
    /**
     * Cleared again in the constructor; only hasAdBtn can turn it on.
     */
    private boolean HasAdBtn=false;
    Activity mActivity;
    private View.OnClickListener onPrizeBtnClick;

    public WinCoinAndMoneyDialog setSound(int sound) {
        Sound = sound;
        return this;
    }

    public WinCoinAndMoneyDialog setPrize(PrizeModel prize) {
        Prize = prize;
        return this;
    }

    /**
     * The flag decides whether the ad button is visible. A true flag needs a non-null listener,
     * because the button's click calls it without a null check.
     */
    public WinCoinAndMoneyDialog hasAdBtn(boolean hasAdBtn, View.OnClickListener onAdBtnClick) {
        this.HasAdBtn = hasAdBtn;
        this.onAdBtnClick = onAdBtnClick;
        return this;
    }

 /**
  * Must be set before the dialog is used, since the OK button, and therefore back, calls this
  * listener without a null check.
  */
 public WinCoinAndMoneyDialog setOnPrizeBtnClick(View.OnClickListener onPrizeBtnClick) {
        this.onPrizeBtnClick = onPrizeBtnClick;
        return this;
 }

    private Runnable afterRun;

    public WinCoinAndMoneyDialog(Activity activity){
        super(activity);
        mActivity=activity;
        HasAdBtn=false;
    }

    private void initViews() {
        wcamd_lay_main=findViewById(R.id.wcamd_lay_main);
        wcamd_btn_ok=findViewById(R.id.wcamd_btn_ok);
        wcamd_dtv_prize_coin=findViewById(R.id.wcamd_dtv_prize_coin);
        wcamd_dtv_prize_money=findViewById(R.id.wcamd_dtv_prize_money);
        wcamd_dtv_prize_freeze=findViewById(R.id.wcamd_dtv_prize_freeze);
        wcamd_dtv_prize_bomb=findViewById(R.id.wcamd_dtv_prize_bomb);
        wcamd_dtv_prize_gem=findViewById(R.id.wcamd_dtv_prize_gem);
        wcamd_btn_view_ad=findViewById(R.id.wcamd_btn_view_ad);
    }

    /**
     * Routes back through the OK button, so the collect sound, dismissal and prize callback happen
     * the same way as for a tap.
     */
    @Override
    public void onBackPressed() {
        wcamd_btn_ok.callOnClick();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.win_coin_and_money_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initViews();
         RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)wcamd_lay_main.getLayoutParams();
        lp.width= HandleUnit.xdpi;
        wcamd_lay_main.setLayoutParams(lp);


        // Runs 500 ms later on the Handler of the creating thread. The runnable is not cancelled
        // on dismiss, and if setSound was never called the field's default of 0 is passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HandleUnit.HandleSounds.playSound(mActivity,Sound, HandleUnit.HandleSounds.SoundType.SOUND);
            }
        }, 500);

        wcamd_btn_ok.setVisibility(View.VISIBLE);
        wcamd_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HandleUnit.HandleSounds.playSound(mActivity, R.raw.collect_coin, HandleUnit.HandleSounds.SoundType.SOUND);

                    // dismiss is called before the callback, so the dialog is already closing when
                    // the listener runs.
                    dismiss();
                    onPrizeBtnClick.onClick(view);
            }
        });

        if(HasAdBtn)
            wcamd_btn_view_ad.setVisibility(View.VISIBLE);
        else
            wcamd_btn_view_ad.setVisibility(View.GONE);

        wcamd_btn_view_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onAdBtnClick.onClick(view);

            }
        });



        // Each prize row is only switched to visible when its amount is nonzero, and zero amounts
        // keep the layout's visibility. For example, gold 100, bomb 2 and every other amount 0
        // turns on just the coin and bomb rows.
        if(Prize.getMoney() != 0){
            wcamd_dtv_prize_money.setVisibility(View.VISIBLE);
        }
        if(Prize.getGold() != 0){
            wcamd_dtv_prize_coin.setVisibility(View.VISIBLE);
        }
        if(Prize.getBomb() != 0){
            wcamd_dtv_prize_bomb.setVisibility(View.VISIBLE);
        }
        if(Prize.getFreeze() != 0){
            wcamd_dtv_prize_freeze.setVisibility(View.VISIBLE);
        }
        if(Prize.getGem() != 0){
            wcamd_dtv_prize_gem.setVisibility(View.VISIBLE);
        }


        // All five texts are set regardless of whether their row is visible.
        wcamd_dtv_prize_coin.setText(String.valueOf(Prize.getGold()));
        wcamd_dtv_prize_money.setText(String.valueOf(Prize.getMoney()));
        wcamd_dtv_prize_bomb.setText(String.valueOf(Prize.getBomb()));
        wcamd_dtv_prize_freeze.setText(String.valueOf(Prize.getFreeze()));
        wcamd_dtv_prize_gem.setText(String.valueOf(Prize.getGem()));
    }

}
