/*
 * Runs one timed tournament quiz round. onCreate reads the tournament from the intent extras,
 * shows the user's stadium as the background and requests the questions; when they arrive, a
 * three-second countdown calls startGame. startGame shows the first question, gives each of the
 * four answer views a click listener and starts a progress timer. Each tap scores the answer,
 * colours a ball and saves a partial result. Half a second later it either animates to the next
 * question or calls finishGame, which stops the timer, submits the result JSON and then runs the
 * continuation it was given. The countdown uses the shared counter field first, and startTimer
 * then resets it to 100.
 */
package com.garnevan.adelica.Activitys;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.QuestionItem;
import com.garnevan.adelica.Models.QuestionModel;
import com.garnevan.adelica.Models.TournamentItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one tournament round; it is fullscreen, and the back key does nothing while it is
 * open.
 */
public class TournamentActivity extends CoreActivity {


    private KenBurnsView at_knv_stadium_image;
    private AutoResizeTextView at_txt_ans_1, at_txt_ans_2, at_txt_ans_3, at_txt_ans_4;
    private StrokeTextView at_txt_count_Down;
    private AutoResizeTextView at_img_question_box;
    private LinearLayout at_lay_pic_question_box;
    private StrokeTextView at_txt_question_box;
    /**
     * Shows the remaining time; startTimer moves it from 100 down to 0, one step per tick.
     */
    ProgressBar at_prb_progress;
    /**
     * Translation animations built once in defineAnimations and shared by several views; the names
     * do not match the directions, so check the deltas there.
     */
    private Animation FromRightToCenter, FromLeftToCenter, FromCenterToRight, FromCenterToLeft, FromTopToCenter, FromCenterToTop;
    /**
     * Drives the answer time limit; it is cancelled in finishGame and onDestroy, and a cancelled
     * Timer cannot be scheduled again.
     */
    Timer timer = new Timer();
    AutoResizeTextView at_txt_user_pts;
    private ArrayList<QuestionItem> Questions;
    private Context mContext;
    /**
     * Answer gate: a click clears it, and only the end of the incoming answer animation (or
     * onCreate) sets it again, so extra taps during a transition are dropped.
     */
    Boolean AllowToChoose;
    private LinearLayout at_lay_question_box;
    private RelativeLayout at_lay_question_master;
    /**
     * Runs the 3-2-1 countdown before play; it cancels itself once the game starts.
     */
    Timer countDown = new Timer();
    MediaPlayer lastTicking, queizPlayer;
    /**
     * Per-question result, 1 for correct and 0 for wrong, inserted at the question's index.
     */
    ArrayList<Integer> pts_array = new ArrayList<>();
    /**
     * counter is the countdown value before play and the remaining progress ticks during play;
     * point is the number of correct answers; activeIndex is the current question; time is the
     * elapsed play time in seconds.
     */
    int counter, j, point, activeIndex, time;
    String Stadium = "";
    TournamentItem tournamentItem;
    private AppCompatImageView at_img_ans_ball_1, at_img_ans_ball_2, at_img_ans_ball_3, at_img_ans_ball_6,
            at_img_ans_ball_4, at_img_ans_ball_5, at_img_ans_ball_12, at_img_ans_ball_7, at_img_ans_ball_10, at_img_ans_ball_11, at_img_ans_ball_8, at_img_ans_ball_13, at_img_ans_ball_9, at_img_ans_ball_14, at_img_pic_question_box;

    private void initViews() {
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
        at_prb_progress = findViewById(R.id.at_prb_progress);
        at_img_ans_ball_1 = findViewById(R.id.at_img_ans_ball_1);
        at_img_ans_ball_2 = findViewById(R.id.at_img_ans_ball_2);
        at_img_ans_ball_3 = findViewById(R.id.at_img_ans_ball_3);
        at_img_ans_ball_4 = findViewById(R.id.at_img_ans_ball_4);
        at_img_ans_ball_5 = findViewById(R.id.at_img_ans_ball_5);
        at_img_ans_ball_6 = findViewById(R.id.at_img_ans_ball_6);
        at_img_ans_ball_7 = findViewById(R.id.at_img_ans_ball_7);
        at_img_ans_ball_8 = findViewById(R.id.at_img_ans_ball_8);
        at_img_ans_ball_9 = findViewById(R.id.at_img_ans_ball_9);
        at_img_ans_ball_10 = findViewById(R.id.at_img_ans_ball_10);
        at_img_ans_ball_11 = findViewById(R.id.at_img_ans_ball_11);
        at_img_ans_ball_12 = findViewById(R.id.at_img_ans_ball_12);
        at_img_ans_ball_13 = findViewById(R.id.at_img_ans_ball_13);
        at_img_ans_ball_14 = findViewById(R.id.at_img_ans_ball_14);
        at_txt_user_pts = findViewById(R.id.at_txt_user_pts);
    }

