/*
 * Shows a prize dialog after a win that offers two choices, filling the gold and money amounts
 * from the given PrizeModel. The constructor stores the activity, prize and sound resource.
 * onCreate then binds the views, sets the main layout's width, plays the sound half a second later
 * and wires both buttons. Each button first notifies the optional IDecisionTaken listener and then
 * dismisses the dialog.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.PrizeModel;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;

public class WinAndContinueDialog extends MasterDialog {


    private int Sound;
    private PrizeModel Prize;
    private IDecisionTaken onDecisionTaken=null;
    private LinearLayout wacd_lay_prize_1;
    private LinearLayout wacd_lay_prize_2;
    private AutoResizeTextView wacd_txt_prize_1;
    private AutoResizeTextView wacd_txt_prize_2;
    private StrokeTextView wacd_txt_title;
    private StrokeTextView wacd_btn_finish;
    private StrokeTextView wacd_btn_next;
    private RelativeLayout wacd_lay_main;
    private Activity mActivity;

    /**
     * Returns this so it can be chained after the constructor. While no listener is set, both
     * buttons only dismiss the dialog.
     */
    public WinAndContinueDialog setOnDecisionTaken(IDecisionTaken onDecisionTaken) {
        this.onDecisionTaken = onDecisionTaken;
        return this;
    }

    /**
     * Gets one call per button press, made before the dialog is dismissed.
     */
    public interface IDecisionTaken{
        void onPressContinue();
        void onPressFinish();
    }

    /**
     * The prize is only read in onCreate, so it must be non-null by the time the dialog is shown.
     */
    public WinAndContinueDialog(Activity activity, PrizeModel prize,int sound){
        super(activity);
        Sound=sound;
        Prize=prize;
        mActivity=activity;
    }

    private void initViews() {
        wacd_lay_main=findViewById(R.id.wacd_lay_main);
        wacd_btn_finish=findViewById(R.id.wacd_btn_finish);
        wacd_btn_next=findViewById(R.id.wacd_btn_next);
        wacd_txt_title=findViewById(R.id.wacd_txt_title);
        wacd_lay_prize_1=findViewById(R.id.wacd_lay_prize_1);
        wacd_lay_prize_2=findViewById(R.id.wacd_lay_prize_2);
        wacd_txt_prize_1=findViewById(R.id.wacd_txt_prize_1);
        wacd_txt_prize_2=findViewById(R.id.wacd_txt_prize_2);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.win_and_continue_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps don't close the dialog, which leaves the two buttons to
        // close it.
        setCancelable(false);
        initViews();

        // The cast assumes the main layout's parent is a RelativeLayout; its width is replaced
        // with HandleUnit.xdpi.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)wacd_lay_main.getLayoutParams();
        lp.width= HandleUnit.xdpi;
        wacd_lay_main.setLayoutParams(lp);


        // The Handler is bound to the thread running onCreate, so the sound plays there 500 ms
        // after creation, even if the dialog was dismissed in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HandleUnit.HandleSounds.playSound(mActivity,Sound, HandleUnit.HandleSounds.SoundType.SOUND);
            }
        }, 500);



        wacd_btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDecisionTaken!=null){
                    onDecisionTaken.onPressFinish();
                }
                dismiss();
            }
        });


        wacd_btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDecisionTaken!=null){
                    onDecisionTaken.onPressContinue();
                }
                dismiss();
            }
        });

        // Each row's visibility changes in one direction only: the money row is shown when money
        // is nonzero, and the gold row is hidden when gold is zero. Otherwise each row keeps the
        // visibility set in the layout.
        if(Prize.getMoney() != 0){
            wacd_lay_prize_2.setVisibility(View.VISIBLE);
        }
        if(Prize.getGold() == 0){
            wacd_lay_prize_1.setVisibility(View.GONE);
        }

        // Both amounts are written even when their row is hidden.
        wacd_txt_prize_1.setText(String.valueOf(Prize.getGold()));
        wacd_txt_prize_2.setText(String.valueOf(Prize.getMoney()));

    }
}
