/*
 * Runs a four-step review of recent questions, in which the user confirms, skips or rejects each
 * one with its correct answer already highlighted. The comma-separated ids in the "LastQuestions"
 * extra drive the sequence. getQuestions loads the question for the first id, and a three-second
 * countdown then calls startGame. Each verdict goes through showNextQuestion to saveQuestions,
 * which posts the verdict together with the next id and receives the next question in the same
 * response. Shared fields carry the run's state: Question, index, resultStr and AllowToChoose.
 * Slide animations hand control back to setDataAndAnimations once the old question has left the
 * screen.
 */
package com.garnevan.adelica.Activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.ChooseRejectReasonDialog;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.QuestionItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionReportActivity extends CoreActivity
{
    /**
     * The question currently being reviewed. saveQuestions replaces it with the server's reply
     * before the old one has animated away.
     */
    private QuestionItem       Question;
    /**
     * Counts successful saves in this session and is shown after the recheck-count label. It
     * starts at the default 0.
     */
    int                        point;
    private RelativeLayout     at_lay_question_master;
    KenBurnsView               at_knv_stadium_image;
    private LinearLayout       at_lay_question_box;
    /**
     * Gates the confirm and skip buttons. It is cleared while a question is being swapped and set
     * again when FromRightToCenter ends.
     */
    Boolean                    AllowToChoose;
    /**
     * The verdict for the current question: "OK", "SKIP" or a rejection reason read from the deny
     * button's tag. It is cleared after each successful save.
     */
    private String             resultStr   = "";
    AutoResizeTextView         at_img_question_box, at_txt_user_pts, at_txt_ans_1, at_txt_ans_2, at_txt_ans_3, at_txt_ans_4;
    AppCompatImageView         at_img_pic_question_box, BackBtn;
    LinearLayout         at_lay_pic_question_box;
    StrokeTextView             at_txt_question_box, aqe_btn_submit, aqe_btn_deny, aqe_btn_i_dont_know;
    private Animation          FromLeftToCenter, FromCenterToRight, FromRightToCenter, FromCenterToLeft, FromCenterToTop, FromTopToCenter;
    Context                    mContext;
    MediaPlayer                queizPlayer;
    /**
     * Position in questionIds of the id sent as the next question. It runs from 0 to 3, and
     * reaching 3 ends the session.
     */
    int                        index;
    StrokeTextView     at_txt_count_Down;
    /**
     * Countdown value shown before the first question, decremented once per timer tick.
     */
    int                        counter;
    /**
     * Drives the pre-game countdown. It is cancelled when the countdown finishes and again in
     * onDestroy, so no tick can reach a destroyed activity.
     */
    Timer countDown = new Timer();
    /**
     * Ids split from the "LastQuestions" extra. Entries 0 to 3 are read by getQuestions and
     * saveQuestions.
     */
    private                     String[] questionIds;
    String Stadium = "";
    
    private void initViews ()
    {
        at_knv_stadium_image = findViewById(R.id.at_knv_stadium_image);
        at_img_question_box = findViewById(R.id.at_img_question_box);
        at_img_pic_question_box = findViewById(R.id.at_img_pic_question_box);
        at_txt_question_box = findViewById(R.id.at_txt_question_box);
        at_lay_pic_question_box = findViewById(R.id.at_lay_pic_question_box);
        at_txt_ans_1 = findViewById(R.id.at_txt_ans_1);
        at_txt_ans_2 = findViewById(R.id.at_txt_ans_2);
        at_txt_ans_3 = findViewById(R.id.at_txt_ans_3);
        at_txt_ans_4 = findViewById(R.id.at_txt_ans_4);
        at_lay_question_box = findViewById(R.id.at_lay_question_box);
        at_lay_question_master = findViewById(R.id.at_lay_question_master);
        at_txt_count_Down = findViewById(R.id.at_txt_count_Down);
        at_txt_user_pts = findViewById(R.id.at_txt_user_pts);
        aqe_btn_submit = findViewById(R.id.aqe_btn_submit);
        aqe_btn_deny = findViewById(R.id.aqe_btn_deny);
        aqe_btn_i_dont_know = findViewById(R.id.aqe_btn_i_dont_know);
        BackBtn = findViewById(R.id.BackBtn);
    }
    
    /**
     * Fetches the first question in RECHECKQUESTIONREPORT mode and runs afterRun only once a
     * non-null body has been stored in Question. A failed attempt offers a retry that calls this
     * method again with the same afterRun.
     */
    private void getQuestions (final Runnable afterRun)
    {
        String input = HandleUnit.HandleString.CreateInputJSON(new String[]{ "mode", "qid", "userid" }, new String[]{ "RECHECKQUESTIONREPORT", questionIds[0], String.valueOf(PublicFunctions.user_info.getId()) });
        HandleUnit.HandleApplication.ShowProgressDialog(this);
        PublicFunctions.retroInterface.getLastQuestion(input).enqueue(new Callback< QuestionItem >()
        {
            @Override
            public void onResponse (Call< QuestionItem > call, Response< QuestionItem > response)
            {
                HandleUnit.HandleApplication.CloseProgressDialog();
                // A response with no body counts as a failure. The error body is passed on so the
                // connection dialog can report it.
                if (response.body() == null)
                {
                    PublicFunctions.ShowCheckConnection(QuestionReportActivity.this, response.errorBody(), new View.OnClickListener()
                    {
                        @Override
                        public void onClick (View v)
                        {
                            getQuestions(afterRun);
                        }
                    });
                }
                else
                {
                    // Resets the shared retry counter of the no-internet dialog and restarts the
                    // sequence at the first id.
                    NoInternetDialog.retry_count = 0;
                    index = 0;
                    Question = response.body();
                    afterRun.run();
                }
            }
        
            @Override
            public void onFailure (Call< QuestionItem > call, Throwable t)
            {
                PublicFunctions.ShowCheckConnection(QuestionReportActivity.this, new View.OnClickListener()
                {
                    @Override
                    public void onClick (View v)
                    {
                        getQuestions(afterRun);
                    }
                });
            }
        });
    }
    
    /**
     * Sends the verdict in resultStr for the current Question, along with the id of the question
     * to load next. The reply becomes the new Question before afterRun is called. Like
     * getQuestions, a failure offers a retry with the same afterRun.
     */
    private void saveQuestions (final Runnable afterRun)
    {
        String next_Qid = "0";
        // showNextQuestion has already advanced index, so saving while index is 1 requests
        // questionIds[1].
        if (index <= 3) { next_Qid = questionIds[index]; }
        String input = HandleUnit.HandleString.CreateInputJSON(new String[]{
                "mode", "userid", "status", "qid", "nextqid"
        }, new String[]{ "SAVERECHECKQUESTIONREPORT", String.valueOf(PublicFunctions.user_info.getId()), resultStr, String.valueOf(Question.getId()), next_Qid });
        HandleUnit.HandleApplication.ShowProgressDialog(this);
        PublicFunctions.retroInterface.getRecheckQuestion(input).enqueue(new Callback< QuestionItem >()
        {
            @Override
            public void onResponse (Call< QuestionItem > call, Response< QuestionItem > response)
            {
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null)
                {
                    PublicFunctions.ShowCheckConnection(QuestionReportActivity.this, response.errorBody(), new View.OnClickListener()
                    {
                        @Override
                        public void onClick (View v)
                        {
                            saveQuestions(afterRun);
                        }
                    });
                }
                else
                {
                    NoInternetDialog.retry_count = 0;
                    // Clearing the verdict means a stale choice cannot be re-sent with the next
                    // question.
                    resultStr = "";
                    Question = response.body();
                    // The pre-increment makes the label show the count including this save, for
                    // example "1" after the first one.
                    at_txt_user_pts.setText(getString(R.string.lblYourReckeckCount) + " " + String.valueOf(++point));
                    afterRun.run();
                }
            }
        
            @Override
            public void onFailure (Call< QuestionItem > call, Throwable t)
            {
                PublicFunctions.ShowCheckConnection(QuestionReportActivity.this, new View.OnClickListener()
                {
                    @Override
                    public void onClick (View v)
                    {
                        saveQuestions(afterRun);
                    }
                });
            }
        });
    }
    
    @Override
    public void onBackPressed ()
    {
        new ConfirmDialog(this).setOnClickBtns(new ConfirmDialog.IYesOpration()
        {
            @Override
            public void onBtnYesClick ()
            {
                finishGame();
            }
        }).setMessage(R.string.messAreYouSure).show();
    }
    
    @Override
    protected void onStart ()
    {
        super.onStart();
        // Pauses the app-wide music player while this screen is visible. The quiz track is handled
        // separately.
        HandleUnit.HandleSounds.ChangeSoundState(mContext, PublicFunctions.mPlayer, HandleUnit.HandleSounds.SoundState.PAUSE, HandleUnit.HandleSounds.SoundType.MUSIC);
    }
    
    @Override
    protected void onPause ()
    {
        super.onPause();
        HandleUnit.HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleUnit.HandleSounds.SoundState.PAUSE, HandleUnit.HandleSounds.SoundType.MUSIC);
    }
    
    @Override
    protected void onResume ()
    {
        super.onResume();
        // The quiz player only exists 800 ms after startGame, so a resume during the countdown has
        // nothing to play.
        if (queizPlayer != null) { HandleUnit.HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleUnit.HandleSounds.SoundState.PLAY, HandleUnit.HandleSounds.SoundType.MUSIC); }
    }
    
    @Override
    public void onDestroy ()
    {
        super.onDestroy();
        // Stops any countdown still pending, so startGame cannot run after the activity is gone.
        countDown.cancel();
        HandleUnit.HandleSounds.releasePlayer(queizPlayer);
        // Clears the stored "LastPrize" preference whenever this screen is destroyed.
        HandleUnit.HandleApplication.SavePreferences(mContext, "LastPrize", "");
    }
    
    /**
     * Builds the shared slide animations, which use absolute pixel offsets of 1000. Each one is
     * reused on two answer views, so both views move together.
     */
    private void defineAnimations ()
    {
        FromCenterToRight = new TranslateAnimation(0.0f, -1000.0f, 0.0f, 0.0f);
        FromCenterToRight.setDuration(1000);
        FromCenterToLeft = new TranslateAnimation(0.0f, 1000.0f, 0.0f, 0.0f);
        FromCenterToLeft.setDuration(1000);
        FromCenterToTop = new TranslateAnimation(0.0f, 0.0f, 0.0f, -1000.0f);
        FromCenterToTop.setDuration(1000);
        FromLeftToCenter = new TranslateAnimation(-1000.0f, 0.0f, 0.0f, 0.0f);
        // The one-second offset holds the answers back until FromTopToCenter has brought the
        // question in, which also takes 1000 ms.
        FromLeftToCenter.setStartOffset(1000);
        FromLeftToCenter.setDuration(1000);
        FromRightToCenter = new TranslateAnimation(1000, 0, 0, 0);
        FromRightToCenter.setDuration(1000);
        FromRightToCenter.setStartOffset(1000);
        // The end of the answers' entry slide is what re-enables the confirm and skip buttons.
        FromRightToCenter.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart (Animation animation)
            {
            
            }
        
            @Override
            public void onAnimationEnd (Animation animation)
            {
                AllowToChoose = true;
            }
        
            @Override
            public void onAnimationRepeat (Animation animation)
            {
            
            }
        });
        FromTopToCenter = new TranslateAnimation(0, 0, -1000, 0);
        FromTopToCenter.setDuration(1000);
    }
    
    /**
     * Pauses the quiz music before closing. The player itself is released in onDestroy.
     */
    private void finishGame ()
    {
        HandleUnit.HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleUnit.HandleSounds.SoundState.PAUSE, HandleUnit.HandleSounds.SoundType.MUSIC);
        finish();
    }
    
    /**
     * Saves the current verdict and either ends the session or swaps in the next question. With
     * index 0, 1 and 2 it saves and then animates; at index 3 it saves the last verdict and
     * finishes.
     */
    private void showNextQuestion ()
    {
        // The fourth verdict needs no next question on screen, so the save is followed directly by
        // finishGame.
        if (index == 3)
        {
            saveQuestions(new Runnable()
            {
                @Override
                public void run ()
                {
                    finishGame();
                }
            });
        }
        else
        {
            // Incrementing before saving makes saveQuestions request the id at the new index.
            index++;
            AllowToChoose = false;
            saveQuestions(new Runnable()
            {
                @Override
                public void run ()
                {
                    // Resets every answer to the plain background, so the previous question's
                    // green highlight does not carry over to the next one.
                    at_txt_ans_1.setBackgroundResource(R.drawable.answer_btn);
                    at_txt_ans_2.setBackgroundResource(R.drawable.answer_btn);
                    at_txt_ans_3.setBackgroundResource(R.drawable.answer_btn);
                    at_txt_ans_4.setBackgroundResource(R.drawable.answer_btn);
                    at_txt_ans_2.startAnimation(FromCenterToLeft);
                    at_txt_ans_4.startAnimation(FromCenterToLeft);
                    at_txt_ans_1.startAnimation(FromCenterToRight);
                    at_txt_ans_3.startAnimation(FromCenterToRight);
                    if (at_lay_pic_question_box.getVisibility() == View.VISIBLE) { at_lay_pic_question_box.startAnimation(FromCenterToTop); } // the question on screen, not the one just loaded
                    else { at_img_question_box.startAnimation(FromCenterToTop); }
                    // Registering the listener after startAnimation still catches the end of the
                    // animation, because the animation only runs on later frames. The new question
                    // is laid out only after the old one has slid off.
                    FromCenterToTop.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart (Animation animation)
                        {
                        
                        }
                    
                        @Override
                        public void onAnimationEnd (Animation animation)
                        {
                            setDataAndAnimations();
                        }
                    
                        @Override
                        public void onAnimationRepeat (Animation animation)
                        {
                        
                        }
                    });
                }
            });
        }
    }
    
    // starts the quiz music and shows the first question
    private void startGame ()
    {
        // The 800 ms delay staggers the music after the countdown. The player is looped so it
        // lasts the whole session.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run ()
            {
                queizPlayer = HandleUnit.HandleSounds.playSound(mContext, R.raw.menu, HandleUnit.HandleSounds.SoundType.MUSIC);
                queizPlayer.setLooping(true);
            }
        }, 800);
        // Shows the question box and hides the overlay layout that covered it during the
        // countdown.
        at_lay_question_box.setVisibility(View.VISIBLE);
        at_lay_question_master.setVisibility(View.GONE);
        setDataAndAnimations();
        PublicFunctions.sendFirebaseLogEvent("question_report_after_game", new String[]{ "user_id" }, new String[]{ String.valueOf(PublicFunctions.user_info.getId()) });
    }
    
    /**
     * Fills the question and answer views from the current Question, highlights the correct answer
     * and plays the entry slides. It is called once from startGame and then after each exit
     * animation.
     */
    private void setDataAndAnimations ()
    {
        // Category 3 uses the picture layout, with a Base64 image above the title. Every other
        // category shows the title alone in the text box.
        if (Question.getCategory() == 3)
        {
            at_lay_pic_question_box.setVisibility(View.VISIBLE);
            at_img_question_box.setVisibility(View.GONE);
            HandleUnit.HandleImages.LoadBase64InImageView(at_img_pic_question_box, Question.getQ_image(), false, false, ImageView.ScaleType.FIT_CENTER);
            at_txt_question_box.setText(Question.getTitle());
            at_lay_pic_question_box.startAnimation(FromTopToCenter);
        }
        else
        {
            at_lay_pic_question_box.setVisibility(View.GONE);
            at_img_question_box.setVisibility(View.VISIBLE);
            at_img_question_box.setText(Question.getTitle());
            at_img_question_box.startAnimation(FromTopToCenter);
        }
        at_txt_ans_1.setText(Question.getAns_json().getAns_1());
        at_txt_ans_2.setText(Question.getAns_json().getAns_2());
        at_txt_ans_3.setText(Question.getAns_json().getAns_3());
        at_txt_ans_4.setText(Question.getAns_json().getAns_4());
        // The tags carry each answer's 1-based position, matching the values compared in the
        // switch below.
        at_txt_ans_1.setTag("1");
        at_txt_ans_2.setTag("2");
        at_txt_ans_3.setTag("3");
        at_txt_ans_4.setTag("4");
        // highlight the correct answer
        switch (Question.getAns_correct_id())
        {
            case 1:
                at_txt_ans_1.setBackgroundResource(R.drawable.green_answer_btn);
                break;
            case 2:
                at_txt_ans_2.setBackgroundResource(R.drawable.green_answer_btn);
                break;
            case 3:
                at_txt_ans_3.setBackgroundResource(R.drawable.green_answer_btn);
                break;
            case 4:
                at_txt_ans_4.setBackgroundResource(R.drawable.green_answer_btn);
                break;
        }
        // Answers 2 and 4 enter from positive x and answers 1 and 3 from negative x. The first
        // pair's listener re-enables choosing once they arrive.
        at_txt_ans_2.startAnimation(FromRightToCenter);
        at_txt_ans_4.startAnimation(FromRightToCenter);
        at_txt_ans_1.startAnimation(FromLeftToCenter);
        at_txt_ans_3.startAnimation(FromLeftToCenter);
    }
    
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The context returned here serves as mContext for the sound, preference and image
        // helpers.
        mContext = HandleUnit.HandleApplication.SetActivityParams(this, R.layout.activity_recheck_question, false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        Stadium = PublicFunctions.user_info.getStadium();
        
        Bundle extras = getIntent().getExtras();
        // A list such as "12,15,20,31" splits into four ids, one per review step.
        if (extras != null && extras.getString("LastQuestions") != null)
        {
            questionIds = extras.getString("LastQuestions").split(",");
        }
        // Without ids there is nothing to review, so an error message is shown and dismissing it
        // closes the screen.
        if (questionIds == null || questionIds.length == 0)
        {
            new MessageDialog(this).setMessageType(2).setMessage(R.string.messOperationFailed).setOnClickBtns(new MessageDialog.OnBtnClick()
            {
                @Override
                public void onBtnClick ()
                {
                    finish();
                }
            }).show();
        }
        else
        {
            AllowToChoose = true;
            at_knv_stadium_image.setTransitionGenerator(new RandomTransitionGenerator(30000, new BounceInterpolator()));
            defineAnimations();
            // The empty listener makes the overlay consume taps, so they never reach the views
            // underneath it.
            at_lay_question_master.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View v) { }
            });
            aqe_btn_i_dont_know.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View view)
                {
                    // Ignored while a question swap is in progress.
                    if (AllowToChoose)
                    {
                        resultStr = "SKIP";
                        showNextQuestion();
                    }
                }
            });
            // An empty tag stands for "no reason chosen".
            aqe_btn_deny.setTag("");
            aqe_btn_deny.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (final View v)
                {
                    // The tag is cleared before each opening, so a reason left over from an
                    // earlier dialog cannot be re-sent.
                    v.setTag("");
                    final ChooseRejectReasonDialog dialog = new ChooseRejectReasonDialog(QuestionReportActivity.this, v);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss (DialogInterface dialogInterface)
                        {
                            // The dialog receives this view. Only a non-empty tag on it after
                            // dismissal counts as a rejection, so dismissing with the tag still
                            // empty saves nothing.
                            resultStr = v.getTag().toString();
                            if (!resultStr.equals(""))
                            { showNextQuestion(); }
                        }
                    });
                }
            });
            BackBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View view)
                {
                    onBackPressed();
                }
            });
            aqe_btn_submit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View v)
                {
                    if (AllowToChoose)
                    {
                        resultStr = "OK";
                        showNextQuestion();
                    }
                }
            });
            
            // The stadium background is set up before the network call, so it shows during loading
            // and the countdown.
            setStadium();
            
            getQuestions(new Runnable()
            {
                @Override
                public void run ()
                {
                    at_txt_user_pts.setText(getString(R.string.lblYourReckeckCount) + " " + point);
                    // Starts at 3 so the display reads 3, 2, 1 and then 0.
                    counter = 3;
                    // Ticks every second starting immediately. Each tick hops to the UI thread
                    // because it touches views and starts the game.
                    countDown.scheduleAtFixedRate(new TimerTask()
                    {
                        @Override
                        public void run ()
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run ()
                                {
                                    // The post-decrement shows the old value. For example, 3 is
                                    // displayed while counter becomes 2.
                                    at_txt_count_Down.setText(String.valueOf(counter--));
                                    if (counter >= 0) { HandleUnit.HandleSounds.playSound(mContext, R.raw.beep, HandleUnit.HandleSounds.SoundType.SOUND); }
                                    // The beep plays on the ticks that show 3, 2 and 1. On the
                                    // tick that shows 0, counter reaches -1, so the timer stops
                                    // and the game starts.
                                    if (counter < 0)
                                    {
                                        countDown.cancel();
                                        startGame();
                                    }
                                }
                            });
                        }
                    }, 0, 1000);
                }
            });
        }
    }
    
    /**
     * Looks up the first Stadiums row whose img_logo contains the given name and returns its
     * img_base64 column. It returns an empty string for an empty name or when no row matches.
     */
    private String getBase64Image (String stadiumName)
    {
        if (stadiumName.equals("")) { return ""; }
        // Doubling single quotes keeps the name inside the SQL string literal, so "a'b" becomes
        // "a''b". The surrounding % signs make this a substring match.
        Cursor cursor = HandleUnit.HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, "SELECT * FROM Stadiums WHERE img_logo like '%" + stadiumName.replace("'", "''") + "%'");
        if (!HandleUnit.HandleDataBase.isCurEmpty(cursor))
        {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("img_base64"));
        }
        return "";
    }
    
    private void setStadium ()
    {
        // The placeholder stays in place when no stadium is set or the lookup returns nothing.
        at_knv_stadium_image.setImageResource(R.drawable.empty_std);
        if (!Stadium.equals("")) { HandleUnit.HandleImages.LoadBase64InImageView(at_knv_stadium_image, getBase64Image(Stadium)); }
    }
}
