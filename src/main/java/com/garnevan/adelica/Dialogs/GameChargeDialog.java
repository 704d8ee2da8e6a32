/*
 * Shows a centered, full-width list of game charge items from the shared
 * PublicFunctions.GameCharge list, in one column, with a close button. Each time the dialog is
 * created it logs a game_charge_clicked event with the user id.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.GameChargeAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;

public class GameChargeDialog extends MasterDialog {
    Activity mActivity;
    private PushImageView md_btn_close;
    private RecyclerView gcd_rcv_main;
    private StrokeTextView gcd_btn_search_friends;
    private StrokeTextView gcd_txt_no_data;

    public GameChargeDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    private void initViews() {
        gcd_rcv_main = findViewById(R.id.gcd_rcv_main);
        gcd_btn_search_friends = findViewById(R.id.gcd_btn_search_friends);
        gcd_txt_no_data = findViewById(R.id.gcd_txt_no_data);
        md_btn_close = findViewById(R.id.md_btn_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_charge_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        // Logged in onCreate, so it fires once per dialog creation rather than once per click
        // inside the list. It needs PublicFunctions.user_info to be set.
        PublicFunctions.sendFirebaseLogEvent("game_charge_clicked" , new String[]{ "user_id" },new String[]{String.valueOf(PublicFunctions.user_info.getId())});
        // Calling setLayout after setContentView makes the window span the full width, while its
        // height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);

        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The adapter receives the shared list when the dialog is created, and nothing here
        // reloads it while the dialog is open.
        gcd_rcv_main.setAdapter(new GameChargeAdapter(mActivity, PublicFunctions.GameCharge , R.layout.game_charge_item));
        gcd_rcv_main.setLayoutManager(new GridLayoutManager(mActivity, 1));

    }

}
