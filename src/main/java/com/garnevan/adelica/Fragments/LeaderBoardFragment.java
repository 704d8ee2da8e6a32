/*
 * Shows a single-column leaderboard for the mode passed to newInstance. It loads the data through
 * PublicFunctions.getLearderBoardList and reads the result from the shared static
 * PublicFunctions.LearderList once the callback runs. The first load creates the adapter, and
 * pull-to-refresh repeats the request and pushes the new list into that same adapter.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnevan.adelica.Adapters.LeaderboardAdapter;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;

public class LeaderBoardFragment extends Fragment {

    private RecyclerView lbd_rcv_main;
    private String Mode;
    private Context mContext;
    private SwipeRefreshLayout lbd_srl_refresher;

    /**
     * The mode travels in the arguments bundle under "mode", so it survives the system recreating
     * the fragment.
     */
    public static LeaderBoardFragment newInstance(String mode) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();

        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        lbd_rcv_main = view.findViewById(R.id.lbd_rcv_main);
        lbd_srl_refresher = view.findViewById(R.id.lbd_srl_refresher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        View view = inflater.inflate(R.layout.leaderboard_fragment, container, false);
        initViews(view);
        // A missing key yields an empty mode string rather than null.
        Mode = getArguments().getString("mode", "");

        lbd_srl_refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Casts the existing adapter, so a refresh assumes the initial load below has
                // already installed a LeaderboardAdapter; the spinner is stopped only inside this
                // callback.
                PublicFunctions.getLearderBoardList(Mode, new Runnable() {
                    @Override
                    public void run() {
                        ((LeaderboardAdapter) lbd_rcv_main.getAdapter()).Refresh(PublicFunctions.LearderList);
                        lbd_rcv_main.setLayoutManager(new GridLayoutManager(mContext, 1));
                        lbd_srl_refresher.setRefreshing(false);
                    }
                });
            }
        });
        PublicFunctions.getLearderBoardList(Mode, new Runnable() {
            @Override
            public void run() {
                // The adapter receives the parent fragment, not this one, together with the shared
                // list; a GridLayoutManager with span count 1 lays items out as a single vertical
                // column.
                lbd_rcv_main.setAdapter(new LeaderboardAdapter(getActivity(), getParentFragment(), PublicFunctions.LearderList));
                lbd_rcv_main.setLayoutManager(new GridLayoutManager(mContext, 1));
            }
        });

        return view;
    }


}