    /**
     * Requests the tournament's questions and runs afterRun only once a body arrives. A null body
     * or a network failure shows a connection dialog whose button calls this method again with the
     * same afterRun, so the start of the game waits until the request succeeds.
     */
    private void getQuestions(final Runnable afterRun) {
        String Body = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "tournament_id"}, new String[]{"TOURNAMENT", String.valueOf(tournamentItem.getTournament().getId())});
        HandleUnit.HandleApplication.ShowProgressDialog(this);
        Call<QuestionModel> getquestions = PublicFunctions.retroInterface.getChallengeQuestion(Body);
        getquestions.enqueue(new Callback<QuestionModel>() {
            @Override
            public void onResponse(Call<QuestionModel> call, Response<QuestionModel> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(TournamentActivity.this, response.errorBody(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getQuestions(afterRun);
                        }
                    });
                } else {
                    // A successful response resets the shared retry counter that the no-internet
                    // dialog uses.
                    NoInternetDialog.retry_count = 0;
                    Questions = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<QuestionModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(TournamentActivity.this, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getQuestions(afterRun);
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pauses the app-wide music player so that only this screen's quiz music plays.
        HandleUnit.HandleSounds.ChangeSoundState(mContext, PublicFunctions.mPlayer, HandleUnit.HandleSounds.SoundState.PAUSE, HandleUnit.HandleSounds.SoundType.MUSIC);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the looping quiz music and, if it has started, the last-seconds ticking; onResume
        // restarts only the quiz music.
        HandleUnit.HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleUnit.HandleSounds.SoundState.PAUSE, HandleUnit.HandleSounds.SoundType.MUSIC);
        if (lastTicking != null) {
            try {
                HandleUnit.HandleSounds.ChangeSoundState(mContext, lastTicking, HandleUnit.HandleSounds.SoundState.PAUSE, HandleUnit.HandleSounds.SoundType.MUSIC);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (queizPlayer != null)
            HandleUnit.HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleUnit.HandleSounds.SoundState.PLAY, HandleUnit.HandleSounds.SoundType.MUSIC);
    }


    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        countDown.cancel();
        HandleUnit.HandleSounds.releasePlayer(queizPlayer);
        // Clears the partial result that each answer saves, so nothing from this round stays in
        // preferences.
        HandleUnit.HandleApplication.SavePreferences(mContext, "LastPlayData", "");
    }

    /**
     * The pixel deltas are absolute. Outgoing moves last 1000 ms. The two incoming answer moves
     * also wait 1000 ms, so they begin only after the outgoing moves have finished.
     */
    private void defineAnimations() {
        // Slides the view 1000 px to the left, away from its place.
        FromCenterToRight = new TranslateAnimation(
                0, -1000, 0, 0);
        FromCenterToRight.setDuration(1000);

        // Slides the view 1000 px to the right, away from its place.
        FromCenterToLeft = new TranslateAnimation(
                0, 1000, 0, 0);
        FromCenterToLeft.setDuration(1000);

        FromCenterToTop = new TranslateAnimation(
                0, 0, 0, -1000);
        FromCenterToTop.setDuration(1000);

        FromLeftToCenter = new TranslateAnimation(
                -1000, 0, 0, 0);
        FromLeftToCenter.setStartOffset(1000);
        FromLeftToCenter.setDuration(1000);

        // Brings views back from the right; its end is the only place during play that opens the
        // answer gate again.
        FromRightToCenter = new TranslateAnimation(
                1000, 0, 0, 0);
        FromRightToCenter.setDuration(1000);
        FromRightToCenter.setStartOffset(1000);
        FromRightToCenter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AllowToChoose = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        FromTopToCenter = new TranslateAnimation(
                0, 0, -1000, 0);
        FromTopToCenter.setDuration(1000);
    }

    /**
     * Counts 100 ticks, each getProgress_step milliseconds apart, and the first tick comes at
     * once. With a step of 300 ms, the round lasts about 30 seconds.
     */
    private void startTimer() {
        counter = 100;
        StopTimer = false;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!StopTimer) {
                            // Elapsed seconds are taken before the decrement. With a step of 300
                            // and counter 40, the result is (100-40)*300/1000 = 18.
                            time = ((100 - counter) * tournamentItem.getChallenge_data().getProgress_step()) / 1000;
                            at_prb_progress.setProgress(--counter);
                            // Starts the looping tick sound for the last ten ticks; finishGame and
                            // onPause pause it.
                            if (counter == 10) {
                                lastTicking = HandleUnit.HandleSounds.playSound(mContext, R.raw.last_ticking, HandleUnit.HandleSounds.SoundType.MUSIC);
                                lastTicking.setLooping(true);
                            }
                            // Running out of time ends the round just as answering the last
                            // question does. This path also logs a finish event before it closes
                            // the screen.
                            if (counter == 0) {
                                finishGame(new Runnable() {
                                    @Override
                                    public void run() {
                                        PublicFunctions.sendFirebaseLogEvent("finish_tournament", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }, 0, tournamentItem.getChallenge_data().getProgress_step());
    }

    /**
     * Builds the result payload from the current point and time. An exception during put is
     * ignored, so the string can lack later keys.
     */
    private String createLastResultJSON() {
        JSONObject object = new JSONObject(); //The MAIN JSON
        try {
            object.put("mode", "UPDT_TOURNAMENT_RESULT");
            object.put("tournament_id", tournamentItem.getTournament().getId());
            object.put("challenge_id", tournamentItem.getChallenge_data().getId());
            object.put("userid", PublicFunctions.user_info.getId());
            object.put("score", point);
            object.put("time", time);
        } catch (Exception ignored) {
        }
        return object.toString();
    }

    /**
     * Returns a new listener for each answer view. The answer is right when the view's tag ("1" to
     * "4", set in setDataAndAnimations) equals the question's correct id as a string.
     */
    private OnClickListener answersClick() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedPic;
                if (!AllowToChoose)
                    return;
                AllowToChoose = false;
                // A right answer turns the tapped view green, adds a point and updates the score
                // text to show points out of the number of questions.
                if (v.getTag().toString().equals(String.valueOf(Questions.get(activeIndex).getAns_correct_id()))) {
                    v.setBackgroundResource(R.drawable.green_answer_btn);
                    selectedPic = R.mipmap.ic_green_ball;
                    point++;
                    pts_array.add(activeIndex, 1);
                    at_txt_user_pts.setText("امتیاز شما: " + String.valueOf(point) + " از " + Questions.size());
                    HandleUnit.HandleSounds.playSound(mContext, R.raw.correct_answer, HandleUnit.HandleSounds.SoundType.SOUND);
                } else {
                    v.setBackgroundResource(R.drawable.red_answer_btn);
                    selectedPic = R.mipmap.ic_red_ball;
                    pts_array.add(activeIndex, 0);
                    // For a wrong answer, the tapped view turns red and the view whose number is
                    // the correct id turns green, so the player sees the right choice.
                    switch (Questions.get(activeIndex).getAns_correct_id()) {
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

                    HandleUnit.HandleSounds.playSound(mContext, R.raw.wrong_answer, HandleUnit.HandleSounds.SoundType.SOUND);
                }

                // The bottom balls are found by name, and activeIndex 0 maps to at_img_ans_ball_1.
                AppCompatImageView ans_ball = (AppCompatImageView) HandleUnit.HandleApplication.FindViewByName(TournamentActivity.this, "at_img_ans_ball_" + String.valueOf(activeIndex + 1), findViewById(R.id.at_lay_bottom__balls));
                ans_ball.setImageResource(selectedPic);

                // Saves the running result after every answer; onDestroy clears it.
                HandleUnit.HandleApplication.SavePreferences(mContext, "LastPlayData", createLastResultJSON());

                // The index is advanced before the delay, so showNextQuestion reads the question
                // that was just answered at activeIndex - 1.
                activeIndex++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 500 ms it moves on, or it finishes once the last question has been
                        // answered. The answer backgrounds reset 500 ms after that, while the
                        // outgoing animations run.
                        if (activeIndex < Questions.size()) {
                            showNextQuestion();
                        } else {
                            finishGame(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                at_txt_ans_1.setBackgroundResource(R.drawable.answer_btn);
                                at_txt_ans_2.setBackgroundResource(R.drawable.answer_btn);
                                at_txt_ans_3.setBackgroundResource(R.drawable.answer_btn);
                                at_txt_ans_4.setBackgroundResource(R.drawable.answer_btn);
                            }
                        }, 500);
                    }
                }, 500);
            }
        };
    }

    /**
     * Stops the time limit first so that no further tick can fire, then hands the result JSON and
     * the continuation to saveGameData and pauses the sounds.
     */
    private void finishGame(Runnable doNext) {
        timer.cancel();
        PublicFunctions.saveGameData(createLastResultJSON(),doNext);
        HandleUnit.HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleUnit.HandleSounds.SoundState.PAUSE, HandleUnit.HandleSounds.SoundType.MUSIC);
        if (lastTicking != null) {
            try {
                HandleUnit.HandleSounds.ChangeSoundState(mContext, lastTicking, HandleUnit.HandleSounds.SoundState.PAUSE, HandleUnit.HandleSounds.SoundType.MUSIC);
            } catch (Exception ignored) {
            }
        }
    }

    boolean StopTimer;

    /**
     * Slides out the previous question's answers and its question box. The box is the picture box
     * when the previous question's category is 3, and the text box otherwise.
     */
    private void showNextQuestion() {
        StopTimer = false;
        at_txt_ans_2.startAnimation(FromCenterToLeft);
        at_txt_ans_4.startAnimation(FromCenterToLeft);
        at_txt_ans_1.startAnimation(FromCenterToRight);
        at_txt_ans_3.startAnimation(FromCenterToRight);
        if (Questions.get(activeIndex - 1).getCategory() == 3) //Questions Are PIC QUESTIONS
            at_lay_pic_question_box.startAnimation(FromCenterToTop);
        else
            at_img_question_box.startAnimation(FromCenterToTop);
        // The listener is set on each call and replaces the old one. The end of the upward slide
        // loads and animates in the next question.
        FromCenterToTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setDataAndAnimations();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Plays a whistle, starts the looping quiz music 800 ms later, replaces the countdown layout
     * with the question area, shows the first question and starts the time limit.
     */
    private void startGame() {
        HandleUnit.HandleSounds.playSound(mContext, R.raw.referee_whistle_start, HandleUnit.HandleSounds.SoundType.SOUND);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queizPlayer = HandleUnit.HandleSounds.playSound(mContext, R.raw.quiz, HandleUnit.HandleSounds.SoundType.MUSIC);
                queizPlayer.setLooping(true);
            }
        }, 800);
        at_lay_question_box.setVisibility(View.VISIBLE);
        at_lay_question_master.setVisibility(View.GONE);
        setDataAndAnimations();
        at_txt_ans_1.setOnClickListener(answersClick());
        at_txt_ans_2.setOnClickListener(answersClick());
        at_txt_ans_3.setOnClickListener(answersClick());
        at_txt_ans_4.setOnClickListener(answersClick());
        startTimer();
    }

    /**
     * Fills the screen from Questions[activeIndex]. Category 3 shows the picture box with a base64
     * image and a caption, and any other category shows only the text box. The answer texts and
     * tags "1" to "4" are set every time.
     */
    private void setDataAndAnimations() {
        if (Questions.get(activeIndex).getCategory() == 3) { //Questions Are PIC QUESTIONS
            at_lay_pic_question_box.setVisibility(View.VISIBLE);
            at_img_question_box.setVisibility(View.GONE);
            HandleUnit.HandleImages.LoadBase64InImageView(at_img_pic_question_box, Questions.get(activeIndex).getQ_image(), false, false, ImageView.ScaleType.FIT_CENTER);
            at_txt_question_box.setText(Questions.get(activeIndex).getTitle());
            at_lay_pic_question_box.startAnimation(FromTopToCenter);
        } else {
            at_lay_pic_question_box.setVisibility(View.GONE);
            at_img_question_box.setVisibility(View.VISIBLE);
            at_img_question_box.setText(Questions.get(activeIndex).getTitle());
            at_img_question_box.startAnimation(FromTopToCenter);
        }
        at_txt_ans_1.setText(Questions.get(activeIndex).getAns_json().getAns_1());
        at_txt_ans_2.setText(Questions.get(activeIndex).getAns_json().getAns_2());
        at_txt_ans_3.setText(Questions.get(activeIndex).getAns_json().getAns_3());
        at_txt_ans_4.setText(Questions.get(activeIndex).getAns_json().getAns_4());
        at_txt_ans_1.setTag("1");
        at_txt_ans_2.setTag("2");
        at_txt_ans_3.setTag("3");
        at_txt_ans_4.setTag("4");

        // Answers 2 and 4 come in from the right and answers 1 and 3 from the left. Both start
        // after the 1000 ms offset.
        at_txt_ans_2.startAnimation(FromRightToCenter);
        at_txt_ans_4.startAnimation(FromRightToCenter);
        at_txt_ans_1.startAnimation(FromLeftToCenter);
        at_txt_ans_3.startAnimation(FromLeftToCenter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = HandleUnit.HandleApplication.SetActivityParams(this, R.layout.activity_tournament, false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        // The tournament arrives as a Serializable inside a bundle extra; both use the key
        // "TournamentData".
        tournamentItem = (TournamentItem) getIntent().getBundleExtra("TournamentData").getSerializable("TournamentData");
        Stadium = PublicFunctions.user_info.getStadium();
        AllowToChoose = true;
        // Gives the background a slow random pan and zoom, with 30-second transitions.
        at_knv_stadium_image.setTransitionGenerator(new RandomTransitionGenerator(30000, new BounceInterpolator()));
        defineAnimations();
        // An empty listener makes the countdown layout clickable, so taps on it do not reach the
        // views beneath.
        at_lay_question_master.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setStadium();

        getQuestions(new Runnable() {
            @Override
            public void run() {
                at_txt_user_pts.setText("امتیاز شما: " + String.valueOf(point) + " از " + Questions.size());
                // Hides the balls numbered above the question count. With 10 questions, balls 14
                // down to 11 are hidden, and with 14 or more none are hidden.
                for (int i = 14; i > Questions.size(); i--) {
                    View Points = HandleUnit.HandleApplication.FindViewByName(TournamentActivity.this, "at_img_ans_ball_" + String.valueOf(i), findViewById(R.id.at_lay_bottom__balls));
                    Points.setVisibility(View.GONE);
                }
                // Tick values shown: 3, 2, 1, then 0. Each of the first three ticks beeps. The
                // tick that shows 0 leaves counter at -1 and starts the game about three seconds
                // in.
                counter = 3;

                countDown.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                at_txt_count_Down.setText(String.valueOf(counter--));
                                if (counter >= 0)
                                    HandleUnit.HandleSounds.playSound(mContext, R.raw.beep, HandleUnit.HandleSounds.SoundType.SOUND);
                                if (counter < 0) {
                                    activeIndex = 0;
                                    countDown.cancel();
                                    startGame();
                                    PublicFunctions.sendFirebaseLogEvent("start_tournament", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                }
                            }
                        });
                    }
                }, 0, 1000);

            }
        });
    }

    /**
     * Looks up a stadium image. Any row whose img_logo contains the path matches, and the first
     * row's img_base64 is used. An empty path or no match gives "".
     */
    private String getBase64Image(String ImgPath) {
        if (ImgPath.equals(""))
            return "";
        // Escape quotes so the value cannot break out of the SQL literal
        Cursor data = HandleUnit.HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, "SELECT * FROM Stadiums WHERE img_logo like '%" + ImgPath.replace("'", "''") + "%'");
        if (!HandleUnit.HandleDataBase.isCurEmpty(data)) {
            data.moveToFirst();
            return data.getString(data.getColumnIndex("img_base64"));
        }
        return "";
    }

    /**
     * The placeholder is set first, and a stored stadium image replaces it when the user has a
     * stadium.
     */
    private void setStadium() {
        at_knv_stadium_image.setImageResource(R.drawable.empty_std);
        if (!Stadium.equals(""))
            HandleUnit.HandleImages.LoadBase64InImageView(at_knv_stadium_image, getBase64Image(Stadium));
    }


}
