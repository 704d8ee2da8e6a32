/*
 * Shows one match between two players (scores, avatars, the list of rounds, and a game/chat tab
 * pair) and sends the user into the next round. Every load goes through updateData, which fetches
 * the match with getMatchData, fills both player headers, rebuilds the round list with an extra
 * trailing entry, and labels the play button from isYourTurn. The play button's tag blocks clicks
 * until a load finishes. A click then opens the category dialog for a new round, or launches
 * MatchActivity for the pending one after storing the match id in the "active_match" preference.
 * onResume reads that preference to detect a return from a battle and shows rewards if the match
 * has ended.
 */
package com.garnevan.adelica.Activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnevan.adelica.Adapters.MatchSheetAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.AdelSpeakDialog;
import com.garnevan.adelica.Dialogs.ChooseMatchCategoryDialog;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.RewardsDialog;
import com.garnevan.adelica.Dialogs.ShowRewardsDialog;
import com.garnevan.adelica.Fragments.ChatFragment;
import com.garnevan.adelica.Fragments.MatchSheetFragment;
import com.garnevan.adelica.Models.MatchDetailData;
import com.garnevan.adelica.Models.MatchModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleDataBase;
import com.garnevan.dpakit.Units.HandleUnit.HandleSounds.SoundType;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.garnevan.adelica.Units.PublicFunctions.DisplayProfile;
import static com.garnevan.adelica.Units.PublicFunctions.GameRewards;
import static com.garnevan.adelica.Units.PublicFunctions.LoadUser;
import static com.garnevan.adelica.Units.PublicFunctions.ShowCheckConnection;
import static com.garnevan.adelica.Units.PublicFunctions.avatar;
import static com.garnevan.adelica.Units.PublicFunctions.displayed_user;
import static com.garnevan.adelica.Units.PublicFunctions.getUser;
import static com.garnevan.adelica.Units.PublicFunctions.mDatabaseWrite;
import static com.garnevan.adelica.Units.PublicFunctions.mPlayer;
import static com.garnevan.adelica.Units.PublicFunctions.mStopMusic;
import static com.garnevan.adelica.Units.PublicFunctions.retroInterface;
import static com.garnevan.adelica.Units.PublicFunctions.saveGameData;
import static com.garnevan.adelica.Units.PublicFunctions.tuterialItems;
import static com.garnevan.adelica.Units.PublicFunctions.user_info;
import static com.garnevan.dpakit.Units.HandleUnit.HandleApplication.SetActivityParams;
import static com.garnevan.dpakit.Units.HandleUnit.HandleSounds.ChangeSoundState;
import static com.garnevan.dpakit.Units.HandleUnit.HandleSounds.SoundState.PAUSE;
import static com.garnevan.dpakit.Units.HandleUnit.HandleSounds.SoundState.PLAY;
import static com.garnevan.dpakit.Units.HandleUnit.HandleSounds.playSound;
import static com.garnevan.dpakit.Units.HandleUnit.HandleString.CreateInputJSON;

/**
 * Acts as the click listener only for the two tab buttons; every other view gets its own anonymous
 * listener.
 */
public class MatchSheet extends CoreActivity implements View.OnClickListener {

    private AutoResizeTextView grt_txt_result_player_2;
    private StrokeTextView
            grt_txt_username_player_2,
            agrs_btn_chat,
            agrs_btn_game;

    private AppCompatTextView grt_txt_rank_player_2;

    private PushImageView grt_img_avatar_player_2;

    private AutoResizeTextView grt_txt_result_player_1;

    private StrokeTextView grt_txt_username_player_1;

    private AppCompatTextView grt_txt_rank_player_1;

    private PushImageView grt_img_avatar_player_1;

    private RecyclerView agrs_rcv_results_detail;

    private SwipeRefreshLayout agrs_srl_results_detail;

    private StrokeTextView agrs_btn_letsPlay;

    private PushImageView grt_img_defer,
            grt_img_help,
            grt_img_report;

    private FrameLayout agrs_container;

    /**
     * Replaced on each successful fetch; updateData appends one extra entry to its detail list, so
     * the last real round is at size minus 2.
     */
    public MatchModel    matchModel;
    /**
     * True when the signed-in user is player 1; drives turn checks, opponent choice, stadium
     * lookup and the side passed to the chat fragment.
     */
    public boolean       Am_I_AT_HOME = false;
    /**
     * Set from the match status (2 or higher counts as ended); switches the play button to an exit
     * action and hides the defer icon.
     */
    public boolean       Finished     = false;
    private int          mLevel;
    private ArrayList<Fragment> fragments;
    /**
     * Filled by isYourTurn from the last real round and passed to MatchActivity, so it reflects
     * the turn check made in the same click.
     */
    private String LastQuestions = "";

