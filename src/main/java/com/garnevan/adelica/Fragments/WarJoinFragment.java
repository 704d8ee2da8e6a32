/*
 * Shows the clan's active war and lets the signed-in user join it, with the screen driven by a
 * small state enum. getWarData loads the war over Retrofit into warItem. checkWarSatate maps the
 * server status code and the user's membership to a WarState, and setWarState rewrites visibility
 * and labels; WS_WAR and WS_CANCELED instead ask the parent WarFragment to refresh. After a
 * successful load, a CountDownTimer updates the countdown text every second and, while the
 * fragment is visible on the clan page, re-fetches roughly every tenth second. The join button's
 * handler branches on wState, so its behaviour depends on a load having set the state first.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Adapters.WarMembersAdpater;
import com.garnevan.adelica.CustomViews.PushRelativeLayout;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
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

public class WarJoinFragment extends Fragment {
    /**
     * Screen states derived from the war's status and the user's membership; only the first four
     * have their own layout in setWarState, and the last two hand control to the parent fragment.
     */
    private enum WarState
    {
        WS_JOIN,
        WS_WAIT_FOR_OTHERS,
        WS_WAIT_FOR_OPP,
        WS_WAR,
        WS_DISMISSED,
        WS_CANCELED
    }

    Context mContext;
    /**
     * Last state passed to setWarState, including WS_WAR and WS_CANCELED; the join button's click
     * handler switches on it.
     */
    WarState wState;

    /**
     * Single repeating timer: while it is non-null startTimer creates no second one, and onFinish
     * resets it to null so a later refresh can start a new one.
     */
    CountDownTimer timer;
    /**
     * Gates the periodic re-fetch in onTick; it is false after onCreateView and then mirrors
     * visibility through onHiddenChanged.
     */
    boolean timer_work;
    /**
     * Index into PublicFunctions.ghesarSentences that rotates on each periodic re-fetch and wraps
     * to 0 at the list size, e.g. with 3 sentences it goes 0, 1, 2, 0.
     */
    int reCheckCounter = 0;

    RecyclerView wjf_rcv_player_info;
    PushRelativeLayout wjf_btn_join_war;
    CardView wjf_crd_player_info;
    StrokeTextView wjf_txt_player_info;
    StrokeTextView wjf_txt_price;

    SwipeRefreshLayout wjf_srl_player_info;

    AppCompatImageView wjf_img_search;
    AppCompatImageView wjf_img_clan_logo;
    AppCompatImageView wjf_img_price;

    AutoResizeTextView wjf_txt_search;
    AutoResizeTextView wjf_txt_clan_title;
    AutoResizeTextView wjf_lbl_war_time;
    AutoResizeTextView wjf_txt_war_time;
    AutoResizeTextView wjf_lbl_player_count_alert;
    AutoResizeTextView wjf_txt_join_war;
    AutoResizeTextView wjf_txt_ghesar;

    /**
     * War from the last response: replaced on each OK status and set to null on NO_ACTIVE_WAR;
     * checkWarSatate treats null as a cancelled war.
     */
    WarItem warItem;

    /**
     * Called when a fragment transaction shows or hides this fragment; showing it triggers an
     * immediate reload, and timer_work follows visibility so a hidden fragment does not poll.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden)
            refreshData();
        timer_work = !hidden;
    }

    public static WarJoinFragment newInstance() {
        return new WarJoinFragment();
    }

    /**
     * Binds every view field from the inflated layout; it must run before any network callback
     * touches these fields.
     */
    private void initViews(View v){
        wjf_img_clan_logo = v.findViewById(R.id.wjf_img_clan_logo);
        wjf_txt_clan_title = v.findViewById(R.id.wjf_txt_clan_title);
        wjf_lbl_war_time = v.findViewById(R.id.wjf_lbl_war_time);
        wjf_txt_war_time = v.findViewById(R.id.wjf_txt_war_time);
        wjf_txt_player_info = v.findViewById(R.id.wjf_txt_player_info);
        wjf_srl_player_info = v.findViewById(R.id.wjf_srl_player_info);
        wjf_rcv_player_info = v.findViewById(R.id.wjf_rcv_player_info);
        wjf_btn_join_war = v.findViewById(R.id.wjf_btn_join_war);
        wjf_img_search = v.findViewById(R.id.wjf_img_search);
        wjf_txt_search = v.findViewById(R.id.wjf_txt_search);
        wjf_crd_player_info = v.findViewById(R.id.wjf_crd_player_info);
        wjf_lbl_player_count_alert = v.findViewById(R.id.wjf_lbl_player_count_alert);
        wjf_txt_price = v.findViewById(R.id.wjf_txt_price);
        wjf_img_price = v.findViewById(R.id.wjf_img_price);
        wjf_txt_join_war = v.findViewById(R.id.wjf_txt_join_war);
        wjf_txt_ghesar = v.findViewById(R.id.wjf_txt_ghesar);
    }

    /**
     * Reloads the war and, on success, reapplies state, clan header, member list and count, stops
     * the swipe spinner and ensures the countdown timer exists.
     */
    public void refreshData(){
        // get war data
        getWarData(new Runnable() {
            @Override
            public void run() {
                // Dismisses the application-wide progress dialog that HandleUnit manages, so it is
                // not left open after a reload.
                HandleUnit.HandleApplication.CloseProgressDialog();
                checkWarSatate();

                // The logo URL is PublicFunctions.clan used as a prefix, followed by the clan's
                // logo value from the signed-in user's data.
                Picasso.get().load(PublicFunctions.clan + PublicFunctions.user.getResponse().getCalnData().getCaln_logo()).into(wjf_img_clan_logo);
                wjf_txt_clan_title.setText(PublicFunctions.user.getResponse().getCalnData().getClan_title());

                wjf_rcv_player_info.setAdapter(new WarMembersAdpater(getActivity(), warItem.getMembers()));
                // A one-column GridLayoutManager lays members out as a plain vertical list.
                wjf_rcv_player_info.setLayoutManager(new GridLayoutManager(mContext, 1));

                // The count label is the string resource, a space and the member count, e.g.
                // "<label> 12" for twelve members.
                wjf_txt_player_info.setText(getString(R.string.txtPlayersCount) + " " + warItem.getMembers().size());

                wjf_srl_player_info.setRefreshing(false);
                // Because an adapter was assigned just above, this check takes the Refresh branch
                // here; the else branch applies only when the RecyclerView has no adapter.
                if(wjf_rcv_player_info.getAdapter() != null){
                    ((WarMembersAdpater)wjf_rcv_player_info.getAdapter()).Refresh(warItem.getMembers());
                    wjf_txt_player_info.setText(getString(R.string.txtPlayersCount) + " " + warItem.getMembers().size());
                }
                else {
                    wjf_rcv_player_info.setAdapter(new WarMembersAdpater(getActivity(), warItem.getMembers()));
                    wjf_rcv_player_info.setLayoutManager(new GridLayoutManager(mContext, 1));

                    wjf_txt_player_info.setText(getString(R.string.txtPlayersCount) + " " + warItem.getMembers().size());
                }

                // startTimer does nothing while a timer exists, so calling it on every reload
                // still leaves one timer.
                startTimer();
            }
        });
    }

    /**
     * Linear scan comparing each member's user id with the signed-in user's id; returns false when
     * there is no war or no member list.
     */
    private boolean amIJoied(){
        if(warItem != null && warItem.getMembers() != null)
            for(int i = 0; i < warItem.getMembers().size(); i++)
                if(warItem.getMembers().get(i).getUser_id() == PublicFunctions.user_info.getId())
                    return true;

        return false;
    }

    /**
     * Posts a JSON body with mode GET_ACTIVE_WAR and the user's clan id; Retrofit on Android
     * delivers these callbacks on the main thread, which is why views are touched directly.
     */
    private void getWarData(Runnable afterRun){
        String json = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "clan_id"},
                new String[]{"GET_ACTIVE_WAR", String.valueOf(PublicFunctions.user.getResponse().getCalnData().getClanid())});

        PublicFunctions.retroInterface.getWarData(json).enqueue(new Callback<ClanWarModel>() {
            @Override
            public void onResponse(Call<ClanWarModel> call, Response<ClanWarModel> response) {
                // Drops the reply once the fragment is detached, since the code below uses
                // getActivity, getString and the views.
                if(!isAdded())
                    return;
                // The server answered, so the shared no-internet retry counter is reset.
                NoInternetDialog.retry_count = 0;

                // With a null body, the connection dialog is shown; its retry button reissues this
                // same request with the same afterRun.
                if(response.body() == null)
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getWarData(afterRun);
                                }
                            });
                else{
                    // war data received
                    if (response.body().getStatus().contains("OK")){
                        // Statuses are matched with contains, not equality; afterRun only runs
                        // when a war object is present, so a null war leaves the list and timer
                        // unchanged.
                        warItem = response.body().getResponse();
                        if (warItem != null){
                            checkWarSatate();
                            afterRun.run();
                        }
                    }else if (response.body().getStatus().contains("NO_ACTIVE_WAR")){
                        // With no active war, warItem is cleared so checkWarSatate routes to
                        // WS_CANCELED; afterRun is skipped, so the spinner is stopped here
                        // instead.
                        warItem = null;
                        wjf_srl_player_info.setRefreshing(false);
                        checkWarSatate();
                    }

                }
            }

            @Override
            public void onFailure(Call<ClanWarModel> call, Throwable t) {
                // Transport failures for this request are only logged; no retry dialog is offered.
                Log.d("ERR_GET_ACTIVE_WAR", t.toString());
            }
        });
    }

    /**
     * Example mappings: joined with status 0 gives WS_WAIT_FOR_OTHERS, not joined with status 0
     * gives WS_JOIN, not joined with status 2 gives WS_DISMISSED, and joined with status 3 matches
     * no case, leaving the previous state in place.
     */
    private void checkWarSatate(){
        // amIJoied is true only with a non-null warItem, so reading its status below cannot meet a
        // null war.
        if (amIJoied()) {
            // if I am joied so what is this war!
            switch (warItem.getStatus()){
                case 0:
                    setWarState(WarState.WS_WAIT_FOR_OTHERS);
                    break;
                case 1:
                    setWarState(WarState.WS_WAIT_FOR_OPP);
                    break;
                case 2:
                    setWarState(WarState.WS_WAR);
                    break;
                case 4:
                    setWarState(WarState.WS_CANCELED);
                    break;
            }
        }
        else if(warItem != null){
            // For a user who has not joined, only status 0 still allows joining; every status
            // other than 0 and 4 means joining is closed.
            switch (warItem.getStatus()){
                case 4:
                    setWarState(WarState.WS_CANCELED);
                    break;
                case 0:
                    setWarState(WarState.WS_JOIN);
                    break;
                default:
                    setWarState(WarState.WS_DISMISSED); // any other status: joining is over and i don't joied
                    break;
            }
        }else{
            // No war at all is handled like a cancelled one, which hands refresh to the parent
            // fragment.
            setWarState(WarState.WS_CANCELED);
        }
    }

    /**
     * Sends JOIN_WAR with the current war id and user id behind a progress dialog; it reads
     * warItem, so it needs a loaded war, which the WS_JOIN click path implies.
     */
    private void joinWar(Runnable afterRun){
        String json = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode","war_id", "user_id"},
                new String[]{"JOIN_WAR", String.valueOf(warItem.getId()) ,String.valueOf(PublicFunctions.user_info.getId())});
        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());

        PublicFunctions.retroInterface.joinWar(json).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed before the body is handled, so any retry dialog or
                // message that follows is not left under it.
                NoInternetDialog.retry_count = 0;
                HandleUnit.HandleApplication.CloseProgressDialog();

                // With a null body, the retry button resends the whole join request with the same
                // afterRun.
                if (response.body() == null)
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    joinWar(afterRun);
                                }
                            });
                else{
                    // joined
                    if(response.body().equals("USER_JOINED")){
                        // afterRun reloads the war, so the user's new membership moves the screen
                        // into a joined state; the analytics event is logged after that.
                        afterRun.run();
                        PublicFunctions.sendFirebaseLogEvent("clan_war_join", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                    }
                    // not enough resource
                    else if(response.body().equals("NOT_ENOUGH_RESOURCE")){
                        // The server can still refuse for lack of funds even after the local check
                        // passed; it gets the same message, and any other reply text is ignored.
                        new MessageDialog(getActivity())
                                .setMessageType(2)
                                .setMessage(R.string.messNotEnoughCashOrGold)
                                .show();
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Unlike getWarData, a transport failure here offers a retry that resends the
                // join.
                PublicFunctions.ShowCheckConnection(getActivity(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                joinWar(afterRun);
                            }
                        });
            }
        });
    }

    /**
     * Each laid-out branch sets the visibility of the same six views, so nothing carries over from
     * the previous state.
     */
    private void setWarState(WarState ws){
        switch (ws){
            case WS_JOIN:
                wjf_btn_join_war.setBackgroundResource(R.drawable.green_btn_large);
                wjf_txt_join_war.setText(getString(R.string.lblJoinWar));
                wjf_btn_join_war.setVisibility(View.VISIBLE);
                wjf_crd_player_info.setVisibility(View.VISIBLE);
                wjf_lbl_player_count_alert.setVisibility(View.VISIBLE);
                wjf_lbl_war_time.setText(R.string.lblTimeToStart);
                wjf_img_search.setVisibility(View.INVISIBLE);
                wjf_txt_ghesar.setVisibility(View.INVISIBLE);
                wjf_txt_search.setVisibility(View.INVISIBLE);
                break;
            case WS_DISMISSED:
                wjf_btn_join_war.setBackgroundResource(R.drawable.disable_btn_large);
                wjf_txt_join_war.setText(getString(R.string.lblJoinWar));
                // Here the button is hidden, so the handler's WS_DISMISSED message is reached only
                // if the button becomes visible again.
                wjf_btn_join_war.setVisibility(View.INVISIBLE);
                wjf_crd_player_info.setVisibility(View.VISIBLE);
                wjf_lbl_player_count_alert.setVisibility(View.VISIBLE);
                wjf_lbl_war_time.setText(R.string.messSearchForOpp);
                wjf_img_search.setVisibility(View.INVISIBLE);
                wjf_txt_search.setVisibility(View.INVISIBLE);
                wjf_txt_ghesar.setVisibility(View.INVISIBLE);
                break;
            case WS_WAIT_FOR_OTHERS:
                // Waiting for others keeps the button visible but styled as disabled; clicks still
                // reach the handler, which explains the wait.
                wjf_btn_join_war.setBackgroundResource(R.drawable.disable_btn_large);
                wjf_txt_join_war.setText(getString(R.string.lblJoinWar));
                wjf_btn_join_war.setVisibility(View.VISIBLE);
                wjf_crd_player_info.setVisibility(View.VISIBLE);
                wjf_lbl_player_count_alert.setVisibility(View.VISIBLE);
                wjf_lbl_war_time.setText(R.string.lblTimeToStart);
                wjf_img_search.setVisibility(View.INVISIBLE);
                wjf_txt_search.setVisibility(View.INVISIBLE);
                wjf_txt_ghesar.setVisibility(View.INVISIBLE);
                break;
            case WS_WAIT_FOR_OPP:
                wjf_btn_join_war.setVisibility(View.INVISIBLE);
                wjf_crd_player_info.setVisibility(View.INVISIBLE);
                wjf_lbl_player_count_alert.setVisibility(View.INVISIBLE);
                wjf_lbl_war_time.setText(R.string.messSearchForOpp);
                wjf_img_search.setVisibility(View.VISIBLE);
                wjf_txt_search.setVisibility(View.VISIBLE);
                wjf_txt_ghesar.setVisibility(View.VISIBLE);
                // The circular animation starts only when none is attached, so repeated ten-second
                // reloads do not stack animations.
                if(wjf_img_search.getAnimation() == null)
                    PublicFunctions.CirclePathAnimation(wjf_img_search, 2000, 30);
                break;
            case WS_WAR:
                ((WarFragment)getParentFragment()).refreshFragment();
                break;
            case WS_CANCELED:
                ((WarFragment)getParentFragment()).refreshFragment();
                break;
        }

        // Recorded after the layout is applied, even for states that only refresh the parent.
        wState = ws;
    }

    /**
     * Reads ghesarSentences at reCheckCounter, so the list must be non-empty before the first
     * timer start.
     */
    private void startTimer(){
        wjf_txt_ghesar.setText(PublicFunctions.ghesarSentences.get(reCheckCounter).getDesc_text());

        // A timer is started only while the start time is still ahead and no timer is running.
        if(PublicFunctions.getCountDownTime(warItem.getStart_time()).isHasTime() && timer == null){
            // The duration of 99999999999 ms with one-second ticks is about 1157 days, so in
            // practice the timer stops through onFinish's cancel or onDestroy rather than by
            // running out.
            timer = new CountDownTimer(99999999999L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if(warItem != null) {
                        // Re-fetch about every tenth tick: 99999980000 ms gives 99999980 seconds,
                        // whose remainder mod 10 is 0, so it fires, while 99999989999 gives
                        // remainder 9 and does not; it also requires status below 2 or equal to 4,
                        // a visible fragment and the clan page being open.
                        if (millisUntilFinished / 1000 % 10 == 0 && (warItem.getStatus() < 2 || warItem.getStatus() == 4) && timer_work && MainPageActivity.mainPageHandler.isOnClan()) {
                            refreshData();
                            // set val of textview here
                            wjf_txt_ghesar.setText(PublicFunctions.ghesarSentences.get(reCheckCounter).getDesc_text());

                            // The sentence is shown before the increment, so each re-fetch
                            // displays the current index and then moves to the next one.
                            reCheckCounter++;
                            if(reCheckCounter >= PublicFunctions.ghesarSentences.size())
                                reCheckCounter = 0;
                        }

                        // Every tick redraws the countdown from start_time; once no time is left,
                        // or start_time is null, onFinish is called directly from inside onTick.
                        if(warItem.getStart_time() != null){
                            PublicFunctions.TimerData td = PublicFunctions.getCountDownTime(warItem.getStart_time());
                            if(td.isHasTime())
                                wjf_txt_war_time.setText(PublicFunctions.convertTime(td.getTimeLeft()));
                            else
                                onFinish();
                        }else
                            onFinish();
                    }
                }

                @Override
                public void onFinish() {
                    // Reloads, then cancels and clears the timer, so the next successful load's
                    // startTimer can create a new one if the start time is still ahead.
                    refreshData();
                    if(timer != null){
                        timer.cancel();
                        timer = null;
                    }
                }
            };
            timer.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, binds views, wires swipe-to-refresh and the join button, and starts
        // the first load.
        View view = inflater.inflate(R.layout.war_join_fragment, container, false);

        mContext = getContext();
        initViews(view);

        wjf_srl_player_info.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // The periodic re-fetch stays off until onHiddenChanged(false) sets this to true.
        timer_work = false;

        // get war data
        getWarData(new Runnable() {
            // Same steps as refreshData's callback, except that this one does not close the
            // progress dialog.
            @Override
            public void run() {
                checkWarSatate();

                Picasso.get().load(PublicFunctions.clan + PublicFunctions.user.getResponse().getCalnData().getCaln_logo()).into(wjf_img_clan_logo);
                wjf_txt_clan_title.setText(PublicFunctions.user.getResponse().getCalnData().getClan_title());

                wjf_rcv_player_info.setAdapter(new WarMembersAdpater(getActivity(), warItem.getMembers()));
                wjf_rcv_player_info.setLayoutManager(new GridLayoutManager(mContext, 1));

                wjf_txt_player_info.setText(getString(R.string.txtPlayersCount) + " " + warItem.getMembers().size());

                wjf_srl_player_info.setRefreshing(false);
                if(wjf_rcv_player_info.getAdapter() != null){
                    ((WarMembersAdpater)wjf_rcv_player_info.getAdapter()).Refresh(warItem.getMembers());
                    wjf_txt_player_info.setText(getString(R.string.txtPlayersCount) + " " + warItem.getMembers().size());
                }
                else {
                    wjf_rcv_player_info.setAdapter(new WarMembersAdpater(getActivity(), warItem.getMembers()));
                    wjf_rcv_player_info.setLayoutManager(new GridLayoutManager(mContext, 1));

                    wjf_txt_player_info.setText(getString(R.string.txtPlayersCount) + " " + warItem.getMembers().size());
                }

                startTimer();
            }
        });

        // Sets the price badge from the configured type: 0 is free with empty text, and 1 to 3
        // show the price; any other value leaves the image and text as inflated.
        switch (PublicFunctions.join_war_price_type){
            case 0: // free
                wjf_img_price.setImageResource(R.mipmap.ic_free);
                wjf_txt_price.setText("");
                break;
            case 1: // toman
                wjf_img_price.setImageResource(R.mipmap.ic_toman);
                wjf_txt_price.setText(String.valueOf(PublicFunctions.join_war_price));
                break;
            case 2: // coin
                wjf_img_price.setImageResource(R.drawable.ic_coin);
                wjf_txt_price.setText(String.valueOf(PublicFunctions.join_war_price));
                break;
            case 3: // cash
                wjf_img_price.setImageResource(R.drawable.ic_money);
                wjf_txt_price.setText(String.valueOf(PublicFunctions.join_war_price));
                break;
        }

        // The button's action depends only on wState; the WS_WAR and WS_CANCELED states have no
        // case here.
        wjf_btn_join_war.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (wState){
                    case WS_JOIN:
                        // Local affordability check: coin prices are compared with coins, cash
                        // prices with cashs, and free always passes; type 1 matches no clause, so
                        // it always shows the not-enough message.
                        if( (PublicFunctions.join_war_price_type == 2 &&
                                PublicFunctions.user_info.getCoins() >= PublicFunctions.join_war_price) ||
                                (PublicFunctions.join_war_price_type == 3 &&
                                        PublicFunctions.user_info.getCashs() >= PublicFunctions.join_war_price) ||
                                (PublicFunctions.join_war_price_type == 0 )){
                            // On success the join is followed by a full reload so the new
                            // membership changes the state.
                            joinWar(new Runnable() {
                                @Override
                                public void run() {
                                    refreshData();
                                }
                            });
                        }else{
                            new MessageDialog(getActivity())
                                    .setMessageType(2)
                                    .setMessage(R.string.messNotEnoughCashOrGold)
                                    .show();
                        }
                        break;
                    case WS_WAIT_FOR_OTHERS:
                        new MessageDialog(getActivity())
                                .setMessageType(1)
                                .setMessage(R.string.messWaitForPreprationDay)
                                .show();
                        break;
                    case WS_WAIT_FOR_OPP:
                        new MessageDialog(getActivity())
                                .setMessageType(1)
                                .setMessage(R.string.messWaitForOpp)
                                .show();
                        break;
                    case WS_DISMISSED:
                        new MessageDialog(getActivity())
                                .setMessageType(1)
                                .setMessage(R.string.messTimeOutToJoin)
                                .show();
                        break;
                }
            }
        });

        return view;
    }

    /**
     * Cancels the timer so no further ticks fire after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(timer != null)
            timer.cancel();
    }
}
