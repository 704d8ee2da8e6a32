/*
 * Shows a full-screen dialog with a transparent window background that lists a user's achievements
 * in a single-column grid. The list first shows whatever the shared achievementItems list already
 * holds. It then calls PublicFunctions.getAchievement for the signed-in user and, when that
 * callback runs, refreshes the adapter from the same shared list. A close button dismisses the
 * dialog.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.AchievmentsAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;

import static com.garnevan.adelica.Units.PublicFunctions.achievementItems;

public class AchievementsDialog extends MasterDialog {
    private Activity mActivity;
    private RecyclerView ad_rcv_main;
    private CardView ad_cdv_main;
    private PushImageView ad_btn_close;
    /**
     * Passed only to the adapter; the fetch in onCreate uses the signed-in user's id from
     * user_info, not this value.
     */
    private long UserID;


    public AchievementsDialog(Activity mActivity, long UserID) {
        super(mActivity);
        this.UserID = UserID;
        this.mActivity = mActivity;
    }

    private void initViews() {
        ad_rcv_main = findViewById(R.id.ad_rcv_main);
        ad_cdv_main = findViewById(R.id.ad_cdv_main);
        ad_btn_close = findViewById(R.id.ad_btn_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.achievements_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initViews();

        // Built from the shared list's current contents, so items appear before the fetch below
        // returns.
        ad_rcv_main.setAdapter(new AchievmentsAdapter(mActivity, UserID, achievementItems, R.layout.achievement_item));
        ad_rcv_main.setLayoutManager(new GridLayoutManager(mActivity, 1));

        PublicFunctions.getAchievement(PublicFunctions.user_info.getId(), new Runnable() {
            @Override
            public void run() {
                // Casts back to AchievmentsAdapter so Refresh can load the list the fetch has
                // updated.
                if (ad_rcv_main.getAdapter() != null) {
                    ((AchievmentsAdapter) ad_rcv_main.getAdapter()).Refresh(PublicFunctions.achievementItems);
                }
            }
        });

        ad_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }


}
