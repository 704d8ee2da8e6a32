/*
 * Shows the active war of the user's clan: both logos, titles and scores, a countdown, the member
 * list and a button that opens WarActivity. refreshData fetches the war, keeps it in warItem and
 * redraws everything from it. The first load and each unhide then try to start a one-second
 * CountDownTimer. The timer writes the time left and refreshes about every ten seconds while
 * timer_work is set and the main page is on the clan tab. When the time runs out, it asks the
 * server to check for the finish and refreshes the parent WarFragment.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Activitys.WarActivity;
import com.garnevan.adelica.Adapters.WarMemberListAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.WarSummeryDialog;
import com.garnevan.adelica.Models.ClanWarModel;
import com.garnevan.adelica.Models.WarItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartWarFragment extends Fragment {
    Context mContext;
    PushImageView swf_img_my_clan_logo;
    PushImageView swf_img_opp_clan_logo;
    AutoResizeTextView swf_txt_my_clan_title;
    AutoResizeTextView swf_txt_my_clan_result;
    AutoResizeTextView swf_txt_opp_clan_title;
    AutoResizeTextView swf_txt_war_time;
    AutoResizeTextView swf_txt_opp_clan_result;
    StrokeTextView swf_btn_start_war;
    StrokeTextView swf_txt_player_info;
    StrokeTextView swf_btn_detail;
    SwipeRefreshLayout swf_srl_player_info;
    RecyclerView swf_rcv_player_info;
    /**
     * Used both as the request code for WarActivity and as the result code that onActivityResult
     * checks.
     */
    int WAR_RESULT = 100;
    /**
     * The war from the last OK response of getWarData. All views and the timer read it, and it
     * keeps its old value when a response is not OK.
     */
    WarItem warItem;
    /**
     * Set to the inverse of the hidden flag in onHiddenChanged and to false when the view is
     * created; the timer refreshes data only while it is true.
     */
    boolean timer_work;

    /**
     * Posts CHECK_FOR_FINISH for the current war and runs afterRun on any non-null body without
     * reading it. A null body offers a retry. A network failure does nothing, so afterRun does not
     * run in that case.
     */
    private void warJob(final Runnable afterRun) {
        String input = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode","war_id"},
                new String[]{"CHECK_FOR_FINISH",String.valueOf(warItem.getId())});
        PublicFunctions.retroInterface.warJob(input).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                NoInternetDialog.retry_count = 0;
                if (response.body() == null)
                {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            warJob(afterRun);
                        }
                    });
                }else
                {
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Requests the active war for the clan id in the loaded user data. afterRun runs only when the
     * status contains OK, right after warItem is replaced. Both error paths offer a retry with the
     * same afterRun.
     */
    private void getWarData(final Runnable afterRun) {
        String input = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "clan_id"}, new String[]{"GET_ACTIVE_WAR", String.valueOf(PublicFunctions.user.getResponse().getCalnData().getClanid())});
        PublicFunctions.retroInterface.getWarData(input).enqueue(new Callback<ClanWarModel>() {
            @Override
            public void onResponse(Call<ClanWarModel> call, Response<ClanWarModel> response) {
                // Responses can arrive after the fragment is detached; returning here keeps
                // getActivity and the views from being used then.
                if (!isAdded())
                    return;
                if (response.body() == null)
                {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getWarData(afterRun);
                        }
                    });
                }else
                {
                    NoInternetDialog.retry_count = 0;
                    if (response.body().getStatus().contains("OK"))
                    {
                        warItem = response.body().getResponse();
                        afterRun.run();
                    }
                }
            }

            @Override
            public void onFailure(Call<ClanWarModel> call, Throwable t) {
                Log.d("ERR_GET_ACTIVE_WAR",t.toString());
                if (!isAdded())
                    return;
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getWarData(afterRun);
                    }
                });
            }
        });
    }

    public static StartWarFragment newInstance() {
        return new StartWarFragment();
    }

    /**
     * Showing the fragment reloads the data and then tries to start the timer. timer_work is
     * updated on both paths, so a hidden fragment stops the periodic refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            refreshData(new Runnable() {
                @Override
                public void run() {
                    startTimer();
                }
            });
        }
        timer_work = !hidden;
    }

    /**
     * True when any member of warItem has the logged-in user's id; false when warItem or its
     * member list is null.
     */
    private boolean amIJoied()
    {
        if (warItem != null)
        {
            if (warItem.getMembers() != null)
                for (int x = 0; x < warItem.getMembers().size(); x++)
                {
                    if (warItem.getMembers().get(x).getUser_id() == PublicFunctions.user_info.getId())
                    {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * Disables the button and resets its tag to "0" while loading, then sets the button from
     * membership. Tag "0" means a click opens WarActivity, and tag "1" means the click is ignored.
     * A member whose status is not 1 gets an enabled button with the disabled look and tag "1". A
     * non-member gets a disabled button. runnable, when not null, runs last.
     */
    public void refreshData(final Runnable runnable)
    {
        swf_btn_start_war.setEnabled(false);
        swf_btn_start_war.setTag("0");
        getWarData(new Runnable() {
            @Override
            public void run() {
                swf_btn_start_war.setEnabled(true);
                swf_btn_start_war.setBackgroundResource(R.drawable.action_btn_large);
                if (amIJoied()) {
                    for (int x = 0; x < warItem.getMembers().size(); x++) {
                        if (warItem.getMembers().get(x).getUser_id() == PublicFunctions.user_info.getId()) {
                            if (warItem.getMembers().get(x).getStatus()!=1) {
                                swf_btn_start_war.setBackgroundResource(R.drawable.disable_btn_large);
                                swf_btn_start_war.setTag("1");
                            }
                        }
                    }
                } else {
                    swf_btn_start_war.setEnabled(false);
                    swf_btn_start_war.setBackgroundResource(R.drawable.disable_btn_large);
                    swf_btn_start_war.setTag("1");
                }
                // Each logo file name is appended to the PublicFunctions.clan prefix to form the
                // image address.
                Picasso.get().load(PublicFunctions.clan + PublicFunctions.user.getResponse().getCalnData().getCaln_logo()).into(swf_img_my_clan_logo);
                Picasso.get().load(PublicFunctions.clan + warItem.getOpp_clan_logo()).into(swf_img_opp_clan_logo);

                swf_txt_my_clan_title.setText(PublicFunctions.user.getResponse().getCalnData().getClan_title());
                swf_txt_opp_clan_title.setText(warItem.getOpp_clan_title());

                swf_txt_my_clan_result.setText(String.valueOf(warItem.getWar_point()));
                swf_txt_opp_clan_result.setText(String.valueOf(warItem.getOpp_war_point()));

                // The adapter is created on the first load only; later loads pass the new member
                // list to Refresh.
                if (swf_rcv_player_info.getAdapter()!=null)
                {
                    ((WarMemberListAdapter)swf_rcv_player_info.getAdapter()).Refresh(warItem.getMembers());
                    swf_txt_player_info.setText(getString(R.string.txtPlayersCount)+" "+warItem.getMembers().size());
                }else
                {
                    swf_rcv_player_info.setAdapter(new WarMemberListAdapter(warItem.getMembers()));
                    swf_rcv_player_info.setLayoutManager(new GridLayoutManager(mContext, 1));
                    swf_txt_player_info.setText(getString(R.string.txtPlayersCount)+" "+warItem.getMembers().size());
                }
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (runnable!=null)
                runnable.run();
            }
        });
    }


    /**
     * At most one timer runs at a time; the field is nulled on cancel so startTimer can create a
     * new one.
     */
    CountDownTimer timer;
    /**
     * Needs warItem to be loaded, so it is called from refreshData's callback. It does nothing
     * when the start time has no time left or a timer already exists. The very long duration keeps
     * it ticking each second until code cancels it.
     */
    private void startTimer(){
        if (PublicFunctions.getCountDownTime(warItem.getStart_time()).isHasTime() && timer==null)
        {
            timer = new CountDownTimer(99999999999L,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks do nothing until warItem is loaded. A refresh fires when the whole
                    // seconds left divide by 10; for example, 99999980000 ms gives 99999980
                    // seconds. It also needs a war status of 2 or more and timer_work.
                    if (warItem!=null) {
                        // refresh roughly every 10 seconds while the clan page is visible
                        if (((millisUntilFinished / 1000) % 10) == 0 && warItem.getStatus() >= 2 && timer_work && MainPageActivity.mainPageHandler.isOnClan()) {
                            refreshData(null);
                        }
                        // When no time is left or the start time is missing, the tick calls
                        // onFinish itself rather than waiting for the timer's own end.
                        if (warItem.getStart_time() != null) {
                            PublicFunctions.TimerData timerData = PublicFunctions.getCountDownTime(warItem.getStart_time());
                            if (timerData.isHasTime())
                                swf_txt_war_time.setText(PublicFunctions.convertTime(timerData.getTimeLeft()));
                            else
                                onFinish();
                        } else
                            onFinish();
                    }
                }

                @Override
                public void onFinish() {
                    // Asks the server to check whether the war is over, then refreshes the parent
                    // WarFragment and cancels and clears this timer.
                    warJob(new Runnable() {
                        @Override
                        public void run() {
                            ((WarFragment)getParentFragment()).refreshFragment();
                            if (timer!=null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                    });
                }
            }.start();
        }
    }
    private void initViews(View view) {
        swf_txt_war_time = view.findViewById(R.id.swf_txt_war_time);
        swf_img_my_clan_logo = view.findViewById(R.id.swf_img_my_clan_logo);
        swf_txt_my_clan_title = view.findViewById(R.id.swf_txt_my_clan_title);
        swf_txt_my_clan_result = view.findViewById(R.id.swf_txt_my_clan_result);
        swf_img_opp_clan_logo = view.findViewById(R.id.swf_img_opp_clan_logo);
        swf_txt_opp_clan_title = view.findViewById(R.id.swf_txt_opp_clan_title);
        swf_txt_opp_clan_result = view.findViewById(R.id.swf_txt_opp_clan_result);
        swf_srl_player_info = view.findViewById(R.id.swf_srl_player_info);
        swf_rcv_player_info = view.findViewById(R.id.swf_rcv_player_info);
        swf_btn_start_war = view.findViewById(R.id.swf_btn_start_war);
        swf_txt_player_info = view.findViewById(R.id.swf_txt_player_info);
        swf_btn_detail = view.findViewById(R.id.swf_btn_detail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.start_war_fragment, container, false);
        mContext = getContext();

        initViews(v);
        // The periodic refresh stays off until onHiddenChanged reports the fragment as shown.
        timer_work = false;

        refreshData(new Runnable() {
            @Override
            public void run() {
                startTimer();
            }
        });

        swf_btn_start_war.setTag("0");
        swf_btn_start_war.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WarActivity only when refreshData left tag "0", passing the war id and
                // saving it under LastWarID.
                if (swf_btn_start_war.getTag().toString().equals("0")) {
                    Intent intent = new Intent(getActivity(), WarActivity.class);
                    intent.putExtra("war_id", warItem.getId());
                    startActivityForResult(intent, WAR_RESULT);
                    HandleUnit.HandleApplication.SavePreferences(mContext,"LastWarID",String.valueOf(warItem.getId()));
                }
            }

        });

        // A pull to refresh reloads the war and stops the spinner once the data is applied; it
        // does not start the timer.
        swf_srl_player_info.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(new Runnable() {
                    @Override
                    public void run() {
                        swf_srl_player_info.setRefreshing(false);
                    }
                });
            }
        });

        swf_btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WarSummeryDialog(getActivity(), warItem).show();
            }
        });
        return v;
    }

    /**
     * The timer is cancelled with the view because its ticks write to views; clearing the field
     * lets the next view start a fresh one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The check is on resultCode, so the parent refreshes only when WarActivity returns WAR_RESULT
     * as its result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == WAR_RESULT)
            ((WarFragment)getParentFragment()).refreshFragment();
            }

}
