/*
 * Shows the result of the user's last clan war and lets them claim its reward. refreshData first
 * asks the server for the user's unclaimed war reward. If there is one, it loads that war's scores
 * and fills the views. This runs when the view is created and again each time the fragment is
 * shown after being hidden. Results land in the shared fields membersItem and warItem, which
 * fillData and the claim button read later; fillData tags the button WIN or LOSE, and that tag
 * decides whether a successful claim opens a prize dialog or refreshes the parent WarFragment
 * directly.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.WinCoinAndMoneyDialog;
import com.garnevan.adelica.Models.ClanWarInfoModel;
import com.garnevan.adelica.Models.ClanWarModel;
import com.garnevan.adelica.Models.MembersItem;
import com.garnevan.adelica.Models.WarItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WarResultFragment extends Fragment {
    Context mContext;
    /**
     * Set by getWarData from the server's war result; fillData reads the scores, the opponent's
     * title and the opponent's logo from it.
     */
    WarItem warItem;
    /**
     * Set by checkWarClanStatus from the unclaimed reward; it supplies the war id to load, the
     * claim id sent by claimReward and the prize shown in the win dialog.
     */
    MembersItem membersItem;

    AppCompatImageView wrf_img_my_clan_logo, wrf_img_opp_clan_logo;
    AutoResizeTextView wrf_txt_my_clan_title, wrf_txt_my_clan_result, wrf_txt_opp_clan_title, wrf_txt_opp_clan_result, wrf_txt_cup_count;
    StrokeTextView wrf_btn_claim_reward;
    RelativeLayout wrf_lay_data;


    /**
     * Takes no arguments, because all data is fetched from the server once the view exists.
     */
    public static WarResultFragment newInstance() {
        return new WarResultFragment();
    }

    /**
     * A hidden fragment keeps its views, so showing this one again reloads the result instead of
     * waiting for onCreateView.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshData();
        }
    }

    /**
     * Posts mode GET_WAR_RESULT with the war id, stores the returned war in warItem and then runs
     * afterRun. A missing body or a network failure opens the connection dialog, whose retry calls
     * this method again with the same arguments. A body whose status lacks OK leaves warItem
     * unchanged and skips afterRun.
     */
    private void getWarData(long warid, Runnable afterRun) {
        String json = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "war_id"}, new String[]{"GET_WAR_RESULT", String.valueOf(warid)});
        PublicFunctions.retroInterface.getWarData(json).enqueue(new Callback<ClanWarModel>() {
            @Override
            public void onResponse(Call<ClanWarModel> call, Response<ClanWarModel> response) {
                // Drops the response once the fragment is no longer attached, since afterRun leads
                // to fillData, which needs the fragment's resources.
                if (!isAdded())
                    return;
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), view -> getWarData(warid, afterRun));
                } else {
                    // Any parsed body resets NoInternetDialog's shared retry counter, even when
                    // its status is not OK.
                    NoInternetDialog.retry_count = 0;
                    // Uses contains rather than equals, so any status string that holds OK counts
                    // as success.
                    if (response.body().getStatus().contains("OK")) {
                        warItem = response.body().getResponse();
                        afterRun.run();
                    }
                }
            }

            @Override
            public void onFailure(Call<ClanWarModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(getActivity(), view -> getWarData(warid, afterRun));
            }
        });
    }

    /**
     * Posts mode CLAIM_REWARD with the id of membersItem, so checkWarClanStatus must have filled
     * membersItem first. The reply is a plain string, and afterRun runs only when it contains OK.
     * Errors retry through the same connection dialog as the other calls.
     */
    private void claimReward(Runnable afterRun) {
        String json = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "claim_id"}, new String[]{"CLAIM_REWARD", String.valueOf(membersItem.getId())});
        PublicFunctions.retroInterface.claimReward(json).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), view -> claimReward(afterRun));
                } else {
                    NoInternetDialog.retry_count = 0;
                    if (response.body().contains("OK")) {
                        afterRun.run();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(getActivity(), view -> claimReward(afterRun));
            }
        });
    }

    /**
     * Posts mode GET_WAR_CLAN_DATA with the logged-in user's id and saves the reply's unclaimed
     * reward in membersItem. Unlike the other two calls, any non-null body runs afterRun without
     * its status being checked.
     */
    private void checkWarClanStatus(Runnable afterRun) {
        String json = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "user_id"},
                new String[]{"GET_WAR_CLAN_DATA", String.valueOf(PublicFunctions.user_info.getId())});
        PublicFunctions.retroInterface.getUserClanWarData(json).enqueue(new Callback<ClanWarInfoModel>() {
            @Override
            public void onResponse(Call<ClanWarInfoModel> call, Response<ClanWarInfoModel> response) {
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), view -> checkWarClanStatus(afterRun));
                } else {
                    NoInternetDialog.retry_count = 0;
                    membersItem = response.body().getUnclaimed_reward();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<ClanWarInfoModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(getActivity(), view -> checkWarClanStatus(afterRun));
            }
        });
    }

    /**
     * Chains the two requests. The war result is fetched only when the unclaimed reward has a user
     * id above zero, and the views are filled only when the returned war has a non-zero id; if
     * either check fails, the views keep what they showed before.
     */
    public void refreshData() {
        checkWarClanStatus(new Runnable() {
            @Override
            public void run() {
                if (membersItem.getUser_id() > 0) {
                    getWarData(membersItem.getWar_id(), new Runnable() {
                        @Override
                        public void run() {
                            if (warItem.getId() != 0) {
                                fillData();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Must run before refreshData and before the click listener is set, since both use these
     * fields.
     */
    private void initViews(View view) {
        wrf_img_my_clan_logo = view.findViewById(R.id.wrf_img_my_clan_logo);
        wrf_txt_my_clan_title = view.findViewById(R.id.wrf_txt_my_clan_title);
        wrf_txt_my_clan_result = view.findViewById(R.id.wrf_txt_my_clan_result);
        wrf_img_opp_clan_logo = view.findViewById(R.id.wrf_img_opp_clan_logo);
        wrf_txt_opp_clan_title = view.findViewById(R.id.wrf_txt_opp_clan_title);
        wrf_txt_opp_clan_result = view.findViewById(R.id.wrf_txt_opp_clan_result);
        wrf_btn_claim_reward = view.findViewById(R.id.wrf_btn_claim_reward);
        wrf_lay_data = view.findViewById(R.id.wrf_lay_data);
        wrf_txt_cup_count = view.findViewById(R.id.wrf_txt_cup_count);
    }

    /**
     * Fills both clan panels and colours the result. The cup count is our points minus the
     * opponent's: 12 against 9 shows 3 in the win colour, while 5 against 8 shows -3 in the lose
     * colour with an OK label in place of Claim.
     */
    private void fillData() {
        // Logo paths are prefixed with PublicFunctions.clan. Our own clan's logo and title come
        // from the cached user data, not from warItem.
        Picasso.get().load(PublicFunctions.clan + PublicFunctions.user.getResponse().getCalnData().getCaln_logo()).into(wrf_img_my_clan_logo);
        Picasso.get().load(PublicFunctions.clan + warItem.getOpp_clan_logo()).into(wrf_img_opp_clan_logo);
        wrf_txt_my_clan_title.setText(PublicFunctions.user.getResponse().getCalnData().getClan_title());
        wrf_txt_opp_clan_title.setText(warItem.getOpp_clan_title());
        wrf_txt_my_clan_result.setText(String.valueOf(warItem.getWar_point()));
        wrf_txt_opp_clan_result.setText(String.valueOf(warItem.getOpp_war_point()));
        wrf_txt_cup_count.setText(String.valueOf(warItem.getWar_point() - warItem.getOpp_war_point()));
        if (warItem.getWar_point() > warItem.getOpp_war_point()) {
            wrf_txt_my_clan_result.setTextColor(getResources().getColor(R.color.win_color));
            wrf_txt_opp_clan_result.setTextColor(getResources().getColor(R.color.win_color));
            wrf_txt_cup_count.setTextColor(getResources().getColor(R.color.win_color));
            wrf_btn_claim_reward.setStBackground(R.drawable.green_btn_large);
            wrf_btn_claim_reward.setText(getString(R.string.lblClaim));
            // The tag carries the outcome to the click listener set in onCreateView.
            wrf_btn_claim_reward.setTag("WIN");
        } else if (warItem.getWar_point() == warItem.getOpp_war_point()) {
            // a draw is rewarded like a win
            wrf_txt_my_clan_result.setTextColor(getResources().getColor(R.color.win_color));
            wrf_txt_opp_clan_result.setTextColor(getResources().getColor(R.color.win_color));
            wrf_txt_cup_count.setTextColor(getResources().getColor(R.color.win_color));
            wrf_btn_claim_reward.setStBackground(R.drawable.green_btn_large);
            wrf_btn_claim_reward.setText(getString(R.string.lblClaim));
            wrf_btn_claim_reward.setTag("WIN");
        } else {
            wrf_txt_my_clan_result.setTextColor(getResources().getColor(R.color.lose_color));
            wrf_txt_opp_clan_result.setTextColor(getResources().getColor(R.color.lose_color));
            wrf_txt_cup_count.setTextColor(getResources().getColor(R.color.lose_color));
            wrf_btn_claim_reward.setStBackground(R.drawable.action_back_large_btn);
            wrf_btn_claim_reward.setText(getString(R.string.lblOk));
            wrf_btn_claim_reward.setTag("LOSE");
        }
        // The button and the data layout are made visible here, after a result has been filled.
        wrf_btn_claim_reward.setVisibility(View.VISIBLE);
        wrf_lay_data.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.war_result_fragment, container, false);
        mContext = getContext();
        initViews(view);
        // The requests are enqueued asynchronously, so their callbacks reach fillData only after
        // this method has returned and the views are bound.
        refreshData();
        // An empty tag matches neither WIN nor LOSE, so a claim that succeeds before fillData has
        // run opens no dialog and does not refresh the parent.
        wrf_btn_claim_reward.setTag("");
        wrf_btn_claim_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server must confirm the claim before any dialog or refresh happens; the tag
                // set by fillData then picks the follow-up.
                claimReward(new Runnable() {
                    @Override
                    public void run() {
                        // A win or a draw shows the prize dialog with membersItem's reward and the
                        // win sound, and the parent is refreshed only when the dialog's prize
                        // button is pressed. Both branches cast the parent fragment to
                        // WarFragment, so this fragment must be hosted inside one.
                        if (wrf_btn_claim_reward.getTag().toString().equals("WIN"))
                            new WinCoinAndMoneyDialog(getActivity())
                                    .setSound(R.raw.win)
                                    .setPrize(membersItem.getReward())
                                    .setOnPrizeBtnClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ((WarFragment) getParentFragment()).refreshFragment();
                                        }
                                    })
                                    .show();
                        else if (wrf_btn_claim_reward.getTag().toString().equals("LOSE")) {
                            ((WarFragment) getParentFragment()).refreshFragment();
                        }
                    }
                });
            }
        });

        return view;
    }
}
