/*
 * Shows the signed-in user's tournament list in a swipe-to-refresh RecyclerView, with a no-data
 * text and a play button shown when the list is empty. Every load goes through getTournamentList,
 * which sends a GET_TOURNAMENT_LIST request with the user id, stores the result in tournamentDatas
 * and then runs a Runnable supplied by the caller. The Runnable from onCreateView builds the
 * adapter; the one from RefreshList reuses it. onResume and setMenuVisibility reload only after
 * the first load has set the adapter. Failed loads open a connection dialog whose retry runs the
 * same request with the same Runnable.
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

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Adapters.TournamentHistoryAdapter;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.TournamenlListItem;
import com.garnevan.adelica.Models.TournamentListModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TournamentHistoryFragment extends Fragment {
    private Context mContext;
    private RecyclerView mhf_rcv_matches;
    private SwipeRefreshLayout mhf_srl_matches;
    private StrokeTextView mhf_txt_no_data;
    private StrokeTextView mhf_btn_lets_play;

    /*Additional Variables*/
    ArrayList<TournamenlListItem> tournamentDatas;

    public static TournamentHistoryFragment newInstance() {
        return new TournamentHistoryFragment();
    }

    private void initViews(View view) {
        mhf_srl_matches = view.findViewById(R.id.mhf_srl_matches);
        mhf_rcv_matches = view.findViewById(R.id.mhf_rcv_matches);
        mhf_txt_no_data = view.findViewById(R.id.mhf_txt_no_data);
        mhf_btn_lets_play = view.findViewById(R.id.mhf_btn_lets_play);
    }

    /**
     * Shows a progress dialog, queues the request asynchronously and closes the dialog in
     * onResponse. Each retry passes the original afterRun back in, so a retried load still
     * finishes the update the first caller asked for.
     */
    private void getTournamentList(Runnable afterRun) {
        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());

        String mode = "GET_TOURNAMENT_LIST";
        String inputJson = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "userid"}, new String[]{
                mode, String.valueOf(PublicFunctions.user_info.getId())
        });

        Call<TournamentListModel> call = PublicFunctions.retroInterface.getTournamentList(inputJson);
        call.enqueue(new Callback<TournamentListModel>() {
            @Override
            public void onResponse(Call<TournamentListModel> call, Response<TournamentListModel> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                // Retrofit leaves body() null for unsuccessful HTTP responses, so this counts as a
                // failed load. The swipe spinner is stopped so the user can pull again.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTournamentList(afterRun);
                        }
                    });
                    mhf_srl_matches.setRefreshing(false);
                } else {
                    // A successful response resets the retry counter that NoInternetDialog keeps
                    // across all callers.
                    NoInternetDialog.retry_count = 0;
                    tournamentDatas = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<TournamentListModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTournamentList(afterRun);
                    }
                });
                mhf_srl_matches.setRefreshing(false);
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Reloads when the fragment becomes the visible menu page. The adapter check skips calls
        // made before the first load completes, because RefreshList casts the existing adapter.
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

        // The first load creates the adapter and layout manager. Until this Runnable runs,
        // getAdapter() is null, so onResume and setMenuVisibility do not refresh.
        getTournamentList(new Runnable() {
            @Override
            public void run() {
                mhf_rcv_matches.setAdapter(new TournamentHistoryAdapter(getActivity(), tournamentDatas));
                mhf_rcv_matches.setLayoutManager(new GridLayoutManager(mContext, 1));

                // An empty list, for example size 0, shows both the no-data text and the play
                // button. Any other size hides both.
                if (tournamentDatas.size() == 0) {
                    mhf_txt_no_data.setVisibility(View.VISIBLE);
                    mhf_btn_lets_play.setVisibility(View.VISIBLE);
                } else {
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

        // Switches the host's bottom navigation to position 2. The cast requires the fragment to
        // be hosted by MainPageActivity.
        mhf_btn_lets_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainPageActivity) getActivity()).mnbNavigation.setCurrentPos(2, false);
            }
        });

        return view;
    }

    /**
     * Reloads and pushes the new list into the existing adapter through Refresh. It expects the
     * adapter set by the first load, since it casts getAdapter().
     */
    public void RefreshList() {
        getTournamentList(new Runnable() {
            @Override
            public void run() {
                // Stops the swipe spinner on success. The failure paths in getTournamentList stop
                // it themselves.
                mhf_srl_matches.setRefreshing(false);
                ((TournamentHistoryAdapter) mhf_rcv_matches.getAdapter()).Refresh(tournamentDatas);

                if (tournamentDatas.size() == 0) {
                    mhf_txt_no_data.setVisibility(View.VISIBLE);
                    mhf_btn_lets_play.setVisibility(View.VISIBLE);
                } else {
                    mhf_txt_no_data.setVisibility(View.GONE);
                    mhf_btn_lets_play.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes when the fragment returns to the foreground, but only if the initial load has
        // already built the adapter.
        if (mhf_rcv_matches != null && mhf_rcv_matches.getAdapter() != null) {
            RefreshList();
        }
    }
}
