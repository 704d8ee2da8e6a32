/*
 * Shows a full-screen leaderboard dialog whose list comes from PublicFunctions.getLearderBoardList
 * for the chosen Mode. onCreate starts one load right away and hides the loading layout when its
 * runnable fires. A swipe-to-refresh repeats the same call and either hands the new
 * PublicFunctions.LearderList to the existing LeaderboardAdapter or, if no adapter is set yet,
 * builds one. Both paths read the same shared static list, so the adapter sees whatever that list
 * holds when the runnable runs.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnevan.adelica.Adapters.LeaderboardAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;

public class LeaderBoardDialog extends MasterDialog {
    /**
     * Leaderboard kind passed to every load; the one-argument constructor keeps this default, and
     * the two-argument one replaces it.
     */
    private String Mode = "MAIN_LEADERBORAD";
    private Activity mActivity;
    private LinearLayout ad_lay_main;
    private RelativeLayout ad_lay_top;
    private PushImageView md_btn_close;
    private RecyclerView lbd_rcv_main;
    private SwipeRefreshLayout lbd_srl_refresher;
    private RelativeLayout lbd_lay_loading;

    public LeaderBoardDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public LeaderBoardDialog(Activity activity, String mode) {
        super(activity);
        Mode = mode;
        mActivity = activity;
    }

    private void initViews() {
        lbd_rcv_main = findViewById(R.id.lbd_rcv_main);
        lbd_srl_refresher = findViewById(R.id.lbd_srl_refresher);
        md_btn_close = findViewById(R.id.md_btn_close);
        ad_lay_top = findViewById(R.id.ad_lay_top);
        ad_lay_main = findViewById(R.id.ad_lay_main);
        lbd_lay_loading = findViewById(R.id.lbd_lay_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.leader_board_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        lbd_srl_refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PublicFunctions.getLearderBoardList(Mode, new Runnable() {
                    @Override
                    public void run() {
                        // A refresh can finish before the first load has set an adapter; in that
                        // case this branch takes over the first load's job of hiding the loading
                        // layout and creating the adapter.
                        if (lbd_rcv_main.getAdapter() != null) {
                            ((LeaderboardAdapter) lbd_rcv_main.getAdapter()).Refresh(PublicFunctions.LearderList);
                        } else {
                            lbd_lay_loading.setVisibility(View.GONE);
                            lbd_rcv_main.setAdapter(new LeaderboardAdapter(mActivity, null, PublicFunctions.LearderList));
                        }
                        // A one-column GridLayoutManager lays the rows out as a single vertical
                        // list.
                        lbd_rcv_main.setLayoutManager(new GridLayoutManager(mActivity, 1));
                        // Stops the refresh spinner; without this the swipe indicator keeps
                        // turning after the data arrives.
                        lbd_srl_refresher.setRefreshing(false);
                    }
                });
            }
        });
        // First load, started once per onCreate; until its runnable runs, the loading layout stays
        // visible and the list stays empty.
        PublicFunctions.getLearderBoardList(Mode, new Runnable() {
            @Override
            public void run() {
                lbd_lay_loading.setVisibility(View.GONE);
                lbd_rcv_main.setAdapter(new LeaderboardAdapter(mActivity, null, PublicFunctions.LearderList));
                lbd_rcv_main.setLayoutManager(new GridLayoutManager(mActivity, 1));

            }
        });
    }
}
