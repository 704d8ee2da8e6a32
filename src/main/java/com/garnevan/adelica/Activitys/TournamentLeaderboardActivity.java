/*
 * Shows one tournament's leaderboard, a play button and a start countdown, and keeps them current
 * by polling the server. onCreate gets the TournamentItem either from the launching intent or from
 * getTournamentData, then calls initActivity once. initActivity wires the listeners, builds the
 * adapter and starts two timers: one redraws the button and countdown every second, the other
 * reloads the list every ten seconds. Every callback reads the shared tournamentItem field, which
 * each successful fetch replaces, so initActivity must not run before it is set.
 */
package com.garnevan.adelica.Activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnevan.adelica.Adapters.TournamentLeaderboardAdapter;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.AdelSpeakDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.TournamentItem;
import com.garnevan.adelica.Models.TournamentModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TournamentLeaderboardActivity extends CoreActivity
{
    private Context mContext;
    
    private AppCompatImageView atl_img_help;
    private AppCompatImageView atl_img_chat;
    private AppCompatImageView atl_img_defer;
    private AutoResizeTextView atl_txt_cash_rang;
    private AppCompatImageView atl_img_tournament_logo;
    private AutoResizeTextView atl_txt_tournament_title;
    private AutoResizeTextView atl_txt_tournament_timer;
    private SwipeRefreshLayout atl_srl_tournament_leaderboard;
    private RecyclerView atl_rcv_tournament_leader;
    private StrokeTextView atl_btn_letsPlay;
    
    /**
     * Zero, which getLong returns when the key is absent, means the tournament came serialized in
     * the intent instead of being fetched by id.
     */
    private Long TournamentId;
    private TournamentItem tournamentItem;
    /**
     * Both timers are cancelled in onDestroy; they run on their own background threads, so their
     * tasks post to the UI thread.
     */
    private Timer waitTimer = new Timer();
    private Timer checkTimer = new Timer();
    /**
     * Index into the tournament detail list of the current user's row, set by getMyRecord; it
     * keeps its last value (initially 0) when no row matches.
     */
    private int myRecord = 0;
    /**
     * List size taken just before a reload, so refreshList can tell whether rows were added.
     */
    private int lastSize;
    
    @Override protected void onResume()
    {
        super.onResume();
        
        // On the first resume in the fetch-by-id path the item is still null, so nothing is
        // reloaded; on later resumes, such as after returning from TournamentActivity, the
        // leaderboard is refreshed.
        if (tournamentItem != null)
            getTournamentData(tournamentItem.getTournament().getId(), new Runnable()
            {
                @Override public void run()
                {
                    // refreshList starts its own fetch, so this path makes two requests in a row.
                    refreshList();
                }
            });
    }
    
    @Override public void onDestroy()
    {
        super.onDestroy();
        // Without these cancels the tasks would keep calling setPlayCaption and refreshList after
        // the activity is gone.
        waitTimer.cancel();
        checkTimer.cancel();
    }
    
    private void initViews()
    {
        atl_img_help = findViewById(R.id.atl_img_help);
        atl_img_chat = findViewById(R.id.atl_img_chat);
        atl_img_defer = findViewById(R.id.atl_img_defer);
        atl_txt_cash_rang = findViewById(R.id.atl_txt_cash_rang);
        atl_img_tournament_logo = findViewById(R.id.atl_img_tournament_logo);
        atl_txt_tournament_title = findViewById(R.id.atl_txt_tournament_title);
        atl_txt_tournament_timer = findViewById(R.id.atl_txt_tournament_timer);
        atl_srl_tournament_leaderboard = findViewById(R.id.atl_srl_tournament_leaderboard);
        atl_rcv_tournament_leader = findViewById(R.id.atl_rcv_tournament_leader);
        atl_btn_letsPlay = findViewById(R.id.atl_btn_letsPlay);
    }
    
    /**
     * Posts a JSON body with mode GET_TOURNAMENT_DETAIL, the tournament id and the current user
     * id, and replaces tournamentItem with the response before running afterRun.
     */
    private void getTournamentData(Long tournamentId, final Runnable afterRun)
    {
        String postData = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "tournament_id", "user_id"}, new String[]{"GET_TOURNAMENT_DETAIL", String.valueOf(tournamentId), String.valueOf(PublicFunctions.user_info.getId())});
        
        Call<TournamentModel> call = PublicFunctions.retroInterface.getTournamentData(postData);
        call.enqueue(new Callback<TournamentModel>()
        {
            @Override public void onResponse(Call<TournamentModel> call, Response<TournamentModel> response)
            {
                // An empty body only closes the progress dialog; afterRun is not called, so
                // callers keep showing the previous data.
                if (response.body() == null)
                {
                    HandleUnit.HandleApplication.CloseProgressDialog();
                    return;
                }
                // A successful reply resets the no-internet retry counter kept on
                // NoInternetDialog.
                NoInternetDialog.retry_count = 0;
                tournamentItem = response.body().getResponse();
                
                // Retrofit delivers this callback on the Android main thread, so afterRun may
                // touch views directly.
                afterRun.run();
            }
            
            // On network failure afterRun is also skipped; only the progress dialog is closed.
            @Override public void onFailure(Call<TournamentModel> call, Throwable t)
            {
                HandleUnit.HandleApplication.CloseProgressDialog();
            }
        });
    }
    
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = HandleUnit.HandleApplication.SetActivityParams(this, R.layout.activity_tournament_leaderborad, false);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        
        Bundle b = getIntent().getExtras();
        if (b != null)
            TournamentId = b.getLong("TournamentId");
        
        // Two entry paths: an id of 0 reads the item from the "TournamentData" bundle and starts
        // at once, while any other id shows a progress dialog and fetches first.
        if (TournamentId == 0)
        {
            Bundle bundle = getIntent().getBundleExtra("TournamentData");
            tournamentItem = (TournamentItem) bundle.getSerializable("TournamentData");
            
            initActivity();
        }
        else
        {
            HandleUnit.HandleApplication.ShowProgressDialog(this);
            
            getTournamentData(TournamentId, new Runnable()
            {
                @Override public void run()
                {
                    // initActivity runs only after tournamentItem has been filled by the response.
                    initActivity();
                    
                    HandleUnit.HandleApplication.CloseProgressDialog();
                }
            });
        }
    }
    
    /**
     * Called once per activity; it reads tournamentItem directly, so it needs a loaded item.
     */
    private void initActivity()
    {
        atl_img_help.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                PublicFunctions.getTuterial("TOURNAMENT_RULES", new Runnable()
                {
                    @Override public void run()
                    {
                        new AdelSpeakDialog(TournamentLeaderboardActivity.this, PublicFunctions.tuterialItems, new Runnable()
                        {
                            @Override public void run()
                            {
                                // Storing "1" under TOURNAMENT_RULES stops the rules dialog from
                                // opening by itself on later visits.
                                HandleUnit.HandleApplication.SavePreferences(mContext, "TOURNAMENT_RULES", "1");
                                
                                PublicFunctions.sendFirebaseLogEvent("help_on_tournament", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                            }
                        }).show();
                    }
                });
            }
        });

        String tutorialShown = HandleUnit.HandleApplication.LoadPreferences(mContext, "TOURNAMENT_RULES");
        // An empty preference value means the rules were never acknowledged, so the help click is
        // simulated to show them automatically.
        if(tutorialShown.equals(""))
        {
            atl_img_help.callOnClick();
        }
        
        atl_img_defer.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
            }
        });
        
        // The tag set by setPlayCaption picks the action: "1" opens TournamentActivity with the
        // current item, "2" shows the wait-for-8-people message, "3" closes this screen, and "0"
        // does nothing.
        atl_btn_letsPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                if (view.getTag().toString().equals("1"))
                {
                    Intent intent = new Intent(TournamentLeaderboardActivity.this, TournamentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TournamentData", tournamentItem);
                    intent.putExtra("TournamentData", bundle);
                    startActivity(intent);
                }
                
                if (view.getTag().toString().equals("2"))
                    new MessageDialog(TournamentLeaderboardActivity.this).setMessageType(2).setMessage(R.string.messWaitFor8People).show();
                
                if (view.getTag().toString().equals("3"))
                    finish();
            }
        });
        
        // Pull-to-refresh goes through the same fetch-then-refreshList path as onResume;
        // refreshList clears the spinner once its own fetch succeeds.
        atl_srl_tournament_leaderboard.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override public void onRefresh()
            {
                getTournamentData(tournamentItem.getTournament().getId(), new Runnable()
                {
                    @Override public void run()
                    {
                        refreshList();
                    }
                });
            }
        });
        
        // The adapter starts with the current detail list; later lists are passed in through its
        // Refresh method in refreshList.
        atl_rcv_tournament_leader.setAdapter(new TournamentLeaderboardAdapter(this, tournamentItem, tournamentItem.getTornament_detail(), R.layout.tournament_result_item));
        atl_rcv_tournament_leader.setLayoutManager(new GridLayoutManager(mContext, 1));
        
        atl_txt_cash_rang.setText(String.valueOf(PublicFunctions.user_info.getGem()));
        
        atl_txt_tournament_title.setText(tournamentItem.getChallenge_data().getTitle());
        Picasso.get().load(PublicFunctions.Challenges + tournamentItem.getChallenge_data().getChallenge_img()).into(atl_img_tournament_logo);
        
        // Called right away so the button has a caption and tag before the first timer tick.
        setPlayCaption();
        
        // Fixed rate with no initial delay: a tick every 1000 ms keeps the countdown text moving
        // between server reloads.
        waitTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        setPlayCaption();
                    }
                });
            }
        }, 0, 1000);
        
        // Every 10000 ms the leaderboard is reloaded from the server; runOnUiThread is needed
        // because refreshList updates views.
        checkTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        refreshList();
                    }
                });
            }
        }, 0, 10000);
    }
    
    /**
     * Scans every row and keeps the last index whose player id equals the logged-in user's id.
     */
    private void getMyRecord()
    {
        for (int i = 0; i < tournamentItem.getTornament_detail().size(); i++)
        {
            if (tournamentItem.getTornament_detail().get(i).getPlayer_id() == PublicFunctions.user_info.getId())
                myRecord = i;
        }
    }
    
    private void setPlayCaption()
    {
        // Status 2 reads the finished flag of the user's own row, so myRecord is updated first.
        getMyRecord();
        
        // Defaults to the waiting state, so a status outside 1 to 3 leaves the button inert with
        // tag "0".
        atl_btn_letsPlay.setText(getString(R.string.lblWatingForOthers));
        atl_btn_letsPlay.setTag("0");
        atl_txt_tournament_timer.setText(R.string.lblWatingForOthers);
        
        if (tournamentItem.getTournament().getStatus() == 1) //اول ثبت نام
        {
            atl_btn_letsPlay.setText(getString(R.string.lblWatingForOthers));
            atl_btn_letsPlay.setTag("0");
            atl_txt_tournament_timer.setText(R.string.lblWatingForOthers);
        }
        
        if (tournamentItem.getTournament().getStatus() == 2) //درحال انجام
        {
            // A finished flag of 0 means the user still has to play; any other value turns the
            // button into exit.
            if (tournamentItem.getTornament_detail().get(myRecord).getFinished() == 0)
            {
                atl_btn_letsPlay.setText(getString(R.string.lblLetsPlay));
                atl_btn_letsPlay.setTag("1");
            }
            
            else
            {
                atl_btn_letsPlay.setText(getString(R.string.lblExit));
                atl_btn_letsPlay.setTag("3");
            }
            
            SparseArrayCompat estimateRes = checkEstimatedTime();
            // The Long cast is only reached when index 0 is true, and in that case
            // checkEstimatedTime stored a Long at index 1.
            if ((Boolean) estimateRes.get(0))
            {
                atl_txt_tournament_timer.setText(PublicFunctions.convertTime((Long) estimateRes.get(1)));
            }
            else
            {
                // Once the start time has passed, or the date could not be parsed, the timer text
                // switches to the exit label.
                atl_txt_tournament_timer.setText(R.string.lblExit);
            }
        }
        
        if (tournamentItem.getTournament().getStatus() == 3) //پایان مسابقه
        {
            // After the tournament ends the countdown is hidden and the button can only close the
            // screen.
            atl_txt_tournament_timer.setVisibility(View.GONE);
            
            atl_btn_letsPlay.setText(getString(R.string.lblExit));
            atl_btn_letsPlay.setTag("3");
        }
    }
    
    private void refreshList()
    {
        // Captured before the request because the callback replaces tournamentItem and its list.
        lastSize = tournamentItem.getTornament_detail().size();
        
        getTournamentData(tournamentItem.getTournament().getId(), new Runnable()
        {
            @Override public void run()
            {
                atl_srl_tournament_leaderboard.setRefreshing(false);
                ((TournamentLeaderboardAdapter) atl_rcv_tournament_leader.getAdapter()).Refresh(tournamentItem.getTornament_detail());
                
                // Growth triggers a sound and a scroll to the newest row, e.g. 5 rows before and 6
                // after plays the pop and scrolls to position 5.
                if (lastSize < tournamentItem.getTornament_detail().size())
                {
                    HandleUnit.HandleSounds.playSound(mContext, R.raw.pop, HandleUnit.HandleSounds.SoundType.SOUND);
                    atl_rcv_tournament_leader.scrollToPosition(tournamentItem.getTornament_detail().size() - 1);
                }
            }
        });
    }
    
    /**
     * Returns a two-entry array: key 0 is true while the start is still ahead, and key 1 is the
     * remaining milliseconds, or 0 otherwise.
     */
    public SparseArrayCompat checkEstimatedTime()
    {
        
            SparseArrayCompat result = new SparseArrayCompat(2);
        
            try
            {
                String strStartDate = tournamentItem.getTournament().getStart_date();
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+04:30")); // the server's zone, as PublicFunctions reads its dates
                Date startDateDate = sdf.parse(strStartDate);
                
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(startDateDate);
                
                Calendar nowCal = Calendar.getInstance();
                
                // Time elapsed since the start, shifted by PublicFunctions.onLineTimeDif; e.g.
                // start 12:00:00, now 11:58:30 and an offset of 0 give -90000, so the result is
                // {true, 90000}.
                long diff = nowCal.getTimeInMillis() - startCal.getTimeInMillis() + PublicFunctions.onLineTimeDif;
                
                result.put(0, diff < 0);
                
                // A negative diff means time remains, and its absolute value is the countdown; at
                // or after the start the remaining time is 0.
                if (diff < 0)
                    result.put(1, Math.abs(diff));
                else
                    result.put(1, 0);
                
                return result;
            }
            
            catch (ParseException e)
            {
                e.printStackTrace();
                
                // An unparseable start date is treated as already started, so the caller shows the
                // exit label instead of a countdown.
                result.put(0, false);
                result.put(1, 0);
                
                return result;
            }
    }
}
