/*
 * Presents a dialog with three tabs (today's games, a leaderboard and previous games) that swap
 * child fragments in one container. onCreateView inflates the layout and builds the three
 * fragments once through initFramLayout. It then simulates a tap on the first tab so onClick shows
 * today's games, sizes the main layout and wires the close and help buttons. The help button loads
 * tutorial items into PublicFunctions.tuterialItems and shows them in AdelSpeakDialog. That
 * dialog's completion action clears the shared list and logs an analytics event. Opening the
 * dialog logs its own event too.
 */
package com.garnevan.adelica.Dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Fragments.PredictionLeaderBoardFragment;
import com.garnevan.adelica.Fragments.PredictionListFragment;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import java.util.ArrayList;

public class PredictionDialog extends DialogFragment implements View.OnClickListener{
    ViewPager ap_vp_pager;
    StrokeTextView ap_btn_active_games, ap_btn_leader_board, ap_btn_pre_games;
    FrameLayout ap_container;
    LinearLayout ap_lay_main;
    /**
     * Tab fragments in onClick's order: index 0 today's games, 1 leaderboard, 2 previous games.
     */
    ArrayList<Fragment> fragments;
    Context mContext;

    PushImageView md_btn_close;
    AppCompatImageView ap_img_help;

    /**
     * The fragment framework needs a public no-argument constructor to recreate the dialog.
     */
    public PredictionDialog() {
    }

    public PredictionDialog(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prediction_dialog, container, false);
        // DialogFragment creates its dialog before onCreateView, so getDialog() is available here
        // to set the window features.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mContext = getActivity();
        initViews(view);
        // Must precede callOnClick: it registers the tab listeners and builds the fragment list.
        // Without it the simulated tap would find no listener and no fragments.
        initFramLayout();
        ap_btn_active_games.callOnClick();
        /////change Layout Size
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) ap_lay_main.getLayoutParams();
        // Integer percentages of HandleUnit's values: 95 percent for width, 90 percent for height,
        // multiplied before dividing.
        param.width = (HandleUnit.xdpi * 95) / 100;
        param.height = (HandleUnit.ydpi * 90) / 100;
        ap_lay_main.setLayoutParams(param);
        /// on closing Dialog
        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ap_img_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublicFunctions.getTuterial("PREDICTION_HELP", new Runnable() {
                    @Override
                    public void run() {
                        new AdelSpeakDialog(getActivity(), PublicFunctions.tuterialItems, new Runnable() {
                            @Override
                            public void run() {
                                // Resets the shared tutorial list in the help dialog's completion
                                // action and logs the help event with the user's ID.
                                PublicFunctions.tuterialItems = new ArrayList<>();
                                PublicFunctions.sendFirebaseLogEvent("help_on_prediction", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                            }
                        }).show();

                    }
                }
                );
            }
        });
        // Logged each time the view is created, not only on the first opening.
        PublicFunctions.sendFirebaseLogEvent("prediction_clicked", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
        return view;
    }

    private void initViews(View view) {
        ap_vp_pager = view.findViewById(R.id.ap_vp_pager);
        ap_btn_active_games = view.findViewById(R.id.ap_btn_active_games);
        ap_btn_leader_board = view.findViewById(R.id.ap_btn_leader_board);
        ap_btn_pre_games = view.findViewById(R.id.ap_btn_pre_games);
        ap_container = view.findViewById(R.id.ap_container);
        ap_lay_main = view.findViewById(R.id.ap_lay_main);
        md_btn_close = view.findViewById(R.id.md_btn_close);
        ap_img_help = view.findViewById(R.id.ap_img_help);
    }

    private void ChangeFramLayout(Fragment fragment) {
        // replace removes whatever fragment is in the container. commitAllowingStateLoss lets a
        // tab switch go through even after state is saved, at the cost of that switch possibly
        // being lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.ap_container, fragment).commitAllowingStateLoss();
    }

    private void initFramLayout() {
        fragments = new ArrayList<>();
        // Instances are created once and reused, so returning to a tab reattaches the same
        // fragment object.
        fragments.add(PredictionListFragment.newInstance("GET_TODAY_GAMES"));
        fragments.add(PredictionLeaderBoardFragment.newInstance());
        fragments.add(PredictionListFragment.newInstance("GET_PREV_GAMES"));
        ap_btn_active_games.setOnClickListener(this);
        ap_btn_leader_board.setOnClickListener(this);
        ap_btn_pre_games.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every tab is reset to inactive first, and then only the tapped one is set active, so at
        // most one tab is highlighted.
        ap_btn_active_games.setStBackground(R.drawable.tab_back_inactive);
        ap_btn_leader_board.setStBackground(R.drawable.tab_back_inactive);
        ap_btn_pre_games.setStBackground(R.drawable.tab_back_inactive);
        switch (view.getId()) {
            case R.id.ap_btn_active_games:
                ChangeFramLayout(fragments.get(0));
                ap_btn_active_games.setStBackground(R.drawable.tab_back_active);
                break;
            case R.id.ap_btn_leader_board:
                ChangeFramLayout(fragments.get(1));
                ap_btn_leader_board.setStBackground(R.drawable.tab_back_active);
                break;
            case R.id.ap_btn_pre_games:
                ChangeFramLayout(fragments.get(2));
                ap_btn_pre_games.setStBackground(R.drawable.tab_back_active);
                break;
        }
    }
}
