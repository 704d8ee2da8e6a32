/*
 * Runs the app's home screen: it binds the layout's views, fills them from the shared user state
 * held in PublicFunctions.user and PublicFunctions.user_info, and wires each button to a dialog,
 * an activity or a server call. Server replies from retroInterface overwrite that shared state,
 * and fillUserData then reads it again to redraw counters, badges, icons and the gift countdown.
 * Two Timer objects drive periodic UI work: timer shakes the gift icon and updates the extra-time
 * banner, and giftTimer is rebuilt on each fillUserData call to tick the timely-gift countdown
 * once a second. Rewarded-video flows request an ad, record the reward flag in onRewarded, and
 * only call the server from onClosed when that flag is set. onCreateView must bind the views
 * before any other method touches them.
 */
package com.garnevan.adelica.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;

import com.garnevan.adelica.Activitys.ActivityLeagueList;
import com.garnevan.adelica.Activitys.MatchSheet;
import com.garnevan.adelica.Activitys.NoConnectionActivity;
import com.garnevan.adelica.Activitys.ServerUpdate;
import com.garnevan.adelica.Activitys.TuterialGameActivity;
import com.garnevan.adelica.BuildConfig;
import com.garnevan.adelica.CustomViews.CustomNavigationBar;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.PushRelativeLayout;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.AchievementsDialog;
import com.garnevan.adelica.Dialogs.AdelSpeakDialog;
import com.garnevan.adelica.Dialogs.BattelRequsetDialog;
import com.garnevan.adelica.Dialogs.FriendsListDialog;
import com.garnevan.adelica.Dialogs.GameChargeDialog;
import com.garnevan.adelica.Dialogs.GetSomethingDialog;
import com.garnevan.adelica.Dialogs.GiftDialog;
import com.garnevan.adelica.Dialogs.LeaderBoardDialog;
import com.garnevan.adelica.Dialogs.MainLeaderBoardDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NewsDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.PredictionDialog;
import com.garnevan.adelica.Dialogs.QuestionFactoryDialog;
import com.garnevan.adelica.Dialogs.SettingsDialog;
import com.garnevan.adelica.Dialogs.WinCoinAndMoneyDialog;
import com.garnevan.adelica.Models.GameLeagueItem;
import com.garnevan.adelica.Models.MessageItem;
import com.garnevan.adelica.Models.MessageModel;
import com.garnevan.adelica.Models.ShopDialog;
import com.garnevan.adelica.Models.UserModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Models.AppSettings;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellShowOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {
    /**
     * Created in onCreateView, so it stays null until the view exists; handleDailyReward calls
     * through it to redraw once the reward reply arrives.
     */
    public HomePageHandler homePageHandler;
    /**
     * Replaced with a fresh instance on every fillUserData call, because a cancelled Timer cannot
     * accept new tasks; onDestroy cancels whichever instance is current at that point.
     */
    private Timer giftTimer = new Timer();
    /**
     * Exposes two operations on this fragment to code that holds only the handler: a redraw from
     * the shared user state, and a programmatic press of the prediction/challenge button.
     */
    public class HomePageHandler {
        /**
         * Redraws first and then runs the callback on the same thread, so the callback sees views
         * that already show the new user data; runnable must not be null.
         */
        public void reloadUserData(Runnable runnable){
            fillUserData();
            runnable.run();
        }

        public void openPrediction(){
            // Fires whichever listener onCreateView attached: the PredictionDialog when
            // hasPrediction is 1, otherwise a switch of the navigation bar to position 1.
            mgk_btn_challengegame.callOnClick();
        }
    }

    private Activity mActivity;
    private ProgressBar mtb_prb_progress;
    private PushImageView mui_btn_settings;
    private AutoResizeTextView mtb_txt_coin_rang;
    private AutoResizeTextView mtb_txt_cash_rang;
    /**
     * Level seen on the previous fillUserData call; 0 means nothing was recorded yet, so the first
     * fill never shows the level-up dialog.
     */
    private int LastLevel;
    private StrokeTextView mgk_btn_randomgame,mgk_btn_friendlygame,mgk_btn_challengegame;
    private PushImageView mui_img_avatar;
    private AutoResizeTextView mui_txt_username;
    /**
     * Pending battle requests from the last successful getBattels reply; it stays null until that
     * reply arrives, and the callback passed to getBattels only runs after it is set.
     */
    private ArrayList<MessageItem>BattelsItems;
    private AutoResizeTextView mui_txt_cup_count;
    private AutoResizeTextView mtb_txt_rank_rang;
    private AppCompatImageView mck_img_sunbrust;
    private Context mContext;
    private Timer timer = new Timer();
    private AutoResizeTextView mck_txt_not_news;
    private PushImageView mtb_btn_add_cash;
    private PushImageView mtb_btn_add_coin;
    private PushImageView mck_img_charge;
    private PushImageView mck_img_leader_board;
    private PushImageView mck_img_news;
    private PushImageView mck_img_league;
    private PushImageView mck_img_quests;
    private AutoResizeTextView mck_txt_not_quests;
    private PushImageView mck_img_question;
    private AppCompatTextView mtb_txt_rank;
    private PushImageView mck_img_gift;
    private RelativeLayout mck_lay_unlimite_time;
    private AutoResizeTextView mck_txt_unlimite_time;
    private PushRelativeLayout mgk_btn_timely_gift;
    private AutoResizeTextView mgk_txt_timely_gift_timer;
    private View mgk_vw_disable;
    private CustomNavigationBar customNavigationBar;
    /**
     * Match id parsed from the START_RANDOM_GAME reply; the random-game button only opens the
     * match screen when this is above 0.
     */
    private long MatchID;
    /**
     * League id seen on the previous fillUserData call; like LastLevel, 0 suppresses the change
     * dialog on the first fill.
     */
    private int LastLeague;
    /**
     * Each time the fragment becomes visible it asks the settings server about this package and
     * version code. A normal reply reloads the user and redraws; a maintenance break opens
     * ServerUpdate; a failed request opens NoConnectionActivity. An exception thrown while
     * starting the request finishes every activity in this task through finishAffinity.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible){
            try{
                HandleUnit.HandleServerConfig.getAppSettings("com.garnevan.adelica", String.valueOf(BuildConfig.VERSION_CODE), PublicFunctions.SettingServer,new HandleUnit.HandleServerConfig.IGetSettings() {
                    @Override
                    public void onGetSetting(AppSettings settings) {
                        // Reloads the user before redrawing, so counters reflect anything that
                        // changed while another page was shown.
                        PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                            @Override
                            public void run() {
                                fillUserData();
                            }
                        });

                    }

                    @Override
                    public void onMaintenanceBreak() {
                        Intent intent = new Intent(getActivity(), ServerUpdate.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if an instance of the target activity
                        // already sits in the task, the activities above it are finished instead
                        // of a second copy being stacked on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail() {
                        Intent intent = new Intent(getActivity(), NoConnectionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            } catch (final Exception e){
                getActivity().finishAffinity();
            }



        }
    }

    /**
     * Posts a READ_BATTELS request for the given user id behind a progress dialog. A reply without
     * a body, or a transport failure, shows the connection check whose retry button calls this
     * method again with the same id and callback. Only a reply with a body stores the list and
     * runs afterRun, so afterRun can rely on BattelsItems being set.
     */
    private void getBattels(final long id,final Runnable afterRun){
        String data = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "userid"},
                new String[]{"READ_BATTELS", String.valueOf(id)});

        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());
        PublicFunctions.retroInterface.getNews(data).enqueue(new Callback<MessageModel>() {
            @Override
            public void onResponse(Call<MessageModel> call, Response<MessageModel> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();

                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getBattels(id,afterRun);
                        }
                    });
                } else {
                    // The shared retry counter is reset after any reply that has a body, so a
                    // later connection problem starts counting again from zero.
                    NoInternetDialog.retry_count = 0;
                    BattelsItems = response.body().getResponse();
                    afterRun.run();

                }
            }

            @Override
            public void onFailure(Call<MessageModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBattels(id,afterRun);
                    }
                });
            }
        });
    }

    /**
     * Every resume reloads the user, redraws, and asks the server for pending battle requests.
     * mActivity is captured here because the gift timer posts to the UI thread through it; ticks
     * scheduled before the first resume find it null and update nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        mActivity = getActivity();

        PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
            @Override
            public void run() {
                fillUserData();
            }
        });

        getBattels(PublicFunctions.user_info.getId(), new Runnable() {
            @Override
            public void run() {
                // An empty list shows nothing; any non-empty list, for example 3 pending requests,
                // opens a single BattelRequsetDialog that is handed only the user id.
                if (BattelsItems.size() > 0){
                    new BattelRequsetDialog(getActivity(),PublicFunctions.user_info.getId()).show();
                }
            }
        });

    }

    /**
     * Stops both timers so their scheduled tasks no longer post UI work once the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        giftTimer.cancel();
        timer.cancel();
    }

    /**
     * Stores the given int in the arguments bundle under the key "customNavigationBar", which the
     * framework keeps when it re-creates the fragment.
     */
    public static HomeFragment newInstance(int customNavigationBar) {
        HomeFragment frag = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("customNavigationBar", customNavigationBar);
        frag.setArguments(args);
        return frag;
    }




    /**
     * Binds every view field from the inflated layout; onCreateView calls it before anything else
     * reads these fields, and any field used before this runs is still null.
     */
    private void initViews(View view) {
        mtb_txt_coin_rang = view.findViewById(R.id.mtb_txt_coin_rang);
        mtb_txt_cash_rang = view.findViewById(R.id.mtb_txt_cash_rang);

        mtb_txt_rank_rang = view.findViewById(R.id.mtb_txt_rank_rang);
        mck_txt_not_quests = view.findViewById(R.id.mck_txt_not_quests);
        mck_txt_not_news = view.findViewById(R.id.mck_txt_not_news);
        mtb_txt_rank =  view.findViewById(R.id.mtb_txt_rank);
        mtb_btn_add_coin  =  view.findViewById(R.id.mtb_btn_add_coin);
        mtb_btn_add_cash =  view.findViewById(R.id.mtb_btn_add_cash);
        mui_img_avatar =  view.findViewById(R.id.mui_img_avatar);
        mui_txt_username =  view.findViewById(R.id.mui_txt_username);
        mui_txt_cup_count =  view.findViewById(R.id.mui_txt_cup_count);
        mck_img_league =  view.findViewById(R.id.mck_img_league);
        mui_btn_settings =  view.findViewById(R.id.mui_btn_settings);
        mck_img_leader_board =  view.findViewById(R.id.mck_img_leader_board);
        mck_img_quests =  view.findViewById(R.id.mck_img_quests);
        mck_img_news =  view.findViewById(R.id.mck_img_news);
        mck_img_charge =  view.findViewById(R.id.mck_img_charge);
        mck_img_question =  view.findViewById(R.id.mck_img_question);
        mck_img_gift =  view.findViewById(R.id.mck_img_gift);
        mck_lay_unlimite_time = view.findViewById(R.id.mck_lay_unlimite_time);
        mck_txt_unlimite_time = view.findViewById(R.id.mck_txt_unlimite_time);
        mgk_btn_randomgame = view.findViewById(R.id.mgk_btn_randomgame);
        mgk_btn_friendlygame = view.findViewById(R.id.mgk_btn_friendlygame);
        // The field named for the challenge game is bound to the view with id mgk_btn_prediction;
        // onCreateView gives it either the prediction or the challenge label and action.
        mgk_btn_challengegame = view.findViewById(R.id.mgk_btn_prediction);
        mtb_prb_progress = view.findViewById(R.id.mtb_prb_progress);
        mck_img_sunbrust = view.findViewById(R.id.mck_img_sunbrust);
        mgk_btn_timely_gift = view.findViewById(R.id.mgk_btn_timely_gift);
        mgk_txt_timely_gift_timer = view.findViewById(R.id.mgk_txt_timely_gift_timer);
        mgk_vw_disable = view.findViewById(R.id.mgk_vw_disable);
    }

    /**
     * Asks the server to start a random game for the current user. The reply is a plain string:
     * either the marker for no game left, which opens a message dialog offering a game charge (and
     * optionally an ad), or a match id that is stored in MatchID before afterRun runs. Missing
     * bodies and transport failures offer a retry that repeats the whole request with the same
     * afterRun.
     */
    private void createRandomGame(final Runnable afterRun) {
        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());
        String data = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "userid"},
                new String[]{"START_RANDOM_GAME", String.valueOf(PublicFunctions.user_info.getId())});
        PublicFunctions.retroInterface.UpdateGameResult(data).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createRandomGame(afterRun);
                        }
                    });
                } else {
                    NoInternetDialog.retry_count = 0;
                    // Trimming and upper-casing make the marker check tolerant of whitespace and
                    // letter case: a body of " game_not_availabile\n" becomes
                    // "GAME_NOT_AVAILABILE" and matches.
                    String res = response.body().trim();
                    if (res.toUpperCase().equals("GAME_NOT_AVAILABILE")) {
                        // When this flag is 1 the dialog gains a third button that plays a
                        // rewarded video; once the video pays out, the event is logged and
                        // createRandomGame is called again with the same afterRun, so the user
                        // goes straight into a new attempt.
                        if (PublicFunctions.showTaplighOnExtraGame == 1) {
                            new MessageDialog(getActivity())
                                    .setMessageType(2)
                                    .setMessage(R.string.messExtraGameNotExists)
                                    .setBtnCaption(getString(R.string.lblOk))
                                    .setAltKey(getString(R.string.chargeGame), new MessageDialog.OnBtnClick() {
                                        @Override
                                        public void onBtnClick() {
                                            new GameChargeDialog(getActivity()).show();
                                        }
                                    })
                                    .setOptionKey(getString(R.string.lblShowAdv), new MessageDialog.OnBtnClick() {
                                        @Override
                                        public void onBtnClick() {
                                            showExtraGameAd(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PublicFunctions.sendFirebaseLogEvent("video_extra_game", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                                    createRandomGame(afterRun);
                                                }
                                            });
                                        }
                                    })
                                    .show();
                        } else {
                            // Without the ad option the dialog offers only OK and the game-charge
                            // dialog.
                            new MessageDialog(getActivity())
                                    .setMessageType(2)
                                    .setMessage(R.string.messExtraGameNotExists)
                                    .setBtnCaption(getString(R.string.lblOk))
                                    .setAltKey(getString(R.string.chargeGame), new MessageDialog.OnBtnClick() {
                                        @Override
                                        public void onBtnClick() {
                                            new GameChargeDialog(getActivity()).show();
                                        }
                                    })
                                    .show();
                        }

                    } else {
                        // A body such as "1234" sets MatchID to 1234 and afterRun opens that
                        // match; a reply of "0" or a negative number leaves MatchID at or below 0,
                        // so afterRun shows the server error message instead.
                        MatchID = Long.parseLong(res);
                        afterRun.run();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createRandomGame(afterRun);
                    }
                });
            }
        });
    }

    /**
     * Looks up the ChargeTypes row whose id equals type in the local database and returns its
     * img_base64 column from the first row; with no matching rows it returns an empty string,
     * which fillUserData treats as "use the default charge icon".
     */
    private String gerBase64ChargeIcon(int type) {
        Cursor cur = HandleUnit.HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, "SELECT * FROM ChargeTypes WHERE id = " + type);
        if (!HandleUnit.HandleDataBase.isCurEmpty(cur)) {
            cur.moveToFirst();
            return cur.getString(cur.getColumnIndex("img_base64"));
        } else {
            return "";
        }
    }

    /**
     * Redraws the whole screen from the shared user state. It restarts the per-second gift
     * countdown, chooses the charge icon and tap action from the extra-time state, fills counters
     * and badges, shows level or league change dialogs by comparing with the values from the
     * previous call, loads the league logo, and installs the timely-gift tap handler. Callers
     * usually reach it after LoadUser or a server reply has refreshed the shared state.
     */
    private void fillUserData() {

        // Cancelling the old timer before building a new one keeps a single countdown task alive;
        // without it, each redraw would add another task writing the same views every second.
        giftTimer.cancel();
        giftTimer = new Timer();
        giftTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // mActivity is only set in onResume, so ticks that fire before the first resume
                // are skipped.
                if (mActivity != null){
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Index 0 holds a Boolean that selects the state below, and index 1 a
                            // Long remaining time that convertTime formats for the countdown text.
                            SparseArrayCompat<Object> result = PublicFunctions.checkTimelyGiftTime();
                            if((Boolean)result.get(0)){
                                mgk_txt_timely_gift_timer.setText(PublicFunctions.convertTime((Long)result.get(1)));
                                mgk_txt_timely_gift_timer.setText(PublicFunctions.convertTime((Long)result.get(1)));
                                mgk_txt_timely_gift_timer.setVisibility(View.VISIBLE);
                                mck_img_sunbrust.setVisibility(View.GONE);
                                mck_img_sunbrust.clearAnimation();
                                mgk_vw_disable.setVisibility(View.VISIBLE);
                                // The tag is the state read by the tap handler installed further
                                // down: "0" makes taps do nothing while the countdown is showing.
                                mgk_btn_timely_gift.setTag("0");
                            } else {
                                mgk_txt_timely_gift_timer.setVisibility(View.GONE);
                                mck_img_sunbrust.setVisibility(View.VISIBLE);
                                mgk_vw_disable.setVisibility(View.GONE);
                                // "1" marks the gift as claimable, so the next tap starts the
                                // reward video.
                                mgk_btn_timely_gift.setTag("1");
                                // Checking for an attached animation keeps this once-a-second tick
                                // from restarting the rotation each time; 30000 is the duration
                                // handed to RotateAnimation.
                                if (mck_img_sunbrust.getAnimation() == null ) HandleUnit.HandleAnimations.RotateAnimation(mck_img_sunbrust,30000);
                            }
                        }
                    });
                }
            }
        }, 0, 1000);

        // Index 0 says whether extra play time is active, and index 1 is the remaining time that
        // the banner ticker formats.
        SparseArrayCompat<Object> result = PublicFunctions.checkExtraTime();

        if ((Boolean) result.get(0)) {
            // A stored icon for the user's extra type is decoded from base64 into a drawable; an
            // empty lookup result falls back to the default charge image.
            if (!gerBase64ChargeIcon(PublicFunctions.user_info.getExtra_type()).equals("")) {
                mck_img_charge.setImageDrawable(HandleUnit.HandleImages.LoadBase64InDrawable(getActivity(), gerBase64ChargeIcon(PublicFunctions.user_info.getExtra_type()), false));
            } else {
                mck_img_charge.setImageResource(R.drawable.ic_charge);
            }

            // While extra time is active, tapping the charge icon shows the remaining-time banner
            // instead of the charge dialog: a 1-second task on the shared timer rewrites the
            // remaining time, and the banner pops in and hides again 3000 ms after the animation
            // ends.
            mck_img_charge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mck_txt_unlimite_time.setText(PublicFunctions.convertTime((Long) PublicFunctions.checkExtraTime().get(1)));
                                }
                            });

                        }
                    }, 0, 1000);
                    mck_lay_unlimite_time.setVisibility(View.VISIBLE);
                    HandleUnit.HandleAnimations.JumpInAnimation(getActivity(), mck_lay_unlimite_time, 100, 0, new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mck_lay_unlimite_time.setVisibility(View.GONE);
                                }
                            }, 3000);

                        }
                    });
                }
            });
        } else {
            // With no extra time the icon returns to the default image and tapping it opens the
            // charge dialog; this replaces the listener that onCreateView set earlier.
            mck_img_charge.setImageResource(R.drawable.ic_charge);
            mck_img_charge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChargeDialog();
                }
            });
        }
        mtb_txt_coin_rang.setText(String.valueOf(PublicFunctions.user_info.getCoins()));
        mtb_txt_cash_rang.setText(String.valueOf(PublicFunctions.user_info.getCashs()));
        // Only a first value: setUserLevelProgress below overwrites this text whenever a matching
        // XP entry is found.
        mtb_txt_rank_rang.setText(String.valueOf(PublicFunctions.user_info.getLevel_gains()));
        mtb_txt_rank.setText(String.valueOf(PublicFunctions.user_info.getLevel()));
        mui_txt_username.setText(PublicFunctions.user_info.getUsername());
        mui_txt_cup_count.setText(String.valueOf(PublicFunctions.user_info.getCups()));

        // The avatar address is the shared base string followed by the user's avatar value.
        Picasso.get().load(PublicFunctions.avatar + PublicFunctions.user_info.getAvatar()).into(mui_img_avatar);

        mck_txt_not_quests.setText(String.valueOf(PublicFunctions.user.getResponse().getNots_achv().getAch_count()));
        // The news badge shows the sum of both notification counts, for example 2 and 3 give "5";
        // the badge is visible when either count is above 0.
        mck_txt_not_news.setText(String.valueOf(PublicFunctions.user.getResponse().getNots_achv().getNot_count() + PublicFunctions.user.getResponse().getNots_achv().getAll_nots()));
        setUserLevelProgress();
        if (PublicFunctions.user.getResponse().getNots_achv().getAch_count() > 0) {
            mck_txt_not_quests.setVisibility(View.VISIBLE);
        } else {
            mck_txt_not_quests.setVisibility(View.GONE);
        }

        if (PublicFunctions.user.getResponse().getNots_achv().getNot_count() > 0 || PublicFunctions.user.getResponse().getNots_achv().getAll_nots() > 0) {
            mck_txt_not_news.setVisibility(View.VISIBLE);
        } else {
            mck_txt_not_news.setVisibility(View.GONE);
        }
        // A level change is announced only when a previous level is known and the new one is
        // higher: from LastLevel 4 to level 5 the dialog shows, while a drop from 5 to 4 shows
        // nothing.
        if (LastLevel != 0 && PublicFunctions.user_info.getLevel() > LastLevel) {
            levelUpgrade();
        }
        // Any difference from the previous league, in either direction, is passed to levelChanged,
        // which picks the up or down version of the dialog.
        if (LastLeague != 0 && PublicFunctions.user_info.getLeague_id() != LastLeague) {
            levelChanged();
        }


        // The league logo is found by looking up the shared GameLeagues collection with the user's
        // league id.
        Picasso.get().load(PublicFunctions.GameLeagues.get(PublicFunctions.user_info.getLeague_id()).getImg_logo()).into(mck_img_league);
        // These two values must be recorded after the comparisons above, so that the next call
        // compares against this call's level and league.
        LastLeague = PublicFunctions.user_info.getLeague_id();
        LastLevel = PublicFunctions.user_info.getLevel();

        mgk_btn_timely_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a claimable gift reacts; the tag is set to "0" at once, so repeated taps
                // while the video loads start nothing more.
                if (v.getTag().equals("1")){
                    v.setTag("0");
                    showDailyRewardAd(new Runnable() {
                        @Override
                        public void run() {
                            // After the prize dialog's button is pressed the screen is redrawn,
                            // the reward amounts held in the shared model are set to 0, and the
                            // view event is logged.
                            fillUserData();
                            PublicFunctions.user.getResponse().getReward_data().setMoney(0);
                            PublicFunctions.user.getResponse().getReward_data().setGold(0);
                            PublicFunctions.sendFirebaseLogEvent("video_daily_reward",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});

                        }
                    });
                }

            }
        });
    }




    /**
     * Finds the XP entry whose level equals the user's level and sets the bar to the integer part
     * of gains*100/xp; for gains 45 and xp 120 that is 4500/120 = 37.5, shown as 37. The label
     * shows the entry's xp first, as "120/45". When no entry matches, the bar stays at 0 and the
     * label keeps the value fillUserData wrote.
     */
    private void setUserLevelProgress() {
        mtb_prb_progress.setProgress(0);

        for (int j = 0; j < PublicFunctions.userXps.size(); j++) {
            if (PublicFunctions.userXps.get(j).getLevel() == PublicFunctions.user_info.getLevel()) {
                int percent = (int) (((PublicFunctions.user_info.getLevel_gains() * 100f) / (PublicFunctions.userXps.get(j).getXp())));
                mtb_txt_rank_rang.setText(PublicFunctions.userXps.get(j).getXp() + "/" + PublicFunctions.user_info.getLevel_gains());
                mtb_prb_progress.setProgress(percent);
                break;

            }

        }
    }

    /**
     * Shows the shared reward dialog with a fixed title, the big badge image, the new level number
     * as its text and the level-up sound; mContext comes from onCreateView.
     */
    private void levelUpgrade() {
        new GetSomethingDialog(mContext, "ارتقاء سطح", "", R.drawable.big_badge, String.valueOf(PublicFunctions.user_info.getLevel()),R.raw.level_up).show();
    }

    /**
     * Shows the new league's title and logo; a larger league id than the previous one is treated
     * as moving up and plays the league-up sound, a smaller one plays the league-down sound, and
     * equal ids show nothing.
     */
    private void levelChanged() {
        GameLeagueItem leagueItem = PublicFunctions.GameLeagues.get(PublicFunctions.user_info.getLeague_id());
        if (PublicFunctions.user_info.getLeague_id() > LastLeague) {
            // levelUp
            new GetSomethingDialog(mContext, leagueItem.getTitle(),"", leagueItem.getImg_logo(),R.raw.league_up).show();
        } else if (PublicFunctions.user_info.getLeague_id() < LastLeague) {
            // leveldown
            new GetSomethingDialog(mContext, leagueItem.getTitle(),"", leagueItem.getImg_logo(),R.raw.league_down).show();
        }

    }

    /**
     * Opens the charge dialog and, once it is dismissed for any reason, reloads the user and
     * redraws, so charges bought in the dialog appear on the home screen.
     */
    private void openChargeDialog() {
        GameChargeDialog dialog = new GameChargeDialog(getActivity());
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                    @Override
                    public void run() {
                        fillUserData();
                    }
                });
            }
        });
    }

    /**
     * Inflates the layout, binds views, wires every button, starts the gift-icon shake, draws the
     * first user data and then starts either the first-run tutorial or the home-page button
     * tutorial. fillUserData runs after the listeners are set because it replaces the charge
     * icon's listener with one that fits the extra-time state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_fragment, container, false);
        // Kept in a field because the level and league dialogs and the prediction dialog are built
        // with this context later, from callbacks.
        mContext = getContext();
        initViews(view);
        // Starting with "0" makes the gift button ignore taps until the first countdown tick marks
        // the gift claimable.
        mgk_btn_timely_gift.setTag("0");
        // The update check runs only when the stored "AskedVersion" preference differs from the
        // latest version number held in PublicFunctions; an empty callback is passed, so nothing
        // more happens here afterwards.
        if (!HandleUnit.HandleApplication.LoadPreferences(getActivity(), "AskedVersion").equals(String.valueOf(PublicFunctions.androidLastVersionVersionAndroid))) {
            PublicFunctions.CheckLastVersionUpdate(PublicFunctions.androidLastVersionVersionAndroid, new Runnable() {
                @Override
                public void run() {

                }
            });
        }
        homePageHandler = new HomePageHandler();
        // The navigation bar lives in the hosting activity's layout, not in this fragment's view,
        // so it is found through getActivity(); the shop and challenge buttons drive it.
        customNavigationBar = getActivity().findViewById(R.id.mnbNavigation);
        mui_btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDialog.newInstance().show(getChildFragmentManager(), "lol");
            }
        });

        mck_lay_unlimite_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mck_lay_unlimite_time.setVisibility(View.GONE);
            }
        });
        mck_img_league.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicFunctions.mStopMusic = false;
                Intent intent = new Intent(getActivity(), ActivityLeagueList.class);
                startActivity(intent);
            }
        });

        // Temporary handler; fillUserData, called near the end of this method, installs the
        // listener that is actually used.
        mck_img_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChargeDialog();
            }
        });
        // After the news dialog is dismissed the user is reloaded so the news badge count matches
        // what was read.
        mck_img_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NewsDialog dialog = new NewsDialog(getActivity(), PublicFunctions.user_info.getId());
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                            @Override
                            public void run() {
                                fillUserData();
                            }
                        });

                    }
                });
            }
        });
        // Same refresh-on-dismiss pattern as news, so the quest badge count drops once
        // achievements are seen.
        mck_img_quests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AchievementsDialog dialog = new AchievementsDialog(getActivity(), PublicFunctions.user_info.getId());
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                            @Override
                            public void run() {
                                fillUserData();
                            }
                        });
                    }
                });
            }
        });
        mck_img_leader_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainLeaderBoardDialog(getActivity()).show(getChildFragmentManager(), "");
            }
        });

        mck_img_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QuestionFactoryDialog(getActivity(), getChildFragmentManager()).show();
            }
        });

        // Shakes the gift icon every 2000 ms, starting at once; the isAdded check skips the
        // animation when the fragment is no longer attached to an activity.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded())
                            return;
                        HandleUnit.HandleAnimations.ShakeAnimation(getActivity(), mck_img_gift, 100);
                    }
                });
            }
        }, 0, 2000);


        mck_img_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GiftDialog().show(getChildFragmentManager(), "");
            }
        });
        mtb_btn_add_coin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both shop buttons first move the navigation bar to position 5 with false as the
                // second argument, then open the shop dialog with either the coin list or the
                // money list.
                customNavigationBar.setCurrentPos(5, false);
                new ShopDialog(getActivity(), getChildFragmentManager(), PublicFunctions.coinList).show();
            }
        });
        mtb_btn_add_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customNavigationBar.setCurrentPos(5, false);
                new ShopDialog(getActivity(), getChildFragmentManager(), PublicFunctions.moneyList).show();
            }
        });
        mgk_btn_friendlygame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FriendsListDialog(getActivity()).show();
            }
        });


        // The profile screen gets a callback that reloads the user and redraws, so changes made
        // there, such as a new avatar or name, show up here.
        mui_img_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicFunctions.DisplayProfile(PublicFunctions.user_info.getId(), new Runnable() {
                    @Override
                    public void run() {
                        PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                            @Override
                            public void run() {
                                fillUserData();
                            }
                        });
                    }
                });


            }
        });

        // The shared hasPrediction flag decides both the label and the action of this button: 1
        // opens the prediction dialog, any other value switches the navigation bar to position 1.
        if (PublicFunctions.hasPrediction == 1) {
            mgk_btn_challengegame.setText(getString(R.string.lblPrediction));
            mgk_btn_challengegame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PredictionDialog(mContext).show(getChildFragmentManager(), "");
                }
            });
        } else {
            mgk_btn_challengegame.setText(getString(R.string.lblChallange));
            mgk_btn_challengegame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customNavigationBar.setCurrentPos(1);
                }
            });
        }
        // Starts a random game; the callback logs the start, clears mStopMusic, and opens
        // MatchSheet only for a positive MatchID, otherwise it shows the server connection error
        // message.
        mgk_btn_randomgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRandomGame(new Runnable() {
                    @Override
                    public void run() {
                        PublicFunctions.sendFirebaseLogEvent("start_random_game", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                        PublicFunctions.mStopMusic = false;

                        if (MatchID > 0) {
                            Intent intent = new Intent(getActivity(), MatchSheet.class);
                            intent.putExtra("MatchID", MatchID);
                            startActivity(intent);
                        }
                        else {
                            new MessageDialog(getActivity()).setMessageType(2).setMessage(R.string.messServerConnectionError).show();
                        }
                    }
                });

            }
        });

        // First redraw; it also starts the gift countdown, whose ticks do nothing until onResume
        // sets mActivity.
        fillUserData();
        // A stored "Tuterial" value of "0" starts the first-run flow; any other value goes to the
        // home-page button tutorial check instead.
        if (HandleUnit.HandleApplication.LoadPreferences(mContext, "Tuterial").equals("0")) {
            PublicFunctions.sendFirebaseLogEvent("tuterial_starts", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
            // The shared item list is emptied before the WELCOME items are loaded, and again after
            // the tutorial game starts, so later flows begin with a fresh list.
            PublicFunctions.tuterialItems = new ArrayList<>();
            PublicFunctions.getTuterial("WELCOME", new Runnable() {
                @Override
                public void run() {
                    new AdelSpeakDialog(getActivity(), PublicFunctions.tuterialItems, new Runnable() {
                        @Override
                        public void run() {
                            // The tutorial game is started with fixed starting values: match id 0,
                            // category 1, level 1, an empty previous-question string, home side
                            // true and opponent id 0.
                            Intent intent = new Intent(getActivity(), TuterialGameActivity.class);
                            intent.putExtra("MatchID", 0);
                            intent.putExtra("Category", 1);
                            intent.putExtra("Level", 1);
                            intent.putExtra("SendNotification", true);
                            intent.putExtra("LastQuestions", "");
                            intent.putExtra("HomeOrAway",true);
                            intent.putExtra("OpponentID",0);
                            startActivity(intent);
                            PublicFunctions.tuterialItems = new ArrayList<>();

                        }
                    }).show();
                }
            });
        } else {
           ChkeckButtonTuterial();
        }
        return view;
    }



    /**
     * When the "HomePage_Tuterial" preference is "0", loads the HOME_PAGE tutorial items and
     * replaces the listeners of four icons. The first tap on each icon shows one explanation item
     * (charge uses index 0, news 1, quests 2, leader board 3), then opens the real screen and
     * installs a plain listener, so later taps skip the explanation. The loaded list must hold at
     * least four items for these lookups.
     */
    public void ChkeckButtonTuterial(){
        if (HandleUnit.HandleApplication.LoadPreferences(mContext, "HomePage_Tuterial").equals("0")) {

            PublicFunctions.tuterialItems = new ArrayList<>();
            PublicFunctions.getTuterial("HOME_PAGE", new Runnable() {
                @Override
                public void run() {
                    mck_img_news.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After the explanation closes the news dialog opens at once, and the
                            // news icon's listener is replaced so the explanation is shown only
                            // once.
                            new AdelSpeakDialog(getActivity(), PublicFunctions.tuterialItems.get(1), new Runnable() {
                                @Override
                                public void run() {
                                    new NewsDialog(getActivity(), PublicFunctions.user_info.getId()).show();
                                    mck_img_news.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new NewsDialog(getActivity(), PublicFunctions.user_info.getId()).show();
                                        }
                                    });

                                }
                            }).show();
                        }
                    });

                    mck_img_quests.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AdelSpeakDialog(getActivity(), PublicFunctions.tuterialItems.get(2), new Runnable() {
                                @Override
                                public void run() {
                                    mck_img_quests.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new AchievementsDialog(getActivity(), PublicFunctions.user_info.getId()).show();
                                        }
                                    });
                                    new AchievementsDialog(getActivity(), PublicFunctions.user_info.getId()).show();

                                }
                            }).show();
                        }
                    });

                    mck_img_leader_board.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AdelSpeakDialog(getActivity(), PublicFunctions.tuterialItems.get(3), new Runnable() {
                                @Override
                                public void run() {
                                    mck_img_leader_board.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new LeaderBoardDialog(getActivity()).show();
                                        }
                                    });
                                    new LeaderBoardDialog(getActivity()).show();
                                }
                            }).show();
                        }
                    });

                    mck_img_charge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The charge icon's plain replacement goes through openChargeDialog,
                            // so it keeps the reload-on-dismiss behaviour.
                            new AdelSpeakDialog(getActivity(), PublicFunctions.tuterialItems.get(0), new Runnable() {
                                @Override
                                public void run() {
                                    mck_img_charge.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openChargeDialog();
                                        }
                                    });
                                    openChargeDialog();
                                }
                            }).show();
                        }
                    });

                }
            });



        }
    }

    /**
     * Plays the rewarded video for the timely gift. A progress dialog covers the wait until the ad
     * opens or an error is reported. onRewarded only records the outcome in the shared
     * TapsellResult flag; onClosed then checks it, clears it, asks the server for the reward, and
     * shows the prize dialog whose button runs onRewardCompelete. Closing without a reward does
     * nothing further.
     */
    private void showDailyRewardAd(final Runnable onRewardCompelete) {
        final TapsellShowOptions showOptions = new TapsellShowOptions();
        // The video is shown with back disabled, the SDK's own dialog enabled, and rotation mode
        // 3.
        showOptions.setBackDisabled(true);
        showOptions.setShowDialog(true);
        showOptions.setRotationMode(3);
        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());

        // The ad is requested on HandleUnit.currentActivity but shown on this fragment's activity.
        Tapsell.requestAd(HandleUnit.currentActivity, PublicFunctions.TIMELY_REWARD_ZONE_ID, new TapsellAdRequestOptions(), new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(String adToken) {
                Log.i("Tapsell", "token->" + adToken);
                Tapsell.showAd(getActivity(), PublicFunctions.TIMELY_REWARD_ZONE_ID, adToken, showOptions, new TapsellAdShowListener() {
                    @Override
                    public void onOpened() {
                        HandleUnit.HandleApplication.CloseProgressDialog();
                    }

                    @Override
                    public void onClosed() {
                        if (PublicFunctions.TapsellResult) {
                            // The flag is cleared before the server call, so the next video starts
                            // from false even if this request has to be retried.
                            PublicFunctions.TapsellResult = false;
                            handleDailyReward("PRIZE_VIEW", new Runnable() {
                                @Override
                                public void run() {
                                    // The prize dialog shows the reward amounts from the reply
                                    // that handleDailyReward has just stored in
                                    // PublicFunctions.user.
                                    new WinCoinAndMoneyDialog(getActivity())
                                            .setSound(R.raw.win)
                                            .setPrize(PublicFunctions.user.getResponse().getReward_data())
                                            .setOnPrizeBtnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    onRewardCompelete.run();
                                                }
                                            })
                                            .show();
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(String s) {
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        new MessageDialog(getActivity())
                                .setMessageType(2)
                                .setMessage(R.string.messNoVideoToShow)
                                .show();
                    }

                    // Called by the SDK with the outcome of the video; the value is only stored
                    // here and acted on in onClosed.
                    @Override
                    public void onRewarded(boolean rewarded) {
                        PublicFunctions.TapsellResult = rewarded;

                    }
                });
            }

            @Override
            public void onError(String error) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                new MessageDialog(getActivity())
                        .setMessageType(2)
                        .setMessage(R.string.messNoVideoToShow)
                        .show();
            }
        });
    }

    /**
     * Sends a GetReward request of the given type for the current user. A reply with a body
     * replaces both shared user objects, then redraws and runs afterRun through homePageHandler;
     * missing bodies and failures show a connection check whose retry repeats the request with the
     * same arguments.
     */
    private void handleDailyReward(final String type, final Runnable afterRun) {
        String data = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "type", "userid"},
                new String[]{"GetReward", type, String.valueOf(PublicFunctions.user_info.getId())});
        PublicFunctions.retroInterface.handleDailyReward(data).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // Here the retry counter is reset on every HTTP response, even one without a body,
                // because the reset comes before the body check.
                NoInternetDialog.retry_count = 0;
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleDailyReward(type, afterRun);
                        }
                    });
                } else {
                    PublicFunctions.user = response.body();
                    PublicFunctions.user_info = response.body().getResponse().getMainInfo();
                    // homePageHandler exists at this point, since a reward can only be claimed
                    // from a button that onCreateView set up after creating it.
                    homePageHandler.reloadUserData(afterRun);
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleDailyReward(type, afterRun);
                    }
                });
            }
        });

    }

    /**
     * Same rewarded-video flow as the timely gift but with the extra-game zone; once rewarded, it
     * asks the server for an extra game through handleExtraGameAd and then runs onRewardCompelete,
     * with no prize dialog.
     */
    private void showExtraGameAd(final Runnable onRewardCompelete) {
        final TapsellShowOptions showOptions = new TapsellShowOptions();
        showOptions.setBackDisabled(true);
        showOptions.setShowDialog(true);
        showOptions.setRotationMode(3);
        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());

        Tapsell.requestAd(HandleUnit.currentActivity, PublicFunctions.EXTRA_GAME_ZONE_ID, new TapsellAdRequestOptions(), new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(String adToken) {
                Tapsell.showAd(getActivity(), PublicFunctions.EXTRA_GAME_ZONE_ID, adToken, showOptions, new TapsellAdShowListener() {
                    @Override
                    public void onOpened() {
                        HandleUnit.HandleApplication.CloseProgressDialog();
                    }

                    @Override
                    public void onClosed() {
                        // Only a video that reported a reward leads to the server call; the flag
                        // is cleared first so later videos start from false.
                        if (PublicFunctions.TapsellResult) {
                            PublicFunctions.TapsellResult = false;
                            handleExtraGameAd("GET_EXTRA_GAME", onRewardCompelete);
                        }
                    }

                    @Override
                    public void onError(String s) {
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        new MessageDialog(getActivity())
                                .setMessageType(2)
                                .setMessage(R.string.messNoVideoToShow)
                                .show();
                    }

                    @Override
                    public void onRewarded(boolean rewarded) {
                        PublicFunctions.TapsellResult = rewarded;

                    }
                });
            }

            @Override
            public void onError(String error) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                new MessageDialog(getActivity())
                        .setMessageType(2)
                        .setMessage(R.string.messNoVideoToShow)
                        .show();
            }
        });
    }

    /**
     * Sends the given mode for the current user behind a progress dialog. A reply with a body
     * replaces user_info and then user, and runs afterRun without redrawing anything; missing
     * bodies and failures offer a retry with the same mode and callback.
     */
    private void handleExtraGameAd(final String mode, final Runnable afterRun) {
        String data = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "userid"},
                new String[]{mode, String.valueOf(PublicFunctions.user_info.getId())});
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        PublicFunctions.retroInterface.handleUser(data).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                NoInternetDialog.retry_count = 0;
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleExtraGameAd(mode, afterRun);
                        }
                    });
                } else {
                    PublicFunctions.user_info = response.body().getResponse().getMainInfo();
                    PublicFunctions.user = response.body();
                    // For the extra-game flow afterRun logs the ad view and calls createRandomGame
                    // again, so the newly granted game is used at once.
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleExtraGameAd(mode, afterRun);
                    }
                });
            }
        });
    }

}