    /**
     * Read from the "MatchID" intent extra in onCreate; stays 0 when the intent has no extras.
     */
    private long MatchID;
    private Context mContext;
    /**
     * 0 selects the game page and 1 the chat page; used directly as an index into fragments.
     */
    private int active_tab;

    /**
     * Must run before any listener is set in onCreate, since every view field starts null.
     */
    private void initViews() {

        //Second Player Initialize
        grt_txt_result_player_2 = findViewById(R.id.grt_txt_result_player_2);
        grt_txt_username_player_2 = findViewById(R.id.grt_txt_username_player_2);
        grt_txt_rank_player_2 = findViewById(R.id.grt_txt_rank_player_2);
        grt_img_avatar_player_2 = findViewById(R.id.grt_img_avatar_player_2);

        //First Player Initialize
        grt_txt_result_player_1 = findViewById(R.id.grt_txt_result_player_1);
        grt_txt_username_player_1 = findViewById(R.id.grt_txt_username_player_1);
        grt_txt_rank_player_1 = findViewById(R.id.grt_txt_rank_player_1);
        grt_img_avatar_player_1 = findViewById(R.id.grt_img_avatar_player_1);

        agrs_rcv_results_detail = findViewById(R.id.agrs_rcv_results_detail);

        agrs_srl_results_detail = findViewById(R.id.agrs_srl_results_detail);

        agrs_btn_letsPlay = findViewById(R.id.agrs_btn_letsPlay);

        grt_img_defer = findViewById(R.id.grt_img_defer);
        grt_img_help = findViewById(R.id.grt_img_help);
        grt_img_report = findViewById(R.id.grt_img_report);

        agrs_container = findViewById(R.id.agrs_container);

        agrs_btn_chat = findViewById(R.id.agrs_btn_chat);
        agrs_btn_game = findViewById(R.id.agrs_btn_game);
    }

    /**
     * Needs initFragments to have run first. The runnable runs as soon as the transactions are
     * scheduled, not after they are applied, because commitAllowingStateLoss is asynchronous.
     */
    public void resetFragments(final Runnable runnable) {
        getSupportFragmentManager().beginTransaction().hide(fragments.get(1)).hide(fragments.get(0)).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().show(fragments.get(active_tab)).commitAllowingStateLoss();
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void onBackPressed() {
        // On the chat tab, Back first closes the chat item list if it is open; only a second press
        // leaves the screen.
        if (active_tab == 1) {
            if (((ChatFragment) fragments.get(1)).mCfRcvChatItems.getVisibility() == View.VISIBLE) {
                ((ChatFragment)fragments.get(1)).mCfRcvChatItems.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a progress dialog, posts {"matchid": MatchID}, and on success stores the body in
     * matchModel before running afterRun. afterRun is called without a null check, so callers must
     * pass one.
     */
    public void getMatchData(final Runnable afterRun) {

        HandleApplication.ShowProgressDialog(MatchSheet.this);

        String input = CreateInputJSON(new String[]{"matchid"}, new String[]{String.valueOf(MatchID)});

        retroInterface.getMatchData(input).enqueue(new Callback<MatchModel>() {
            @Override
            public void onResponse(@NonNull Call<MatchModel> call, @NonNull Response<MatchModel> response) {

                HandleApplication.CloseProgressDialog();

                // An empty body counts as a failed load: the connection dialog's retry calls this
                // method again with the same afterRun, so the chain survives repeated errors.
                if (response.body() == null) {
                    ShowCheckConnection(MatchSheet.this, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getMatchData(afterRun);
                        }
                    });
                    return;
                }

                // A good response resets the shared retry counter used by the no-internet dialog.
                NoInternetDialog.retry_count = 0;

                matchModel = response.body();

                afterRun.run();
            }

            @Override
            public void onFailure(@NonNull Call<MatchModel> call, @NonNull Throwable t) {
                ShowCheckConnection(MatchSheet.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMatchData(afterRun);
                    }
                });
            }
        });
    }

