/*
 * Lets a clan leader start a clan war. The start button is shown only when the member role in the
 * loaded user data is 1 or 2. That check runs when the view is built and again after the user is
 * reloaded each time the fragment is unhidden. Pressing the button sends a START_WAR request, but
 * only when the clan has at least six members. A successful response stores the returned war, then
 * the war start is announced and the parent WarFragment is told to refresh.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.ClanWarModel;
import com.garnevan.adelica.Models.WarItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartClanWarFragment extends Fragment {
    Context mContext;
    StrokeTextView scwf_btn_start_clan_war;
    public static StartClanWarFragment newInstance() {
        return new StartClanWarFragment();
    }

    private void initViews(View view) {
        scwf_btn_start_clan_war = view.findViewById(R.id.scwf_btn_start_clan_war);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            refreshData();

    }

    /**
     * Reloads the user by id and, in the load callback, applies the same role 1 or 2 rule as
     * onCreateView; the two checks must be kept in step.
     */
    public void refreshData()
    {
        PublicFunctions.LoadUser(PublicFunctions.user_info.getId(),false, new Runnable() {
            @Override
            public void run() {
                    if (PublicFunctions.user.getResponse().getCalnData().getMember_roll()==1 || PublicFunctions.user.getResponse().getCalnData().getMember_roll()==2)
                        scwf_btn_start_clan_war.setVisibility(View.VISIBLE);
                    else
                        scwf_btn_start_clan_war.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Holds the war from the last successful START_WAR response; it stays null until then, which
     * keeps the click callback from pushing or refreshing.
     */
    WarItem warItem;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.start_clan_war_fragment, container, false);
        mContext = getContext();
        initViews(v);
        if (PublicFunctions.user.getResponse().getCalnData().getMember_roll()==1 || PublicFunctions.user.getResponse().getCalnData().getMember_roll()==2)
            scwf_btn_start_clan_war.setVisibility(View.VISIBLE);
        else
            scwf_btn_start_clan_war.setVisibility(View.GONE);

        scwf_btn_start_clan_war.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewWar(new Runnable() {
                    @Override
                    public void run() {
                        // The parent is cast to WarFragment, so this fragment must be hosted
                        // inside a WarFragment or the cast throws.
                        if (warItem!=null)
                        {
                            PublicFunctions.warStartPush(getActivity());
                            ((WarFragment)(getParentFragment())).refreshFragment();
                        }
                    }
                });
            }
        });
        return v;
    }

    /**
     * Sends START_WAR with the user's id. afterRun runs only after a response whose status lacks
     * USER_NOT_PERMITTED. The null-body path and the failure path both offer a retry that calls
     * this method again with the same afterRun. With five members or fewer, no request is sent and
     * a minimum-six message is shown instead.
     */
    private void startNewWar(final Runnable afterRun) {
        String input = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "userid"}, new String[]{"START_WAR", String.valueOf(PublicFunctions.user_info.getId())});
        if (PublicFunctions.user.getResponse().getCalnData().getClanMembers().size()>=6) {
            HandleUnit.HandleApplication.ShowProgressDialog(getActivity());
            PublicFunctions.retroInterface.startWar(input).enqueue(new Callback<ClanWarModel>() {
                @Override
                public void onResponse(Call<ClanWarModel> call, Response<ClanWarModel> response) {
                    HandleUnit.HandleApplication.CloseProgressDialog();
                    // A null body means the server returned an error; the check-connection dialog
                    // gets the error body and a retry action.
                    if (response.body() == null) {
                        PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startNewWar(afterRun);
                            }
                        });
                    } else {
                        // A parsed body counts as a working connection, so the shared retry
                        // counter is reset.
                        NoInternetDialog.retry_count = 0;
                        if (response.body().getStatus().contains("USER_NOT_PERMITTED"))
                            new MessageDialog(getActivity()).setMessageType(2).setMessage(R.string.messYouHaveNotPemittedToStartWar).show();
                        else {
                            // warItem must be set before afterRun, because the click callback
                            // reads it; the analytics event is logged after.
                            warItem = response.body().getResponse();
                            afterRun.run();
                            PublicFunctions.sendFirebaseLogEvent("clan_war_created",
                                    new String[]{"user_id"},
                                    new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                        }

                    }
                }

                @Override
                public void onFailure(Call<ClanWarModel> call, Throwable t) {
                    PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startNewWar(afterRun);
                        }
                    });
                }
            });
        }else
            new MessageDialog(getActivity()).setMessageType(2).setMessage(R.string.messMin6Person).show();
    }

}
