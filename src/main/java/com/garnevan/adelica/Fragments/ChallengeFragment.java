/*
 * Fragment that shows the challenge list in a one-column grid under a header with the user's
 * coins, cash, level and level progress. onCreateView binds the views, fills the header from the
 * cached PublicFunctions.user_info, then requests the list from the server and attaches the
 * adapter only once the response arrives. Whenever the fragment resumes or becomes menu-visible,
 * the user is reloaded and the header is refilled. The coin and cash buttons open a ShopDialog
 * over the matching product list from PublicFunctions.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.ChallangeListAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.ChallangeItem;
import com.garnevan.adelica.Models.ChallangeModel;
import com.garnevan.adelica.Models.ShopDialog;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengeFragment extends Fragment {

    private RecyclerView cfl_rcv_item;
    private Context mContext;
    private AutoResizeTextView mtb_txt_coin_rang;
    private AutoResizeTextView mtb_txt_cash_rang;
    private PushImageView mtb_btn_add_coin;
    private PushImageView mtb_btn_add_cash;
    private AppCompatTextView mtb_txt_rank;
    private AutoResizeTextView mtb_txt_rank_rang;
    private ProgressBar mtb_prb_progress;
    /**
     * Filled by getChallengeList on a response that has a body; null until then.
     */
    private ArrayList<ChallangeItem> challangeItems;

    /**
     * Posts a READ_LIST request, built as JSON from parallel key and value arrays, and shows a
     * progress dialog first. afterRun only runs on a response with a body. An empty body or a
     * network failure shows the connection dialog, whose retry button calls this method again with
     * the same afterRun, so every retry ends in the same follow-up.
     */
    private void getChallengeList(final Runnable afterRun) {
        String[] keys = {"mode"};
        String[] values = {"READ_LIST"};
        String input = HandleUnit.HandleString.CreateInputJSON(keys, values);


        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());
        PublicFunctions.retroInterface.getChallengeList(input).enqueue(new Callback<ChallangeModel>() {
            @Override
            public void onResponse(Call<ChallangeModel> call, Response<ChallangeModel> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getChallengeList(afterRun);
                        }
                    });
                }else {
                    // A response with a body resets the shared retry counter of NoInternetDialog.
                    NoInternetDialog.retry_count=0;
                    challangeItems = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<ChallangeModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getChallengeList(afterRun);
                    }
                });
            }
        });
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment ChallengeFragment.
     */
    public static ChallengeFragment newInstance() {
        return new ChallengeFragment();
    }



    /**
     * The user is reloaded only when the fragment becomes menu-visible, with the header refresh
     * passed as the completion callback.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(menuVisible) {
            PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                @Override
                public void run() {
                    fillUserData();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the user by id on every resume and refills the header once loading finishes.
        PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
            @Override
            public void run() {
                fillUserData();
            }
        });
    }

    /**
     * Reads straight from the shared user_info, so it shows whatever was last loaded. The header
     * views must already be bound by initViews.
     */
    public void fillUserData() {
        mtb_txt_coin_rang.setText(String.valueOf(PublicFunctions.user_info.getCoins()));
        mtb_txt_cash_rang.setText(String.valueOf(PublicFunctions.user_info.getCashs()));
        mtb_txt_rank.setText(String.valueOf(PublicFunctions.user_info.getLevel()));

        setUserLevelProgress();
    }

    /**
     * Resets the bar to 0, then uses the first userXps entry whose level equals the user's level.
     * With no match the bar stays at 0 and the label is left unchanged.
     */
    private void setUserLevelProgress() {
        mtb_prb_progress.setProgress(0);
        for (int i = 0; i < PublicFunctions.userXps.size(); i++) {
            if (PublicFunctions.userXps.get(i).getLevel() == PublicFunctions.user_info.getLevel()) {
                int now_xp = PublicFunctions.user_info.getLevel_gains();
                int next_xp = PublicFunctions.userXps.get(i).getXp();

                // Percentage of the level's XP already gained, truncated: gains of 45 out of 120
                // give 4500/120 = 37.5, so 37. An XP value of 0 yields infinity (or NaN if gains
                // are also 0), which the int cast turns into Integer.MAX_VALUE (or 0).
                int progress = (int) ((new Float(now_xp) * 100) / (new Float(next_xp)));

                // The label shows the level's XP value, a slash, then the user's gains, for
                // example "120/45".
                mtb_txt_rank_rang.setText(PublicFunctions.userXps.get(i).getXp() + "/" + PublicFunctions.user_info.getLevel_gains());
                mtb_prb_progress.setProgress(progress);
                break;
            }
        }
    }

    private void initViews(View v){
        cfl_rcv_item = v.findViewById(R.id.cfl_rcv_item);
        mtb_txt_coin_rang = v.findViewById(R.id.mtb_txt_coin_rang);
        mtb_txt_cash_rang = v.findViewById(R.id.mtb_txt_cash_rang);
        mtb_txt_rank_rang = v.findViewById(R.id.mtb_txt_rank_rang);
        mtb_txt_rank = v.findViewById(R.id.mtb_txt_rank);
        mtb_btn_add_coin = v.findViewById(R.id.mtb_btn_add_coin);
        mtb_btn_add_cash = v.findViewById(R.id.mtb_btn_add_cash);
        mtb_prb_progress = v.findViewById(R.id.mtb_prb_progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.challenge_fragment_layout, container, false);

        mContext = getContext();
        initViews(v);
        // Fills the header from the cached data right away, before any reload finishes.
        fillUserData();

        // The adapter and layout manager are attached only after the list arrives, so the
        // RecyclerView shows nothing until then.
        getChallengeList(new Runnable() {
            @Override
            public void run() {
                cfl_rcv_item.setAdapter(new ChallangeListAdapter(getActivity(), challangeItems));
                cfl_rcv_item.setLayoutManager(new GridLayoutManager(mContext, 1));
            }
        });

        // Each button opens a new ShopDialog on the child fragment manager, passing the shared
        // coin or money product list.
        mtb_btn_add_coin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShopDialog(getActivity(), getChildFragmentManager(), PublicFunctions.coinList)
                        .show();
            }
        });

        mtb_btn_add_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShopDialog(getActivity(), getChildFragmentManager(), PublicFunctions.moneyList)
                        .show();
            }
        });


        return v;
    }
}
