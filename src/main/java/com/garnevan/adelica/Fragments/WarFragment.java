/*
 * Picks which of four child screens to show inside a clan-war container, based on the player's war
 * state fetched from the server. onCreateView creates the four children, or takes back those the
 * child manager restored, adds them and hides them all. It then asks checkWarClanStatus for the
 * state. On a successful response that method stores the parts in shared fields and runs a
 * callback, which fills two counters and shows exactly one child. refreshFragment repeats that
 * fetch-and-select cycle whenever this fragment is unhidden.
 */
package com.garnevan.adelica.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.ClanItemModel;
import com.garnevan.adelica.Models.ClanWarInfoModel;
import com.garnevan.adelica.Models.MembersItem;
import com.garnevan.adelica.Models.PrizeModel;
import com.garnevan.adelica.Models.WarItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WarFragment extends Fragment {

    public static WarFragment newInstance() {
        return new WarFragment();
    }

    /**
     * The hidden flag is passed to setMenuVisibility as is; only the transition to visible
     * triggers a refetch, so the shown child follows the latest server state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.setMenuVisibility(hidden);

        if(!hidden) {
            refreshFragment();
        }
    }

    //Variables:
    String status;
    /**
     * These response fields are written only by checkWarClanStatus, just before it runs its
     * callback, and are read only inside those callbacks.
     */
    MembersItem unclaimed_reward;
    ClanItemModel clan_data;
    WarItem war_data;
    PrizeModel cheat_data;

    //Views:
    AutoResizeTextView mtb_txt_freeze_rang, mtb_txt_bomb_rang;

    /**
     * The selection code addresses children by index, so index order must stay: 0
     * StartClanWarFragment, 1 WarJoinFragment, 2 StartWarFragment, 3 WarResultFragment.
     */
    public ArrayList<Fragment> fragments;

    /**
     * Sends a JSON request with mode GET_WAR_CLAN_DATA and the current user id, asynchronously. A
     * connection dialog appears on a null body or a failure, and its click retries with the same
     * afterRun, so afterRun runs only once a body has arrived.
     */
    private void checkWarClanStatus(final Runnable afterRun){
        String json = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "user_id"},
                new String[]{"GET_WAR_CLAN_DATA", String.valueOf(PublicFunctions.user_info.getId())});

        PublicFunctions.retroInterface.getUserClanWarData(json).enqueue(new Callback<ClanWarInfoModel>() {
            @Override
            public void onResponse(Call<ClanWarInfoModel> call, Response<ClanWarInfoModel> response) {
                // A response that arrives after detaching is dropped: no field is stored and
                // afterRun does not run.
                if(!isAdded()){
                    return;
                }
                // Retrofit gives a null body for non-success responses; the error body goes to the
                // dialog.
                if(response.body() == null){
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkWarClanStatus(afterRun);
                        }
                    });
                }
                else{
                    // A success resets the shared retry counter used by the connection dialog.
                    NoInternetDialog.retry_count = 0;

                    status = response.body().getStatus();
                    clan_data = response.body().getClan_data();
                    war_data = response.body().getWar_data();
                    unclaimed_reward = response.body().getUnclaimed_reward();
                    cheat_data = response.body().getCheat_data();

                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<ClanWarInfoModel> call, Throwable t) {
                // Network-level failures have no error body, so the dialog variant without it is
                // used.
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkWarClanStatus(afterRun);
                    }
                });
            }
        });
    }

    public void refreshFragment(){
        checkWarClanStatus(new Runnable() {
            @Override
            public void run() {
                // Counters are set first, from the fresh cheat data.
                mtb_txt_bomb_rang.setText(String.valueOf(cheat_data.getBomb()));
                mtb_txt_freeze_rang.setText(String.valueOf(cheat_data.getFreeze()));

                // The child fragment manager needs this fragment attached, so switching stops here
                // if it is not.
                if(!isAdded()){
                    return;
                }
                // Hiding all four first leaves at most one visible after the branch below.
                getChildFragmentManager().beginTransaction().hide(fragments.get(0)).commitAllowingStateLoss();
                getChildFragmentManager().beginTransaction().hide(fragments.get(1)).commitAllowingStateLoss();
                getChildFragmentManager().beginTransaction().hide(fragments.get(2)).commitAllowingStateLoss();
                getChildFragmentManager().beginTransaction().hide(fragments.get(3)).commitAllowingStateLoss();

                // A pending reward takes priority over war state. Example: reward id 0, war id 5,
                // status 1 shows index 1; with war id 0, index 0 shows instead. A status above 2
                // matches no branch and leaves every child hidden.
                if(unclaimed_reward.getId() != 0){
                    getChildFragmentManager().beginTransaction().show(fragments.get(3)).commitAllowingStateLoss();
                }
                else{
                    if(war_data.getId() == 0){
                        getChildFragmentManager().beginTransaction().show(fragments.get(0)).commitAllowingStateLoss();
                    }
                    else{
                        if(war_data.getStatus() < 2){
                            getChildFragmentManager().beginTransaction().show(fragments.get(1)).commitAllowingStateLoss();
                        }
                        else if(war_data.getStatus() == 2){
                            getChildFragmentManager().beginTransaction().show(fragments.get(2)).commitAllowingStateLoss();
                        }
                    }
                }
            }
        });
    }

    private void initViews(View view){
        mtb_txt_freeze_rang = view.findViewById(R.id.mtb_txt_freeze_rang);
        mtb_txt_bomb_rang = view.findViewById(R.id.mtb_txt_bomb_rang);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.war_fragment, container, false);


        // a restored fragment gets its children back from the child manager
        fragments = new ArrayList<>(getChildFragmentManager().getFragments());
        // An empty list means a fresh start rather than a restore, so the four children are built
        // and added here.
        if (fragments.isEmpty()) {
            fragments.add(StartClanWarFragment.newInstance());
            fragments.add(WarJoinFragment.newInstance());
            fragments.add(StartWarFragment.newInstance());
            fragments.add(WarResultFragment.newInstance());

            // Each child gets its own transaction; commitAllowingStateLoss avoids the exception a
            // plain commit throws once state has been saved.
            getChildFragmentManager().beginTransaction().add(R.id.wf_container, fragments.get(0)).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().add(R.id.wf_container, fragments.get(1)).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().add(R.id.wf_container, fragments.get(2)).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().add(R.id.wf_container, fragments.get(3)).commitAllowingStateLoss();
        }

        // All children start hidden so none shows until the server state is known.
        getChildFragmentManager().beginTransaction().hide(fragments.get(0)).commitAllowingStateLoss();
        getChildFragmentManager().beginTransaction().hide(fragments.get(1)).commitAllowingStateLoss();
        getChildFragmentManager().beginTransaction().hide(fragments.get(2)).commitAllowingStateLoss();
        getChildFragmentManager().beginTransaction().hide(fragments.get(3)).commitAllowingStateLoss();


        // Uses the same priority as refreshFragment: reward, then no war, then war status.
        checkWarClanStatus(new Runnable() {
            @Override
            public void run() {
                mtb_txt_bomb_rang.setText(String.valueOf(cheat_data.getBomb()));
                mtb_txt_freeze_rang.setText(String.valueOf(cheat_data.getFreeze()));
                if(unclaimed_reward.getId() != 0){
                    getChildFragmentManager().beginTransaction().show(fragments.get(3)).commitAllowingStateLoss();
                }
                else{
                    if(war_data.getId() == 0){
                        getChildFragmentManager().beginTransaction().show(fragments.get(0)).commitAllowingStateLoss();
                    }
                    else{
                        if(war_data.getStatus() < 2){
                            getChildFragmentManager().beginTransaction().show(fragments.get(1)).commitAllowingStateLoss();
                        }
                        else if(war_data.getStatus() == 2){
                            getChildFragmentManager().beginTransaction().show(fragments.get(2)).commitAllowingStateLoss();
                        }
                    }
                }
            }
        });

        // Views are bound after the request is enqueued; the Retrofit callback is posted to the
        // main thread, so it runs after onCreateView returns and the two counters exist by then.
        initViews(view);

        return view;
    }
}
