/*
 * Lists the current user's past matches for one mode, fetched by a Retrofit call that sends the
 * mode and user id as JSON. getMatchData owns the request, the progress dialog and the retry
 * dialog; it stores the result in matchDatas and then runs a step the caller supplies.
 * onCreateView's step builds the adapter, while RefreshList's step feeds new data into that same
 * adapter. Resume, becoming menu-visible, a result for request code RCODE and pull-to-refresh all
 * reload through RefreshList, and every trigger except the swipe first checks that an adapter
 * exists. An empty result shows a no-data label and a button that switches the main navigation.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Adapters.MatchHistoryAdapter;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.MatchListItem;
import com.garnevan.adelica.Models.MatchListModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchHistoryFragment extends Fragment {

    private Context                 mContext;
    private RecyclerView            mhf_rcv_matches;
    private StrokeTextView mhf_txt_no_data, mhf_btn_lets_play;
    private SwipeRefreshLayout      mhf_srl_matches;
    private String                  mode;
    /**
     * Request code compared in onActivityResult; only results carrying this value cause a reload.
     */
    private int                     RCODE = 100;
    /**
     * Holds the list from the last successful response; each successful fetch replaces it, and a
     * failure leaves it unchanged.
     */
    ArrayList<MatchListItem> matchDatas;


    @Override
    public void onResume() {
        super.onResume();
        if (mhf_rcv_matches != null && mhf_rcv_matches.getAdapter() != null) {
            RefreshList();
        }
    }

    public static MatchHistoryFragment newInstance(String mode) {
        MatchHistoryFragment fragment = new MatchHistoryFragment();

        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view){
        mhf_srl_matches = view.findViewById(R.id.mhf_srl_matches);
        mhf_rcv_matches = view.findViewById(R.id.mhf_rcv_matches);
        mhf_txt_no_data = view.findViewById(R.id.mhf_txt_no_data);
        mhf_btn_lets_play = view.findViewById(R.id.mhf_btn_lets_play);


    }
    /**
     * On a null body, the error body goes to ShowCheckConnection, and its retry button calls this
     * method again with the same afterRun, so the retry completes whichever flow started it. The
     * swipe spinner is stopped there because afterRun will not run. On success,
     * NoInternetDialog.retry_count is reset to 0 before matchDatas is replaced and afterRun runs.
     */
    private void getMatchData(final Runnable afterRun){
        String JSON_DATA = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "userid"}, new String[]{mode, String.valueOf(PublicFunctions.user_info.getId())});
        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());
        PublicFunctions.retroInterface.getMatchList(JSON_DATA).enqueue(new Callback<MatchListModel>() {
            @Override
            public void onResponse(Call<MatchListModel> call, Response<MatchListModel> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getMatchData(afterRun);
                        }
                    });
                    mhf_srl_matches.setRefreshing(false);
                } else {
                    NoInternetDialog.retry_count = 0;
                    matchDatas = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<MatchListModel> call, Throwable t) {
                // Network failures get the same retry dialog with the same afterRun, but without
                // an error body.
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getMatchData(afterRun);
                    }

                });
                mhf_srl_matches.setRefreshing(false);
            }
        });
    }

    /**
     * Reloads each time the fragment is made menu-visible, but only after the initial load has set
     * an adapter.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            if (mhf_rcv_matches != null && mhf_rcv_matches.getAdapter() != null) {
                RefreshList();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.match_history_fragment, container, false);
        mContext = getContext();
        initViews(view);


        mode = getArguments().getString("mode", "");

        // The first load creates the adapter; the later refresh paths cast that existing adapter,
        // so they depend on this callback having run.
        getMatchData(new Runnable() {
            @Override
            public void run() {
                mhf_rcv_matches.setAdapter(new MatchHistoryAdapter(getActivity(), MatchHistoryFragment.this, matchDatas));
                mhf_rcv_matches.setLayoutManager(new GridLayoutManager(mContext, 1));

                // Zero matches show both the empty-state label and the play button; any match
                // hides both.
                if(matchDatas.size()==0){
                    mhf_txt_no_data.setVisibility(View.VISIBLE);
                    mhf_btn_lets_play.setVisibility(View.VISIBLE);
                }else{
                    mhf_txt_no_data.setVisibility(View.GONE);
                    mhf_btn_lets_play.setVisibility(View.GONE);
                }
            }
        });

        mhf_srl_matches.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshList();
            }
        });


        // Requires the host activity to be MainPageActivity, since it is cast directly to reach
        // mnbNavigation.
        mhf_btn_lets_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainPageActivity) getActivity()).mnbNavigation.setCurrentPos(3,false);
            }
        });

        return view;
    }


    /**
     * Stops the spinner first. Only when a list was received does it push that list into the
     * existing MatchHistoryAdapter and recompute the empty-state views the same way the initial
     * load does.
     */
    public void RefreshList() {
        getMatchData(new Runnable() {
            @Override
            public void run() {
                mhf_srl_matches.setRefreshing(false);
                if (matchDatas!=null) {
                    ((MatchHistoryAdapter) mhf_rcv_matches.getAdapter()).Refresh(matchDatas);


                    if(matchDatas.size()==0){
                        mhf_txt_no_data.setVisibility(View.VISIBLE);
                        mhf_btn_lets_play.setVisibility(View.VISIBLE);
                    }else{
                        mhf_txt_no_data.setVisibility(View.GONE);
                        mhf_btn_lets_play.setVisibility(View.GONE);
                    }

                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for RCODE trigger a reload, and the adapter check skips it when the view or
        // the first load is not ready yet.
        if (requestCode == RCODE) {
            if (mhf_rcv_matches != null && mhf_rcv_matches.getAdapter() != null) {
                RefreshList();
            }
        }
    }
}
