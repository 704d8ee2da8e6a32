/*
 * Full-screen dialog that switches between six leaderboard pages, held as LeaderBoardFragment
 * instances and shown in a child container. Three category buttons (users, clans, predictions) set
 * active_tab to 0, 1 or 2 and relabel two sub-tab buttons; the sub-tab buttons then pick a
 * fragment by that active_tab. All five buttons share the one onClick, and a category click ends
 * by clicking the first sub-tab, so every category change also shows a page. The fragments are
 * built once per onCreateView and reused on every switch.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Fragments.LeaderBoardFragment;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;

import java.util.ArrayList;

public class MainLeaderBoardDialog extends DialogFragment implements View.OnClickListener {
    private LinearLayout mld_lay_main;
    private StrokeTextView mld_btn_users_leaderboard;
    private StrokeTextView mld_btn_clans_leaderboard;
    private FrameLayout mld_container;
    private PushImageView md_btn_close;
    private ArrayList<Fragment> fragments;
    /**
     * Category chosen last: 0 users, 1 clans, 2 predictions; both sub-tab cases of onClick read it
     * to pick a fragment.
     */
    private int active_tab;
    private Activity mActivity;
    private StrokeTextView mld_btn_tab_1;
    private StrokeTextView mld_btn_tab_2;
    private StrokeTextView mld_btn_prediction_leaderboard;

    public MainLeaderBoardDialog() {
    }

    public MainLeaderBoardDialog(Activity activity) {
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_leaderborad_dialog, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Order matters: initFramLayout must build the list and attach the listeners before
        // callOnClick, otherwise the simulated click finds no listener and no page is shown.
        initViews(view);
        initFramLayout();
        // Opens on the users category, which in turn clicks the first sub-tab and shows the
        // MAIN_LEADERBORAD page.
        mld_btn_users_leaderboard.callOnClick();
        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Logs the opening with the current user id; PublicFunctions.user_info must already be
        // set, since getId is called on it here.
        PublicFunctions.sendFirebaseLogEvent("leaderboard_main",new String[]{"user_id"},
                new String[]{String.valueOf(PublicFunctions.user_info.getId())});
        return view;
    }

    private void initViews(View v) {
        mld_btn_users_leaderboard = v.findViewById(R.id.mld_btn_users_leaderboard);
        mld_btn_clans_leaderboard = v.findViewById(R.id.mld_btn_clans_leaderboard);
        mld_btn_prediction_leaderboard = v.findViewById(R.id.mld_btn_prediction_leaderboard);
        mld_container = v.findViewById(R.id.mld_container);
        mld_lay_main = v.findViewById(R.id.mld_lay_main);
        md_btn_close = v.findViewById(R.id.md_btn_close);
        mld_btn_tab_1 = v.findViewById(R.id.mld_btn_tab_1);
        mld_btn_tab_2 = v.findViewById(R.id.mld_btn_tab_2);
    }

    private void ChangeFramLayout(Fragment fragment) {
        // replace swaps out whatever page is in mld_container; commitAllowingStateLoss commits
        // even after the host state was saved instead of throwing, so such a change may not
        // survive a restore.
        getChildFragmentManager().beginTransaction().replace(R.id.mld_container, fragment).commitAllowingStateLoss();
    }

    private void initFramLayout() {
        // Indices are used by the tab buttons in onClick
        fragments = new ArrayList<>();
        // Index map used by onClick: 0 and 1 are the users pages, 2 and 3 the prediction pages, 4
        // and 5 the clan pages; for example clans (active_tab 1) shows index 5 on the first
        // sub-tab and 4 on the second.
        fragments.add(LeaderBoardFragment.newInstance("MAIN_LEADERBORAD"));
        fragments.add(LeaderBoardFragment.newInstance("TOURNAMENT"));
        fragments.add(LeaderBoardFragment.newInstance("PREDICTION_3MONTH"));
        fragments.add(LeaderBoardFragment.newInstance("PREDICTION_MONTHLY"));
        fragments.add(LeaderBoardFragment.newInstance("PREDICTION_CLANCUPS"));
        fragments.add(LeaderBoardFragment.newInstance("PREDICTION_CLANSCORES"));

        mld_btn_users_leaderboard.setOnClickListener(this);
        mld_btn_clans_leaderboard.setOnClickListener(this);
        mld_btn_prediction_leaderboard.setOnClickListener(this);
        mld_btn_tab_1.setOnClickListener(this);
        mld_btn_tab_2.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both sub-tabs are reset to inactive on every click; the tab case that follows marks its
        // own button active again, and a category click reaches that case through callOnClick.
        mld_btn_tab_1.setStBackground(R.drawable.inactive_tab_btn);
        mld_btn_tab_2.setStBackground(R.drawable.inactive_tab_btn);
        switch (view.getId()) {
            case R.id.mld_btn_users_leaderboard: {
                // All three category buttons are reset before the chosen one is marked active, so
                // only one stays highlighted.
                mld_btn_users_leaderboard.setStBackground(R.drawable.tab_back_inactive);
                mld_btn_clans_leaderboard.setStBackground(R.drawable.tab_back_inactive);
                mld_btn_prediction_leaderboard.setStBackground(R.drawable.tab_back_inactive);
                active_tab = 0;
                mld_btn_users_leaderboard.setStBackground(R.drawable.tab_back_active);
                mld_btn_tab_1.setText(getString(R.string.lblLeagues));
                mld_btn_tab_2.setText(getString(R.string.lblTournaments));
                // The simulated click re-enters onClick in the tab_1 case, which uses the
                // active_tab just set.
                mld_btn_tab_1.callOnClick();
            }
            break;
            case R.id.mld_btn_clans_leaderboard: {
                mld_btn_users_leaderboard.setStBackground(R.drawable.tab_back_inactive);
                mld_btn_clans_leaderboard.setStBackground(R.drawable.tab_back_inactive);
                mld_btn_prediction_leaderboard.setStBackground(R.drawable.tab_back_inactive);
                active_tab = 1;
                mld_btn_clans_leaderboard.setStBackground(R.drawable.tab_back_active);
                mld_btn_tab_1.setText(getString(R.string.lblClanScore));
                mld_btn_tab_2.setText(getString(R.string.lblClanCup));
                mld_btn_tab_1.callOnClick();
            }
            break;
            case R.id.mld_btn_prediction_leaderboard: {
                mld_btn_users_leaderboard.setStBackground(R.drawable.tab_back_inactive);
                mld_btn_clans_leaderboard.setStBackground(R.drawable.tab_back_inactive);
                mld_btn_prediction_leaderboard.setStBackground(R.drawable.tab_back_inactive);
                active_tab = 2;
                mld_btn_prediction_leaderboard.setStBackground(R.drawable.tab_back_active);
                mld_btn_tab_1.setText(getString(R.string.lblPredictionMonthly));
                mld_btn_tab_2.setText(getString(R.string.lblPrediction3Month));
                mld_btn_tab_1.callOnClick();
            }
            break;
            case R.id.mld_btn_tab_1: {
                // First sub-tab: users shows index 0, clans index 5 (PREDICTION_CLANSCORES),
                // predictions index 3 (PREDICTION_MONTHLY), matching the labels the category cases
                // set.
                switch (active_tab) {
                    case 0:
                        ChangeFramLayout(fragments.get(0));
                        break;
                    case 1:
                        ChangeFramLayout(fragments.get(5));
                        break;
                    case 2:
                        ChangeFramLayout(fragments.get(3));
                        break;
                }
                mld_btn_tab_1.setStBackground(R.drawable.active_tab_btn);
            }
            break;
            case R.id.mld_btn_tab_2: {
                // Second sub-tab: users shows index 1 (TOURNAMENT), clans index 4
                // (PREDICTION_CLANCUPS), predictions index 2 (PREDICTION_3MONTH).
                switch (active_tab) {
                    case 0:
                        ChangeFramLayout(fragments.get(1));
                        break;
                    case 1:
                        ChangeFramLayout(fragments.get(4));
                        break;
                    case 2:
                        ChangeFramLayout(fragments.get(2));
                        break;
                }
                mld_btn_tab_2.setStBackground(R.drawable.active_tab_btn);
            }
            break;
        }
    }
}
