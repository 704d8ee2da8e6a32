/*
 * Shows a title-less dialog on a transparent window that lists PublicFunctions.GameRewards in a
 * vertical RecyclerView, one reward_item row each, with a close button that dismisses it. onCreate
 * does all the work in a fixed order: window feature, content view, background, view lookup, card
 * width, list, listener. The card width comes from HandleUnit.xdpi, so SetActivityParams must have
 * run before this dialog is created.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.RewardAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

public class RewardsDialog extends MasterDialog {

    private CardView rwd_cdv_main;
    private PushImageView rwd_btn_close;
    private RecyclerView rwd_rcv_main;
    private Activity mActivity;

    public RewardsDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    private void initViews() {
        rwd_cdv_main = findViewById(R.id.rwd_cdv_main);
        rwd_btn_close = findViewById(R.id.rwd_btn_close);
        rwd_rcv_main = findViewById(R.id.rwd_rcv_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because the platform rejects window features
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rewards_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        // The cast holds only while the card's parent in rewards_dialog is a LinearLayout; any
        // other parent throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rwd_cdv_main.getLayoutParams();
        // Integer math, multiplied before dividing: xdpi 1080 gives 1080 * 95 / 100 = 1026 px, and
        // an xdpi never set (0) gives width 0.
        params.width = HandleUnit.xdpi * 95 / 100;
        rwd_cdv_main.setLayoutParams(params);

        rwd_rcv_main.setLayoutManager(new LinearLayoutManager(mActivity));
        rwd_rcv_main.setAdapter(new RewardAdapter(mActivity, PublicFunctions.GameRewards, R.layout.reward_item));
        rwd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