    /**
     * Fills the left header; when player 1 is someone else, the data arrives later through
     * getUser, which fills the shared displayed_user that the callback reads.
     */
    public void setHomePlayerData(Long Player1ID) {

        if (Player1ID == user_info.getId()) {//Match home is current user
            // Set synchronously in both branches, so updateData's later steps already see the
            // final value.
            Am_I_AT_HOME = true;
            grt_txt_rank_player_1.setText(String.valueOf(user_info.getLevel()));
            Picasso.get().load(avatar + user_info.getAvatar()).into(grt_img_avatar_player_1);
            grt_txt_username_player_1.setText(user_info.getUsername());
        } else {
            Am_I_AT_HOME = false;
            PublicFunctions.getUser(Player1ID, false, new Runnable() {
                @Override
                public void run() {
                    grt_txt_rank_player_1.setText(String.valueOf(displayed_user.getResponse().getMainInfo().getLevel()));
                    Picasso.get().load(avatar + displayed_user.getResponse().getMainInfo().getAvatar()).into(grt_img_avatar_player_1);
                    // Only the other player's avatar opens a profile; the user's own avatar gets
                    // no listener here.
                    grt_img_avatar_player_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DisplayProfile(displayed_user);
                        }
                    });
                    grt_txt_username_player_1.setText(displayed_user.getResponse().getMainInfo().getUsername());
                }
            });
        }

    }

    /**
     * Same as setHomePlayerData for the right header, but it never changes Am_I_AT_HOME.
     */
    public void setAwayPlayerData(Long Player2ID) {

        if (Player2ID == user_info.getId()) {//Match away is current user
            grt_txt_rank_player_2.setText(String.valueOf(user_info.getLevel()));
            Picasso.get().load(avatar + user_info.getAvatar()).into(grt_img_avatar_player_2);
            grt_txt_username_player_2.setText(user_info.getUsername());
        } else {
            PublicFunctions.getUser(Player2ID, false, new Runnable() {
                @Override
                public void run() {
                    grt_txt_rank_player_2.setText(String.valueOf(displayed_user.getResponse().getMainInfo().getLevel()));
                    Picasso.get().load(avatar + displayed_user.getResponse().getMainInfo().getAvatar()).into(grt_img_avatar_player_2);
                    grt_img_avatar_player_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DisplayProfile(displayed_user);
                        }
                    });
                    grt_txt_username_player_2.setText(displayed_user.getResponse().getMainInfo().getUsername());
                }
            });
        }

    }

    private void updateData(final Runnable mAfterUpdate) {
        getMatchData(new Runnable() {
            @Override
            public void run() {
                // Cleared before each reload so the freshly fetched player1 id alone decides the
                // side.
                Am_I_AT_HOME      = false;
                setHomePlayerData(matchModel.getResponse().getMatchData().getPlayer1_id());
                setAwayPlayerData(matchModel.getResponse().getMatchData().getPlayer2_id());
                if (fragments == null) initFragments(); // the chat takes the side the data gives
                grt_txt_result_player_1.setText(String.valueOf(matchModel.getResponse().getMatchData().getPlayer1_result()));
                grt_txt_result_player_2.setText(String.valueOf(matchModel.getResponse().getMatchData().getPlayer2_result()));

                // Adds a trailing entry to the list shown by the adapter; isYourTurn,
                // isStartNewGame and the play click all skip it by indexing size minus 2.
                matchModel.getResponse().getDetailData().add(new MatchDetailData(0, 1));

                // Reuses the existing adapter on reloads, so scroll position and layout manager
                // are not rebuilt.
                if (agrs_rcv_results_detail.getAdapter() != null) {
                    ((MatchSheetAdapter)agrs_rcv_results_detail.getAdapter()).Refresh(matchModel.getResponse().getDetailData());
                } else {
                    agrs_rcv_results_detail.setLayoutManager(new GridLayoutManager(mContext, 1));
                    agrs_rcv_results_detail.setAdapter(new MatchSheetAdapter(MatchSheet.this, matchModel.getResponse().getDetailData(), R.layout.game_result_detail_item));
                }

                // For example, status 2 or 3 marks the match ended and the button reads Exit;
                // status 0 or 1 picks between play and waiting.
                Finished  = matchModel.getResponse().getMatchData().getStatus() >= 2;
                if (!Finished) {
                    if (isYourTurn()) {
                        agrs_btn_letsPlay.setText(getString(R.string.lblLetsPlay));
                    } else {
                        agrs_btn_letsPlay.setText(getString(R.string.lblWatingForPlayer));
                    }
                } else {
                    agrs_btn_letsPlay.setText(getString(R.string.lblExit));
                    grt_img_defer.setVisibility(View.GONE);
                }

                if (mAfterUpdate != null) {
                    mAfterUpdate.run();
                }
            }
        });
    }

    /**
     * Setting the tag to "0" blocks further play clicks while the dialog is open; onResume later
     * sets it back to 1.
     */
    private void StartNewGame (Long OpponentID) {
        ChooseMatchCategoryDialog dialog = new ChooseMatchCategoryDialog(this, MatchID, OpponentID, Am_I_AT_HOME, mLevel, matchModel.getResponse().getDetailData());
        dialog.setCancelable(false);
        dialog.show();
        agrs_btn_letsPlay.setTag("0");
    }

    /**
     * Picks the last real round: with 3 rounds plus the extra entry (size 4), DetailIndex is 2;
     * with 1 round (size 2), 2 - 2 is not above 0, so index 0.
     */
    public boolean isYourTurn() {
        int DetailIndex;
        if (matchModel.getResponse().getDetailData().size() - 2 > 0) {
            DetailIndex = matchModel.getResponse().getDetailData().size() - 2;
        } else {
            DetailIndex = 0;
        }

        ArrayList<MatchDetailData> Details = matchModel.getResponse().getDetailData();
        LastQuestions = Details.get(DetailIndex).getLast_questions();
        // Only the extra entry exists (no rounds yet), so the home player moves first.
        if (Details.size() == 1) {
            return Am_I_AT_HOME;
        }
        boolean Result1 = Details.get(DetailIndex).getPlayer1_result_sheet() != null;
        boolean Result2 = Details.get(DetailIndex).getPlayer2_result_sheet() != null;

        // Even rounds are opened by player 1 and odd ones by player 2. Example: index 2, player 1
        // has a sheet and player 2 has none, so it is the away player's turn.
        if (DetailIndex % 2 == 0) {// this routine started by player 1
            if (!Result1) {
                return Am_I_AT_HOME;  // =======> 1 - Player 1 Turn & Start New Round
            } else if (!Result2) {
                return !Am_I_AT_HOME;  // =======> 2 - Player 2 Turn
            } else {
                return !Am_I_AT_HOME;  // =======> 3 - N/A
            }
        } else {// this routine started by player 2
            if (!Result2) {
                return !Am_I_AT_HOME;  // =======> 4- Player 2 Turn
            } else {
                return Am_I_AT_HOME;  // =======> 5 - Player 1 Turn & Start New Round
            }
        }

    }

    /**
     * A new round is due when the last real round has no sheets or both; when only one player has
     * played, that round is still open.
     */
    private boolean isStartNewGame() {
        int DetailIndex;
        if (matchModel.getResponse().getDetailData().size() - 2 > 0) {
            DetailIndex = matchModel.getResponse().getDetailData().size() - 2;
        } else {
            DetailIndex = 0;
        }

        ArrayList<MatchDetailData> Details = matchModel.getResponse().getDetailData();
        boolean Result1 = Details.get(DetailIndex).getPlayer1_result_sheet() != null;
        boolean Result2 = Details.get(DetailIndex).getPlayer2_result_sheet() != null;

        return (!Result1 && !Result2) || (Result1 && Result2);
    }

    /**
     * Runs after onCreate and again on every return from MatchActivity, reloading the match each
     * time.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reloads the signed-in user with an empty callback, refreshing user_info for later coin
        // and level checks.
        LoadUser(user_info.getId(), false, new Runnable() {
            @Override
            public void run() {

            }
        });

        // Blocks play clicks until the reload below finishes; an Integer 0 still passes the click
        // handler's "0" test through toString.
        agrs_btn_letsPlay.setTag(0);

        // mStopMusic is shared; if it was false on entry the music is left alone this once, since
        // it is set back to true right after.
        if (mStopMusic) {
            try {
                if (mPlayer != null) {
                    if (!mPlayer.isPlaying()) {
                        ChangeSoundState(mContext, mPlayer, PLAY, SoundType.MUSIC);
                    }
                } else {
                    playSound(this, R.raw.menu, SoundType.MUSIC);
                }
            } catch (Exception ignored) {

            }
        }
        mStopMusic = true;

        updateData(new Runnable() {
            @Override
            public void run() {
                agrs_btn_letsPlay.setTag(1);
                agrs_rcv_results_detail.scrollToPosition(matchModel.getResponse().getDetailData().size() - 1);
                // A matching "active_match" means the user started a battle from here; clearing it
                // first makes the reward check happen only once per battle.
                if (HandleApplication.LoadPreferences(mContext, "active_match").equals(String.valueOf(MatchID))) {//Player Entered The Battle
                    HandleApplication.SavePreferences(mContext, "active_match", "");
                    if (Finished) {
                        // Records the ended match in the local AlertedGames table before the
                        // rewards dialog is shown.
                        HandleDataBase.UpdateData(mDatabaseWrite, "INSERT INTO AlertedGames (match_id, is_alerted) VALUES (" + MatchID + ", 0)");
                        new ShowRewardsDialog(MatchSheet.this, matchModel.getResponse().getMatchData()).show();
                    }

                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses menu music unless the shared flag was cleared; errors from the player are
        // swallowed.
        try {
            if (mStopMusic) {
                ChangeSoundState(mContext, mPlayer, PAUSE, SoundType.MUSIC);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears "active_match" so a later screen does not mistake this match for a finished
        // battle.
        HandleApplication.SavePreferences(mContext, "active_match", "");
    }

    /**
     * Called once per activity instance, after the first successful load, so Am_I_AT_HOME is known
     * when the chat page is created.
     */
    private void initFragments() {
        // a restored sheet gets its pages back from the fragment manager
        fragments = new ArrayList<>(getSupportFragmentManager().getFragments());
        // Fresh start: the game page goes in at index 0 and the chat page at index 1, matching the
        // values of active_tab.
        if (fragments.isEmpty()) {
            fragments.add(MatchSheetFragment.newInstance());
            fragments.add(ChatFragment.newInstance(MatchID, Am_I_AT_HOME));

            getSupportFragmentManager().beginTransaction().add(R.id.agrs_container, fragments.get(0)).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().add(R.id.agrs_container, fragments.get(1)).commitAllowingStateLoss();
        }

        // Both pages start hidden; the simulated tab click below shows exactly one of them.
        getSupportFragmentManager().beginTransaction().hide(fragments.get(1)).hide(fragments.get(0)).commitAllowingStateLoss();

        agrs_btn_game.setOnClickListener(this);
        agrs_btn_chat.setOnClickListener(this);

        // Opens the game tab by running onClick, which also sets active_tab to 0 and the tab
        // backgrounds.
        agrs_btn_game.callOnClick();
    }

    /**
     * Sets up views and listeners first, then starts the first load; the play click stays blocked
     * until that load sets the tag to 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = SetActivityParams(this, R.layout.activity_game_result_sheet, false);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initViews();

        grt_img_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the "MATCH_HELP" items into the shared tuterialItems, then shows them;
                // after the last one it opens a rewards dialog and empties the list.
                PublicFunctions.getTuterial("MATCH_HELP", new Runnable() {
                    @Override
                    public void run() {
                        new AdelSpeakDialog(MatchSheet.this, tuterialItems, new Runnable() {
                            @Override
                            public void run() {
                                new RewardsDialog(MatchSheet.this).show();
                                tuterialItems = new ArrayList<>();
                            }
                        }).show();
                    }
                });
            }
        });

        grt_img_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MessageDialog(MatchSheet.this).setMessageType(1).setMessage(getString(R.string.messClickToReport)).show();
            }
        });

        grt_img_defer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialog(MatchSheet.this).setMessage(R.string.messAskForDefer).setOnClickBtns(new ConfirmDialog.IYesOpration() {
                    @Override
                    public void onBtnYesClick() {
                        // Defer is allowed only if coins plus the coin value of GameRewards entry
                        // 4 is above 0; for example, 30 coins and an entry of -50 gives -20, which
                        // shows the not-enough-gold message.
                        if (user_info.getCoins() + GameRewards.get(4).getCoin() > 0) {
                            HandleApplication.ShowProgressDialog(MatchSheet.this);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("mode", "UPDT_GAME_DEFER");
                                json.put("match_id", MatchID);
                                json.put("player_id", user_info.getId());
                            } catch (Exception ignore) {

                            }
                            // Sends an UPDT_GAME_DEFER request for this match and user, and closes
                            // the sheet once it is saved.
                            saveGameData(json.toString(), new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        } else {
                            new MessageDialog(MatchSheet.this).setMessageType(2).setMessage(R.string.messNotEnoughGold).show();
                        }
                    }
                }).show();
            }
        });

        agrs_btn_letsPlay.setTag("0");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            MatchID = extras.getLong("MatchID");
            mLevel = user_info.getLevel();
        }

        // The first load only unlocks the play button; onResume, which follows, starts another
        // load that also scrolls and checks rewards.
        updateData(new Runnable() {
            @Override
            public void run() {
                agrs_btn_letsPlay.setTag(1);
            }
        });

        // On Android, Retrofit posts callbacks to the main thread, so this runs before the
        // response can set Finished.
        Finished = false;

        agrs_btn_letsPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores clicks while no load has finished or while a category dialog is open.
                if (v.getTag().toString().equals("0")) return;

                Long OpponentID;

                // The opponent is always the player on the other side from Am_I_AT_HOME.
                if (Am_I_AT_HOME) {
                    OpponentID = matchModel.getResponse().getMatchData().getPlayer2_id();
                } else {
                    OpponentID = matchModel.getResponse().getMatchData().getPlayer1_id();
                }

                if (!Finished) {
                    if (isYourTurn()) {// enter battle, select categories
                        // Stored before leaving so onResume can tell a return from this battle
                        // apart from an ordinary return.
                        HandleApplication.SavePreferences(mContext, "active_match", String.valueOf(MatchID));
                        if (isStartNewGame()) {//Start New Rounds
                            StartNewGame(OpponentID);
                        } else {//Go To Play Game
                            // The stadium comes from the home player: the user's own when at home,
                            // else from displayed_user; an empty value stays "".
                            String StadiumName = "";
                            if (Am_I_AT_HOME) {
                                if (!user_info.getStadium().equals(""))
                                    StadiumName = user_info.getStadium();
                            } else {
                                if (!displayed_user.getResponse().getMainInfo().getStadium().equals(""))
                                    StadiumName = displayed_user.getResponse().getMainInfo().getStadium();
                            }

                            // Size minus 2 skips the extra entry, so the category is the open
                            // round's game type.
                            int categoryID = (matchModel.getResponse().getDetailData().get(matchModel.getResponse().getDetailData().size() - 2)).getGame_type();
                            Intent intent = new Intent(MatchSheet.this, MatchActivity.class);
                            intent.putExtra("MatchID", MatchID);
                            intent.putExtra("Category", categoryID);
                            intent.putExtra("Level", mLevel);
                            intent.putExtra("HomeOrAway", Am_I_AT_HOME);
                            intent.putExtra("Stadium", StadiumName);
                            intent.putExtra("LastQuestions", LastQuestions);
                            intent.putExtra("SendNotification", false);
                            intent.putExtra("OpponentID", OpponentID);
                            startActivity(intent);
                        }
                    } else {// Wait for the other player
                        new MessageDialog(MatchSheet.this).setMessageType(2).setMessage(R.string.messOtherPlayerTurn).show();
                    }
                } else {// game is finished
                    finish();
                }

            }
        });

        // Pull to refresh reloads everything, then stops the spinner and scrolls to the newest
        // row.
        agrs_srl_results_detail.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData(new Runnable() {
                    @Override
                    public void run() {
                        agrs_btn_letsPlay.setTag(1);
                        agrs_srl_results_detail.setRefreshing(false);
                        agrs_rcv_results_detail.scrollToPosition(matchModel.getResponse().getDetailData().size() - 1);
                    }
                });
            }
        });
    }

    /**
     * Resets both tab backgrounds, then marks the tapped tab active and shows its page; this
     * relies on fragments, which exist once these listeners are set.
     */
    @Override
    public void onClick(View v) {

        agrs_btn_game.setStBackground(R.drawable.tab_back_inactive);
        agrs_btn_chat.setStBackground(R.drawable.tab_back_inactive);

        switch (v.getId()){
            case R.id.agrs_btn_chat: {
                active_tab = 1;
                getSupportFragmentManager().beginTransaction().hide(fragments.get(0)).show(fragments.get(1)).commitAllowingStateLoss();
                agrs_btn_chat.setStBackground(R.drawable.tab_back_active);
            } break;

            case R.id.agrs_btn_game: {
                active_tab = 0;
                getSupportFragmentManager().beginTransaction().hide(fragments.get(1)).show(fragments.get(0)).commitAllowingStateLoss();
                agrs_btn_game.setStBackground(R.drawable.tab_back_active);
            } break;
        }
    }
}
