/*
 * Runs a scripted quiz round: it loads the "START_GAME" script, shows its first speech dialog and
 * fetches a question list from the server, then counts down and reveals the first question. Each
 * question is one text (or picture, for category 3) and four answer views, and the round is timed
 * by a 500 ms timer. Which views react to taps is kept in activeClick, which the script unlocks
 * step by step. First only the correct answer is unlocked; before the second question the freeze
 * button is, before the third the bomb button, and before the fourth every answer. Each answer
 * colours a ball and advances activeIndex, then leads to the next question or to finishGame with a
 * closing dialog. The timers, the looping quiz music and the ticking sound are shared fields that
 * the lifecycle methods and finishGame pause, cancel or release.
 */
package com.garnevan.adelica.Activitys;

import android.animation.ObjectAnimator;
import android.content.Context;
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

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.AdelSpeakDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.QuestionItem;
import com.garnevan.adelica.Models.QuestionModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.filippudak.ProgressPieView.ProgressPieView;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TuterialGameActivity extends CoreActivity {
    /**
     * Maps a view id to whether a tap on that view is acted on. Listeners read it with get and
     * unbox the result, so every id they check must have been put here; setActiveClick puts all
     * six ids.
     */
    HashMap<Integer, Boolean> activeClick = new HashMap<>();
    KenBurnsView am_knv_stadium_image;
    AppCompatImageView am_img_pic_question_box;
    private RelativeLayout am_lay_main;
    private RelativeLayout am_lay_keys_box;
    LinearLayout am_lay_pic_question_box;
    AutoResizeTextView am_txt_ans_1;
    AutoResizeTextView am_txt_ans_2;
    AutoResizeTextView am_txt_ans_3;
    AutoResizeTextView am_txt_ans_4;
    StrokeTextView am_txt_question_box;
    AutoResizeTextView am_img_question_box;
    private LinearLayout am_lay_question_box;
    private RelativeLayout am_lay_question_master;
    StrokeTextView mbk_btn_start_now;
    StrokeTextView am_txt_count_Down;
    RelativeLayout mbk_lay_ask_to_start;
    ProgressPieView mbk_timer;
    private RelativeLayout mbk_timer_hand;
    private RelativeLayout mbk_cheat;
    private RelativeLayout mtb_lay_top_band;
    RelativeLayout mbk_lay_keys_box;
    private LinearLayout mtb_lay_balls;
    AutoResizeTextView mtb_txt_piont;
    AppCompatImageView mtb_img_ball_1;
    AppCompatImageView mtb_img_ball_2;
    AppCompatImageView mtb_img_ball_3;
    AppCompatImageView mtb_img_ball_4;
    /**
     * Shared by the start countdown (3 down to -1) and the round timer (0 up to 75). Both only
     * touch it inside runOnUiThread, so they never race.
     */
    int counter;
    /**
     * When true, round-timer ticks do nothing, so time is frozen while the Timer keeps firing. The
     * freeze button and the dialogs set it; startTimer and ShowNextQuestion clear it.
     */
    boolean StopTimer;
    private ArrayList<QuestionItem> Questions;
    /**
     * Index into Questions of the question on screen. It is incremented right after each answer,
     * and the power-up handlers and goNextQuestion read it to pick the scripted step.
     */
    int activeIndex;
    int point;
    /**
     * Per-question result, 1 for correct and 0 for wrong. It is created with four slots at the end
     * of the countdown and written only by the answer listener.
     */
    int[] points;
    private Animation FromCenterToLeft;
    private Animation FromCenterToRight;
    private Animation FromLeftToCenter;
    private Animation FromRightToCenter;
    private Animation FromCenterToTop;
    private Animation FromTopToCenter;
    private Animation ComeInFromBottom;
    private Animation GoOutToBottom;
    private Animation ComeInFromTop;
    private int category;
    private int level;
    private long matchID;
    Long OpponentID;
    boolean SendNotification;
    Context mContext;
    /**
     * A java.util.Timer cannot be rescheduled once cancelled. countDown is cancelled when the
     * countdown ends and timer in finishGame, and onDestroy cancels both again.
     */
    Timer timer = new Timer();
    Timer countDown = new Timer();
    private PushImageView mbk_img_freeze_timer;
    private PushImageView mbk_img_bomb;
    /**
     * Read from the launch extras and passed unchanged to the server as "last_questions".
     */
    String LastQuestions;
    MediaPlayer queizPlayer;
    MediaPlayer lastTicking;
    /**
     * The most recent bounce started by bounceCorrectAnswer; goNextQuestion ends it before
     * resetting the answer scales.
     */
    ObjectAnimator animatorCorrectAnswer;
    boolean HomeOrAway;
    /**
     * Created by addArrow when a power-up step is unlocked, and hidden when that button is tapped
     * or the next question is shown.
     */
    AppCompatImageView arrowFreez;
    AppCompatImageView arrowBomb;
    /**
     * Lets only one answer count per question. A tap clears it, and it opens again only when the
     * FromCenterToRight animation that ShowNextQuestion starts has finished.
     */
    boolean AllowToChoose;

    /**
     * The empty override swallows the back key, so the round can only be left through the closing
     * dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context returned here is the one every sound and preference call below uses.
        mContext = HandleUnit.HandleApplication.SetActivityParams(this, R.layout.activity_tuterial_game, false);
        HandleUnit.HandleApplication.SavePreferences(mContext, "LastPlayData", "");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        // All answers and power-ups start locked; the script unlocks them one at a time.
        setActiveClick();
        // Without extras the fields keep their defaults: category 0, which picks the text-question
        // layout, and a null LastQuestions.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            matchID = b.getLong("MatchID");
            category = b.getInt("Category");
            level = b.getInt("Level");
            HomeOrAway = b.getBoolean("HomeOrAway");
            SendNotification = b.getBoolean("SendNotification");
            OpponentID = b.getLong("OpponentID");
            LastQuestions = b.getString("LastQuestions");
        }
        // Starts open so the first answer can be taken before any FromCenterToRight animation has
        // run.
        AllowToChoose = true;
        mbk_img_freeze_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Freezing only sets StopTimer, which pauses the tick handler. Only on the second
                // question (index 1) does it also unlock and bounce the correct answer, which is
                // how that step of the script moves on.
                if (activeClick.get(view.getId())) {
                    StopTimer = true;
                    if (arrowFreez != null) {
                        arrowFreez.setVisibility(View.GONE);
                    }
                    if (activeIndex == 1) {
                        bounceCorrectAnswer();
                    }
                }
            }
        });
        mbk_img_bomb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the third question (index 2) a bomb tap also unlocks the correct answer. On
                // any question it then paints a fixed pair of wrong answers red. For example, a
                // correct id of 3 reddens answers 4 and 1, leaving 2 as the one unmarked wrong
                // option.
                if (activeClick.get(view.getId())) {
                    if (arrowBomb != null) {
                        arrowBomb.setVisibility(View.GONE);
                    }
                    if (activeIndex == 2) {
                        bounceCorrectAnswer();
                    }
                    switch (Questions.get(activeIndex).getAns_correct_id()) {
                        case 1:
                            am_txt_ans_2.setBackgroundResource(R.drawable.red_answer_btn);
                            am_txt_ans_3.setBackgroundResource(R.drawable.red_answer_btn);
                            break;
                        case 2:
                            am_txt_ans_1.setBackgroundResource(R.drawable.red_answer_btn);
                            am_txt_ans_4.setBackgroundResource(R.drawable.red_answer_btn);
                            break;
                        case 3:
                            am_txt_ans_4.setBackgroundResource(R.drawable.red_answer_btn);
                            am_txt_ans_1.setBackgroundResource(R.drawable.red_answer_btn);
                            break;
                        case 4:
                            am_txt_ans_3.setBackgroundResource(R.drawable.red_answer_btn);
                            am_txt_ans_2.setBackgroundResource(R.drawable.red_answer_btn);
                            break;

                    }
                }
            }
        });
        // The background pans with random Ken Burns transitions of 30000 ms each, eased by a
        // bounce interpolator.
        am_knv_stadium_image.setTransitionGenerator(new RandomTransitionGenerator(30000, new BounceInterpolator()));
        defineAnimations();
        // An empty listener makes the start overlay clickable, so it absorbs taps before startGame
        // hides it.
        am_lay_question_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Each step starts only from the previous step's callback: load the script, show its item
        // 0, fetch questions, then count down. This ensures Questions is set before startGame
        // reads it.
        PublicFunctions.getTuterial("START_GAME", new Runnable() {
            @Override
            public void run() {
                new AdelSpeakDialog(TuterialGameActivity.this, PublicFunctions.tuterialItems.get(0), new Runnable() {
                    @Override
                    public void run() {
                        getQuestions(new Runnable() {
                            @Override
                            public void run() {
                                // Each tick shows counter and then decrements it. At 0 ms the
                                // display reads 3 and counter becomes 2 (beep), at 1000 ms 2→1
                                // (beep), at 2000 ms 1→0 (beep), and at 3000 ms 0→-1, which is
                                // silent and starts the game.
                                counter = 3;
                                countDown.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                am_txt_count_Down.setText(String.valueOf(counter--));
                                                if (counter >= 0) {
                                                    HandleUnit.HandleSounds.playSound(mContext, R.raw.beep, HandleUnit.HandleSounds.SoundType.SOUND);
                                                }
                                                if (counter < 0) {
                                                    activeIndex = 0;
                                                    point = 0;
                                                    // The score is reset just before startGame, on the
                                                    // same UI-thread tick that cancels the countdown.
                                                    points = new int[]{0, 0, 0, 0};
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
                }).show();
            }
        });

    }

    private void initViews() {
        am_knv_stadium_image = findViewById(R.id.am_knv_stadium_image);
        am_lay_main = findViewById(R.id.am_lay_main);
        am_lay_keys_box = findViewById(R.id.am_lay_keys_box);
        mtb_img_ball_1 = findViewById(R.id.mtb_img_ball_1);
        mtb_img_ball_2 = findViewById(R.id.mtb_img_ball_2);
        mtb_img_ball_3 = findViewById(R.id.mtb_img_ball_3);
        mtb_img_ball_4 = findViewById(R.id.mtb_img_ball_4);
        am_img_question_box = findViewById(R.id.am_img_question_box);
        am_img_pic_question_box = findViewById(R.id.am_img_pic_question_box);
        am_txt_question_box = findViewById(R.id.am_txt_question_box);
        am_lay_pic_question_box = findViewById(R.id.am_lay_pic_question_box);
        mtb_txt_piont = findViewById(R.id.mtb_txt_piont);
        am_txt_ans_1 = findViewById(R.id.am_txt_ans_1);
        am_txt_ans_2 = findViewById(R.id.am_txt_ans_2);
        am_txt_ans_3 = findViewById(R.id.am_txt_ans_3);
        am_txt_ans_4 = findViewById(R.id.am_txt_ans_4);
        mbk_lay_ask_to_start = findViewById(R.id.mbk_lay_ask_to_start);
        mbk_btn_start_now = findViewById(R.id.mbk_btn_start_now);
        mbk_timer = findViewById(R.id.mbk_timer);
        am_lay_question_box = findViewById(R.id.am_lay_question_box);
        am_lay_question_master = findViewById(R.id.am_lay_question_master);
        mbk_timer_hand = findViewById(R.id.mbk_timer_hand);
        mbk_cheat = findViewById(R.id.mbk_cheat);
        mtb_lay_top_band = findViewById(R.id.mtb_lay_top_band);
        am_txt_count_Down = findViewById(R.id.am_txt_count_Down);
        mbk_lay_keys_box = findViewById(R.id.mbk_lay_keys_box);
        mtb_lay_balls = findViewById(R.id.mtb_lay_balls);
        mbk_img_freeze_timer = findViewById(R.id.mbk_img_freeze_timer);
        mbk_img_bomb = findViewById(R.id.mbk_img_bomb);
    }

    /**
     * Locks every answer and power-up. goNextQuestion calls it again, so unlocks from one step
     * never carry into the next question.
     */
    private void setActiveClick() {
        activeClick.put(R.id.am_txt_ans_1, false);
        activeClick.put(R.id.am_txt_ans_2, false);
        activeClick.put(R.id.am_txt_ans_3, false);
        activeClick.put(R.id.am_txt_ans_4, false);
        activeClick.put(R.id.mbk_img_bomb, false);
        activeClick.put(R.id.mbk_img_freeze_timer, false);
    }

    /**
     * Sends level, category, last_questions and userid as a JSON input and shows a progress dialog
     * until a response arrives. A null body or a failed call shows a connection dialog whose
     * button repeats the request with the same afterRun. Success stores the list and runs afterRun
     * once.
     */
    private void getQuestions(final Runnable afterRun) {
        String input = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"level", "category", "last_questions", "userid"},
                new String[]{String.valueOf(level), String.valueOf(category), LastQuestions, String.valueOf(PublicFunctions.user_info.getId())});
        HandleUnit.HandleApplication.ShowProgressDialog(this);
        PublicFunctions.retroInterface.getQuestionData(input).enqueue(new Callback<QuestionModel>() {
            @Override
            public void onResponse(Call<QuestionModel> call, Response<QuestionModel> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(TuterialGameActivity.this, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getQuestions(afterRun);
                        }
                    });
                } else {
                    // A good response resets the shared retry counter of the connection dialog.
                    NoInternetDialog.retry_count = 0;
                    Questions = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<QuestionModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(TuterialGameActivity.this, new View.OnClickListener() {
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
        // Pauses the app-wide music player for this screen; onDestroy resumes it.
        HandleUnit.HandleSounds.ChangeSoundState(mContext, PublicFunctions.mPlayer, HandleUnit.HandleSounds.SoundState.PAUSE, HandleUnit.HandleSounds.SoundType.MUSIC);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses both the quiz music and the ticking loop; onResume restarts only the quiz music.
        HandleUnit.HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleUnit.HandleSounds.SoundState.PAUSE, HandleUnit.HandleSounds.SoundType.MUSIC);
        if (lastTicking != null) {
            try {
                lastTicking.pause();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (queizPlayer != null) {
            HandleUnit.HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleUnit.HandleSounds.SoundState.PLAY, HandleUnit.HandleSounds.SoundType.MUSIC);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops later ticks from posting UI work to the destroyed activity.
        timer.cancel();
        countDown.cancel();
        HandleUnit.HandleSounds.releasePlayer(queizPlayer);
        HandleUnit.HandleSounds.ChangeSoundState(mContext, PublicFunctions.mPlayer, HandleUnit.HandleSounds.SoundState.PLAY, HandleUnit.HandleSounds.SoundType.MUSIC);
    }

    /**
     * TranslateAnimation offsets here are in pixels. The three with a repeat count of 1 in REVERSE
     * mode move 1000 px away over 1000 ms and come back over another 1000 ms, 2000 ms in all.
     */
    private void defineAnimations() {
        // Despite its name, this shifts +1000 px on x, which is rightward, and back.
        FromCenterToLeft = new TranslateAnimation(0, 1000, 0, 0);
        FromCenterToLeft.setDuration(1000);
        FromCenterToLeft.setRepeatCount(1);
        FromCenterToLeft.setRepeatMode(Animation.REVERSE);
        FromCenterToRight = new TranslateAnimation(0, -1000, 0, 0);
        FromCenterToRight.setDuration(1000);
        FromCenterToRight.setRepeatCount(1);
        FromCenterToRight.setRepeatMode(Animation.REVERSE);
        // The answer gate reopens only when this out-and-back ends, 2000 ms after ShowNextQuestion
        // starts it. ShowNextQuestion swaps the answer texts at 800 ms, while the views are still
        // shifted away.
        FromCenterToRight.setAnimationListener(new Animation.AnimationListener() {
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
        // Moves -1000 px on y and back, carrying the question box up and down again.
        FromCenterToTop = new TranslateAnimation(0, 0, 0, -1000);
        FromCenterToTop.setDuration(1000);
        FromCenterToTop.setRepeatCount(1);
        FromCenterToTop.setRepeatMode(Animation.REVERSE);
        FromLeftToCenter = new TranslateAnimation(-1000, 0, 0, 0);
        FromLeftToCenter.setDuration(1000);
        FromRightToCenter = new TranslateAnimation(1000, 0, 0, 0);
        FromRightToCenter.setDuration(1000);
        FromTopToCenter = new TranslateAnimation(0, 0, -1000, 0);
        FromTopToCenter.setDuration(1000);
        ComeInFromBottom = new TranslateAnimation(0, 0, 1000, 0);
        ComeInFromBottom.setDuration(1000);
        ComeInFromTop = new TranslateAnimation(0, 0, -1000, 0);
        ComeInFromTop.setDuration(1000);
        GoOutToBottom = new TranslateAnimation(0, 0, 0, 1000);
        // fillAfter keeps the view at its end offset once this animation finishes.
        GoOutToBottom.setFillAfter(true);
        GoOutToBottom.setDuration(1000);
    }

    private void startTimer() {
        // counter must be reset here because the countdown left it at -1.
        counter = 0;
        StopTimer = false;
        // 75 ticks of 500 ms; the label shows the tick count scaled to 45
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!StopTimer) {
                            // Frozen ticks skip this increment, so time spent frozen is not
                            // counted. For example, counter 30 shows 45*30/75 = 18.
                            mbk_timer.setProgress(++counter);
                            mbk_timer.setText(String.valueOf((45 * counter) / 75));
                            // Tick 58 comes 29000 ms in, when the label reads 34 (2610/75,
                            // truncated). From there the ticking sound loops until finishGame
                            // pauses it.
                            if (counter == 58) {
                                lastTicking = HandleUnit.HandleSounds.playSound(mContext, R.raw.last_ticking, HandleUnit.HandleSounds.SoundType.MUSIC);
                                lastTicking.setLooping(true);
                            }
                            // Tick 75, at 37500 ms, ends the round with script item 6. finishGame
                            // cancels the timer before showing the dialog.
                            if (counter == 75) {
                                finishGame(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AdelSpeakDialog(TuterialGameActivity.this, PublicFunctions.tuterialItems.get(6), new Runnable() {
                                            @Override
                                            public void run() {
                                                StopTimer = true;
                                            }
                                        }).show();
                                    }
                                });

                            }
                        }
                    }
                });
            }
        }, 0, 500);

    }

    /**
     * Returns a new listener for each answer view, but all of them share the activity's fields. A
     * tap counts only when its view is unlocked in activeClick and AllowToChoose is open.
     */
    private View.OnClickListener answersClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (activeClick.get(view.getId()) && AllowToChoose) {
                    // Closed at once, so taps during the two 500 ms delays below cannot score the
                    // same question twice.
                    AllowToChoose = false;
                    int idRes;
                    String ball_name = "mtb_img_ball_" + String.valueOf(activeIndex + 1);
                    // The tags "1".."4" are compared as strings with the correct id. Tag "3" with
                    // correct id 3 is a hit.
                    if (view.getTag().toString().equals(String.valueOf(Questions.get(activeIndex).getAns_correct_id()))) {
                        view.setBackgroundResource(R.drawable.green_answer_btn);
                        idRes = R.mipmap.ic_green_ball;
                        point++;
                        points[activeIndex] = 1;
                        // The label shows the running score against four.
                        mtb_txt_piont.setText("امتیاز شما: " + String.valueOf(point) + " از 4");
                        HandleUnit.HandleSounds.playSound(mContext, R.raw.correct_answer, HandleUnit.HandleSounds.SoundType.SOUND);
                    } else {
                        view.setBackgroundResource(R.drawable.red_answer_btn);
                        idRes = R.mipmap.ic_red_ball;
                        points[activeIndex] = 0;
                        // After a wrong pick the correct answer is also painted green, so the
                        // player sees both.
                        int correct_id = Questions.get(activeIndex).getAns_correct_id();
                        switch (correct_id) {
                            case 1:
                                am_txt_ans_1.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                            case 2:
                                am_txt_ans_2.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                            case 3:
                                am_txt_ans_3.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                            case 4:
                                am_txt_ans_4.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                        }

                        HandleUnit.HandleSounds.playSound(mContext, R.raw.wrong_answer, HandleUnit.HandleSounds.SoundType.SOUND);
                    }

                    // The ball slot is looked up by name inside mtb_lay_balls. Index 0 gives
                    // "mtb_img_ball_1".
                    View ball_root = HandleUnit.HandleApplication.FindViewByName(TuterialGameActivity.this, ball_name, mtb_lay_balls);
                    ball_root.setBackgroundResource(idRes);
                    // This is incremented before the delayed check, so the check below compares
                    // the next index with the list size.
                    activeIndex++;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activeIndex < Questions.size()) {
                                goNextQuestion();
                            } else {
                                // After the last question, script item 5 is shown. Its button
                                // closes this activity and opens the shop through
                                // MainPageActivity's handler.
                                finishGame(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AdelSpeakDialog(TuterialGameActivity.this, PublicFunctions.tuterialItems.get(5), new Runnable() {
                                            @Override
                                            public void run() {
                                                StopTimer = true;
                                                TuterialGameActivity.this.finish();
                                                MainPageActivity.mainPageHandler.openShop(true);
                                            }
                                        }).show();
                                    }
                                });

                            }
                            // The backgrounds reset another 500 ms later, 1000 ms after the tap.
                            // This runs whether the round continues or ends.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    am_txt_ans_1.setBackgroundResource(R.drawable.answer_btn);
                                    am_txt_ans_2.setBackgroundResource(R.drawable.answer_btn);
                                    am_txt_ans_3.setBackgroundResource(R.drawable.answer_btn);
                                    am_txt_ans_4.setBackgroundResource(R.drawable.answer_btn);
                                }
                            }, 500);
                        }
                    }, 500);
                }
            }
        };
    }

    /**
     * Cancels the round timer first so no tick fires during the closing dialog. queizPlayer must
     * already exist, which happens 800 ms into startGame. The ticking sound is paused only if it
     * was ever started.
     */
    private void finishGame(Runnable runnable) {
        timer.cancel();
        runnable.run();
        queizPlayer.pause();
        if (lastTicking != null) {
            try {
                HandleUnit.HandleSounds.ChangeSoundState(mContext, lastTicking, HandleUnit.HandleSounds.SoundState.PAUSE, HandleUnit.HandleSounds.SoundType.MUSIC);
            } catch (Exception e) {

            }
        }
    }

    private void ShowNextQuestion() {
        // Clearing StopTimer here undoes any freeze from the previous question.
        StopTimer = false;
        am_txt_ans_2.startAnimation(FromCenterToLeft);
        am_txt_ans_4.startAnimation(FromCenterToLeft);
        am_txt_ans_1.startAnimation(FromCenterToRight);
        am_txt_ans_3.startAnimation(FromCenterToRight);
        if (category == 3) {
            am_lay_pic_question_box.startAnimation(FromCenterToTop);
        } else {
            am_img_question_box.startAnimation(FromCenterToTop);
        }
        // The content is swapped after 800 ms while the views are shifted away. The picture
        // layout, with a base64 image, is used only for category 3.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (category == 3) {
                    HandleUnit.HandleImages.LoadBase64InImageView(am_img_pic_question_box, Questions.get(activeIndex).getQ_image(), false, false, ImageView.ScaleType.FIT_CENTER);
                    am_txt_question_box.setText(Questions.get(activeIndex).getTitle());
                } else {
                    am_img_question_box.setText(Questions.get(activeIndex).getTitle());
                }
                am_txt_ans_1.setText(Questions.get(activeIndex).getAns_json().getAns_1());
                am_txt_ans_2.setText(Questions.get(activeIndex).getAns_json().getAns_2());
                am_txt_ans_3.setText(Questions.get(activeIndex).getAns_json().getAns_3());
                am_txt_ans_4.setText(Questions.get(activeIndex).getAns_json().getAns_4());
                // The tags are reassigned in ans_1..ans_4 order to match the ids that answersClick
                // compares against.
                am_txt_ans_1.setTag("1");
                am_txt_ans_2.setTag("2");
                am_txt_ans_3.setTag("3");
                am_txt_ans_4.setTag("4");
            }
        }, 800);
    }

    /**
     * Places a bouncing arrow above v in am_lay_main, using v's screen position as margins. The
     * arrow is 72×76 units scaled by DisplayDensityDpi, 5 units left of v and its full height
     * above, so its bottom meets v's top. With v at (300, 1200) and a density factor of 2, the
     * arrow is 144×152 at left 290, top 1048.
     */
    private AppCompatImageView addArrow(View v) {
        int[] viewCoords = new int[2];
        v.getLocationOnScreen(viewCoords);
        AppCompatImageView appCompatImageViewArrow = new AppCompatImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (72 * HandleUnit.DisplayDensityDpi), (int) (76 * HandleUnit.DisplayDensityDpi));
        layoutParams.leftMargin = (int) (viewCoords[0] - (5 * HandleUnit.DisplayDensityDpi));
        layoutParams.topMargin = (int) (viewCoords[1] - (76 * HandleUnit.DisplayDensityDpi));
        appCompatImageViewArrow.setImageResource(R.drawable.ic_arrow);
        am_lay_main.addView(appCompatImageViewArrow, layoutParams);
        HandleUnit.HandleAnimations.BounceAnimation(appCompatImageViewArrow, 500);
        return appCompatImageViewArrow;
    }

    private void goNextQuestion() {
        // Ends the previous bounce; the 1 ms scale animations then return all four answers to full
        // size.
        animatorCorrectAnswer.end();
        am_txt_ans_1.animate().scaleX(1.0f).scaleY(1.0f).setDuration(1).start();
        am_txt_ans_2.animate().scaleX(1.0f).scaleY(1.0f).setDuration(1).start();
        am_txt_ans_3.animate().scaleX(1.0f).scaleY(1.0f).setDuration(1).start();
        am_txt_ans_4.animate().scaleX(1.0f).scaleY(1.0f).setDuration(1).start();
        // ShowNextQuestion must run before the switch below, because it clears StopTimer, and case
        // 1 then sets it again.
        setActiveClick();
        ShowNextQuestion();
        if (arrowFreez != null) {
            arrowFreez.setVisibility(View.GONE);
        }
        if (arrowBomb != null) {
            arrowBomb.setVisibility(View.GONE);
        }
        // The index is at least 1 here because answersClick increments it first.
        switch (activeIndex) {
            case 1:
                // On the second question the timer stays frozen through both dialogs, and the
                // freeze tap that follows keeps it frozen. The next ShowNextQuestion clears it.
                StopTimer = true;
                ArrayList texts = new ArrayList<>();
                texts.add(PublicFunctions.tuterialItems.get(1));
                texts.add(PublicFunctions.tuterialItems.get(2));
                new AdelSpeakDialog(TuterialGameActivity.this, texts, new Runnable() {
                    @Override
                    public void run() {
                        arrowFreez = addArrow(mbk_img_freeze_timer);
                        activeClick.put(R.id.mbk_img_freeze_timer, true);
                    }
                }).show();
                break;
            case 2:
                // On the third and fourth questions the timer keeps running while the dialog is
                // shown.
                new AdelSpeakDialog(TuterialGameActivity.this, PublicFunctions.tuterialItems.get(3), new Runnable() {
                    @Override
                    public void run() {
                        arrowBomb = addArrow(mbk_img_bomb);
                        activeClick.put(R.id.mbk_img_bomb, true);
                    }
                }).show();
                break;
            case 3:

                new AdelSpeakDialog(TuterialGameActivity.this, PublicFunctions.tuterialItems.get(4), new Runnable() {
                    @Override
                    public void run() {
                        // On the fourth question every answer is unlocked with no hint, so the
                        // player chooses unaided.
                        activeClick.put(R.id.am_txt_ans_1, true);
                        activeClick.put(R.id.am_txt_ans_2, true);
                        activeClick.put(R.id.am_txt_ans_3, true);
                        activeClick.put(R.id.am_txt_ans_4, true);
                    }
                }).show();
                break;
        }
    }

    /**
     * Plays the whistle, then starts the looping quiz music after 800 ms. It reveals the panels
     * and fills them from Questions at activeIndex 0.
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
        mbk_lay_keys_box.setVisibility(RelativeLayout.VISIBLE);
        am_lay_question_box.setVisibility(LinearLayout.VISIBLE);
        // Hiding the start overlay ends its tap absorption.
        am_lay_question_master.setVisibility(RelativeLayout.GONE);
        mbk_timer_hand.setVisibility(RelativeLayout.VISIBLE);
        mbk_cheat.setVisibility(RelativeLayout.VISIBLE);
        mbk_timer_hand.startAnimation(ComeInFromBottom);
        mbk_cheat.startAnimation(ComeInFromBottom);
        mtb_lay_top_band.setVisibility(RelativeLayout.VISIBLE);
        mtb_lay_top_band.startAnimation(ComeInFromTop);
        if (category == 3) {
            am_lay_pic_question_box.setVisibility(LinearLayout.VISIBLE);
            am_img_question_box.setVisibility(View.GONE);
            HandleUnit.HandleImages.LoadBase64InImageView(am_img_pic_question_box, Questions.get(activeIndex).getQ_image(), false, false, ImageView.ScaleType.FIT_CENTER);
            am_txt_question_box.setText(Questions.get(activeIndex).getTitle());
            am_lay_pic_question_box.startAnimation(FromTopToCenter);
        } else {
            am_lay_pic_question_box.setVisibility(View.GONE);
            am_img_question_box.setVisibility(View.VISIBLE);
            am_img_question_box.setText(Questions.get(activeIndex).getTitle());
            am_img_question_box.startAnimation(FromTopToCenter);
        }
        am_txt_ans_1.setText(Questions.get(activeIndex).getAns_json().getAns_1());
        am_txt_ans_2.setText(Questions.get(activeIndex).getAns_json().getAns_2());
        am_txt_ans_3.setText(Questions.get(activeIndex).getAns_json().getAns_3());
        am_txt_ans_4.setText(Questions.get(activeIndex).getAns_json().getAns_4());
        am_txt_ans_1.setTag("1");
        am_txt_ans_2.setTag("2");
        am_txt_ans_3.setTag("3");
        am_txt_ans_4.setTag("4");
        am_txt_ans_2.startAnimation(FromRightToCenter);
        am_txt_ans_4.startAnimation(FromRightToCenter);
        am_txt_ans_1.startAnimation(FromLeftToCenter);
        am_txt_ans_3.startAnimation(FromLeftToCenter);
        // Each view gets its own listener from answersClick.
        am_txt_ans_1.setOnClickListener(answersClick());
        am_txt_ans_2.setOnClickListener(answersClick());
        am_txt_ans_3.setOnClickListener(answersClick());
        am_txt_ans_4.setOnClickListener(answersClick());
        // For the first question only the correct answer is unlocked, and it is bounced before the
        // timer starts.
        bounceCorrectAnswer();
        startTimer();
    }

    private void bounceCorrectAnswer() {
        // Bounces and unlocks the answer view that matches the correct id, 1 to 4. Any other id
        // changes neither animatorCorrectAnswer nor activeClick.
        switch (Questions.get(activeIndex).getAns_correct_id()) {
            case 1:
                animatorCorrectAnswer = HandleUnit.HandleAnimations.BounceAnimation(am_txt_ans_1, 500);
                activeClick.put(R.id.am_txt_ans_1, true);
                break;
            case 2:
                animatorCorrectAnswer = HandleUnit.HandleAnimations.BounceAnimation(am_txt_ans_2, 500);
                activeClick.put(R.id.am_txt_ans_2, true);
                break;
            case 3:
                animatorCorrectAnswer = HandleUnit.HandleAnimations.BounceAnimation(am_txt_ans_3, 500);
                activeClick.put(R.id.am_txt_ans_3, true);
                break;
            case 4:
                animatorCorrectAnswer = HandleUnit.HandleAnimations.BounceAnimation(am_txt_ans_4, 500);
                activeClick.put(R.id.am_txt_ans_4, true);
                break;
        }
    }
}
