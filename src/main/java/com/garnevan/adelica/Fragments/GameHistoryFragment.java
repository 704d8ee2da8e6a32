/*
 * Hosts three history tabs (tournaments, finished games and unfinished games) in one FrameLayout,
 * swapping a child fragment in on each tab click. initFramLayout creates the three child fragments
 * once and keeps them in fragments, whose index matches activeFragmentIndex: 0 is tournaments, 1
 * is finished and 2 is unfinished. onCreateView opens the unfinished tab by simulating its click.
 * setMenuVisibility refreshes whichever tab is active when the fragment becomes visible.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;

import java.util.ArrayList;

public class GameHistoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Index into fragments of the tab now shown. It starts at 2, the unfinished games tab.
     */
    private int activeFragmentIndex;
    private StrokeTextView ghl_btn_lets_play, ghl_btn_done_match, ghl_btn_unfinished_match, ghl_btn_tournaments;
    private FrameLayout ghl_container;
    private ArrayList<Fragment> fragments;
    Context mContext;

    private void initViews(View view) {
        ghl_container = view.findViewById(R.id.ghl_container);
        ghl_btn_lets_play = view.findViewById(R.id.ghl_btn_lets_play);
        ghl_btn_done_match = view.findViewById(R.id.ghl_btn_done_match);
        ghl_btn_unfinished_match = view.findViewById(R.id.ghl_btn_unfinished_match);
        ghl_btn_tournaments = view.findViewById(R.id.ghl_btn_tournaments);
    }

    /**
     * Replaces whatever is in the container with the given child. commitAllowingStateLoss lets the
     * swap happen even after state has been saved, at the cost of the swap being lost on restore.
     */
    private void ChangeFramLayout(Fragment fragmentFile) {
        getChildFragmentManager().beginTransaction().replace(R.id.ghl_container, fragmentFile).commitAllowingStateLoss();
    }

    private void initFramLayout() {
        fragments = new ArrayList<>();
        fragments.add(TournamentHistoryFragment.newInstance());
        fragments.add(MatchHistoryFragment.newInstance("FINISHED_GAMES"));
        fragments.add(MatchHistoryFragment.newInstance("UNFINISHED_GAMES"));
        ghl_btn_done_match.setOnClickListener(this);
        ghl_btn_unfinished_match.setOnClickListener(this);
        ghl_btn_tournaments.setOnClickListener(this);
    }

    /**
     * When this fragment becomes visible, tells the active child to reload its list. The null
     * check skips calls made before onCreateView has built the child list.
     */
    @Override
    public void setMenuVisibility(boolean menuVisibility) {
        super.setMenuVisibility(menuVisibility);
        if (menuVisibility && fragments != null) {
            switch (activeFragmentIndex) {
                case 0:
                    ((TournamentHistoryFragment) fragments.get(activeFragmentIndex)).RefreshList();
                    break;
                case 1:
                    ((MatchHistoryFragment) fragments.get(activeFragmentIndex)).RefreshList();
                    break;
                case 2:
                    ((MatchHistoryFragment) fragments.get(activeFragmentIndex)).RefreshList();
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activeFragmentIndex = 2;
        final View view = inflater.inflate(R.layout.game_history_layout, container, false);
        mContext = getContext();
        initViews(view);
        initFramLayout();
        // Opens the default tab through the same click path, so its child is attached and its
        // button highlighted.
        ghl_btn_unfinished_match.callOnClick();
        return view;
    }

    @Override
    public void onClick(View v) {
        ghl_btn_done_match.setStBackground(R.drawable.tab_back_inactive);
        ghl_btn_unfinished_match.setStBackground(R.drawable.tab_back_inactive);
        ghl_btn_tournaments.setStBackground(R.drawable.tab_back_inactive);
        switch (v.getId()) {
            case R.id.ghl_btn_tournaments:
                ChangeFramLayout(fragments.get(0));
                activeFragmentIndex = 0;
                ghl_btn_tournaments.setStBackground(R.drawable.tab_back_active);
                break;
            case R.id.ghl_btn_unfinished_match:
                ChangeFramLayout(fragments.get(2));
                activeFragmentIndex = 2;
                ghl_btn_unfinished_match.setStBackground(R.drawable.tab_back_active);
                break;
            case R.id.ghl_btn_done_match:
                ChangeFramLayout(fragments.get(1));
                activeFragmentIndex = 1;
                ghl_btn_done_match.setStBackground(R.drawable.tab_back_active);
                break;
        }
    }

}
