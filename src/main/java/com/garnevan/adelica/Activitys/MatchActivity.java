/*
 * Runs one quiz match screen. It fetches the match's questions from the server, plays a
 * three-second countdown, then shows each question with four answer buttons while a half-second
 * tick clock runs toward a time limit. Each answer tap scores the question, colours a ball in the
 * top band and saves a partial result JSON to preferences. After short delays it either slides in
 * the next question or ends the game. finishGame uploads the result, may push a turn notification
 * to the opponent, then runs the caller's closing step. Shared fields such as activeIndex,
 * counter, StopTimer and AllowToChoose carry state between timer callbacks, animation listeners
 * and click handlers.
 */
package com.garnevan.adelica.Activitys;

import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.PushRelativeLayout;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.QuestionItem;
import com.garnevan.adelica.Models.QuestionModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleDataBase;
import com.garnevan.dpakit.Units.HandleUnit.HandleImages;
import com.garnevan.dpakit.Units.HandleUnit.HandleSounds;
import com.garnevan.dpakit.Units.HandleUnit.HandleString;
import com.filippudak.ProgressPieView.ProgressPieView;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.pushpole.sdk.PushPole;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One activity instance holds one match. Leaving it cancels its timers, releases the quiz player
 * and hands music back to the app-wide player.
 */
public class MatchActivity extends CoreActivity {

    /**
     * Level and category come from the launching intent and are sent with the question request.
     * Category 3 switches the screen to picture questions.
     */
    private int level;
    private int category;
    /**
     * Match id, written into the result JSON and sent when asking whose turn it is.
     */
    private long matchID;
    /**
     * Opponent user id, used only in the turn lookup that decides whether a push notification goes
     * out.
     */
    Long OpponentID;
    /**
     * Questions returned by the server. getQuestionIDs reads entries 0 to 3 and points has four
     * slots, so the match is built around four questions.
     */
    private ArrayList<QuestionItem> Questions;
    /**
     * Slide animations are created once in defineAnimations and reused on several views.
     * FromCenterToRight also carries the listener that re-enables answering.
     */
    private Animation ComeInFromBottom;
    private Animation ComeInFromTop;
    private Animation GoOutToBottom;
    private Animation FromCenterToLeft;
    private Animation FromCenterToRight;
    private Animation FromCenterToTop;
    private Animation FromLeftToCenter;
    private Animation FromRightToCenter;
    private Animation FromTopToCenter;
    private LinearLayout am_lay_question_box;

    Context mContext;
    /**
     * Background quiz music, created 800 ms after the start whistle, so it is still null for a
     * moment after startGame.
     */
    MediaPlayer queizPlayer;
    /**
     * Looping ticking sound for the final seconds of the clock; it stays null until tick 68.
     */
    MediaPlayer lastTicking;
    private StrokeTextView am_txt_dislike;
    AutoResizeTextView mtb_txt_piont;
    AutoResizeTextView am_txt_ans_1, am_txt_ans_2, am_txt_ans_3, am_txt_ans_4;
    RelativeLayout mbk_lay_keys_box;
    RelativeLayout mbk_lay_ask_to_start;
    private RelativeLayout am_lay_question_master;
    AutoResizeTextView am_txt_question_designer;
    AutoResizeTextView am_pic_question_designer;
    private RelativeLayout mbk_timer_hand;
    private RelativeLayout mbk_cheat;
    /**
     * Three independent timers: countDown drives the pre-game countdown, timer drives the question
     * clock, and reportTimer drives the report-prompt progress. onDestroy cancels all three.
     */
    Timer countDown = new Timer();
    Timer timer = new Timer();
    Timer reportTimer = new Timer();
    /**
     * Pie view that shows the clock: its progress is the raw tick count and its text is the scaled
     * number.
     */
    ProgressPieView mbk_timer;
    /**
     * Index into Questions of the question on screen. It is advanced right after an answer is
     * recorded, so during the next-question delay it already points one past the answered
     * question.
     */
    int activeIndex;
    private PushImageView mbk_img_bomb;
    private PushImageView mbk_img_freeze_timer;
    /**
     * True for the home player. createLastResultJSON then writes the player1 keys, otherwise the
     * player2 keys.
     */
    boolean HomeOrAway;
    boolean SendNotification;
    /**
     * Taken from the LastQuestions intent extra and forwarded unchanged as last_questions in the
     * question request.
     */
    String LastQuestions;
    /**
     * Guard against double answering. It is cleared on the first tap and set again only when the
     * FromCenterToRight slide for the next question finishes.
     */
    Boolean AllowToChoose;
    /**
     * Question display views: the text box serves non-picture categories, and the picture box plus
     * caption serves category 3.
     */
    RelativeLayout am_lay_txt_question_box;
    AutoResizeTextView am_img_question_box;
    LinearLayout am_lay_pic_question_box;
    AppCompatImageView am_img_pic_question_box;
    StrokeTextView am_txt_question_box;
    private StrokeTextView am_txt_continue;
    private StrokeTextView am_txt_like;
    private PushRelativeLayout am_lay_report;
    private LinearLayout mtb_lay_balls;
    /**
     * point counts correct answers. points holds 1 or 0 per question slot. Both are reset when the
     * countdown ends.
     */
    int point;
    int[] points;
    /**
     * Stadium logo name from the intent. When it is empty, the placeholder background stays.
     */
    String Stadium = "";

    AppCompatImageView mtb_img_ball_1;
    AppCompatImageView mtb_img_ball_2;
    AppCompatImageView mtb_img_ball_3;
    AppCompatImageView mtb_img_ball_4;

    StrokeTextView mbk_btn_start_now;
    KenBurnsView am_knv_stadium_image;
    StrokeTextView am_txt_count_Down;
    private RelativeLayout mtb_lay_top_band;
    private AppCompatImageView mbk_img_freeze_price;
    private AppCompatImageView mbk_img_bomb_price;
    private AppCompatTextView mbk_txt_freeze_price;

    /**
     * figure_1 is the feedback panel with like, dislike, continue and report. figure_2 is the
     * report prompt shown between questions.
     */
    private LinearLayout am_lay_report_figure_1;
    private RelativeLayout am_lay_report_figure_2;
    private AppCompatTextView mbk_txt_bomb_price;
    private ProgressBar am_prb_progress;
    private PushRelativeLayout am_lay_report_2;

    /**
     * Binds every view field to the activity_match layout. It must run after onCreate sets the
     * content view and before anything touches these fields.
     */
    private void initViews()
    {
        am_knv_stadium_image=findViewById(R.id.am_knv_stadium_image);
        mtb_img_ball_1=findViewById(R.id.mtb_img_ball_1);
        mtb_img_ball_2=findViewById(R.id.mtb_img_ball_2);
        mtb_img_ball_3=findViewById(R.id.mtb_img_ball_3);
        mtb_img_ball_4=findViewById(R.id.mtb_img_ball_4);
        am_img_question_box=findViewById(R.id.am_img_question_box);
        am_img_pic_question_box=findViewById(R.id.am_img_pic_question_box);
        am_txt_question_box=findViewById(R.id.am_txt_question_box);
        am_lay_txt_question_box=findViewById(R.id.am_lay_txt_question_box);
        am_lay_pic_question_box=findViewById(R.id.am_lay_pic_question_box);
        mtb_txt_piont=findViewById(R.id.mtb_txt_piont);
        am_txt_ans_1=findViewById(R.id.am_txt_ans_1);
        am_txt_ans_2=findViewById(R.id.am_txt_ans_2);
        am_txt_ans_3=findViewById(R.id.am_txt_ans_3);
        am_txt_ans_4=findViewById(R.id.am_txt_ans_4);
        am_txt_question_designer=findViewById(R.id.am_txt_question_designer);
        am_pic_question_designer=findViewById(R.id.am_pic_question_designer);
        mbk_lay_ask_to_start=findViewById(R.id.mbk_lay_ask_to_start);
        mbk_btn_start_now=findViewById(R.id.mbk_btn_start_now);
        mbk_timer=findViewById(R.id.mbk_timer);
        am_lay_question_box=findViewById(R.id.am_lay_question_box);
        am_lay_question_master=findViewById(R.id.am_lay_question_master);
        mbk_timer_hand=findViewById(R.id.mbk_timer_hand);
        mbk_cheat=findViewById(R.id.mbk_cheat);
        mtb_lay_top_band=findViewById(R.id.mtb_lay_top_band);
        am_txt_count_Down=findViewById(R.id.am_txt_count_Down);
        mbk_lay_keys_box=findViewById(R.id.mbk_lay_keys_box);
        mtb_lay_balls=findViewById(R.id.mtb_lay_balls);
        mbk_img_freeze_timer=findViewById(R.id.mbk_img_freeze_timer);
        mbk_img_bomb=findViewById(R.id.mbk_img_bomb);
        mbk_img_bomb_price=findViewById(R.id.mbk_img_bomb_price);
        mbk_img_freeze_price=findViewById(R.id.mbk_img_freeze_price);
        mbk_txt_bomb_price=findViewById(R.id.mbk_txt_bomb_price);
        mbk_txt_freeze_price=findViewById(R.id.mbk_txt_freeze_price);
        am_lay_report_figure_1=findViewById(R.id.am_lay_report_figure_1);
        am_txt_dislike =findViewById(R.id.am_txt_dislike);
        am_txt_like=findViewById(R.id.am_txt_like);
        am_txt_continue=findViewById(R.id.am_txt_continue);
        am_lay_report=findViewById(R.id.am_lay_report);
        am_lay_report_figure_2=findViewById(R.id.am_lay_report_figure_2);
        am_lay_report_2=findViewById(R.id.am_lay_report_2);
        am_prb_progress=findViewById(R.id.am_prb_progress);
    }

    /**
     * Fetches this match's questions and runs afterRun only once a non-null body arrives. A null
     * body and a network failure both show the connection dialog. Its retry calls getQuestions
     * again with the same afterRun, so the countdown starts only after a successful response.
     */
    private void getQuestions(final Runnable afterRun) {
        // Keys and values are passed as parallel arrays, matched by position.
        String input = HandleString.CreateInputJSON(
                new String[]{"level", "category", "last_questions", "userid"},
                new String[]{String.valueOf(level), String.valueOf(category), LastQuestions, String.valueOf(PublicFunctions.user_info.getId())});
        HandleApplication.ShowProgressDialog(this);
        PublicFunctions.retroInterface.getQuestionData(input).enqueue(new Callback<QuestionModel>() {
            @Override
            public void onResponse(@NonNull Call<QuestionModel> call, @NonNull Response<QuestionModel> response) {
                HandleApplication.CloseProgressDialog();
                if (response.body() == null)
                    PublicFunctions.ShowCheckConnection(MatchActivity.this, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getQuestions(afterRun);
                        }
                    });
                else {
                    // A successful response resets the retry counter shared through
                    // NoInternetDialog.
                    NoInternetDialog.retry_count = 0;
                    // Questions is replaced as a whole; the countdown and startGame read it
                    // afterwards.
                    Questions = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(@NonNull Call<QuestionModel> call, @NonNull Throwable t) {
                PublicFunctions.ShowCheckConnection(MatchActivity.this, new View.OnClickListener() {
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
        // Silences the app-wide music while the match is visible; onDestroy turns it back on.
        HandleSounds.ChangeSoundState(mContext, PublicFunctions.mPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
    }

    /**
     * The body is empty, so the back key cannot leave the match mid-game.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the quiz music and, if it has started, the final-seconds ticking. Exceptions from
        // the ticking player are swallowed.
        HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
        if (lastTicking != null) try {
            HandleSounds.ChangeSoundState(mContext, lastTicking, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the quiz music resumes here; ticking paused in onPause stays paused.
        if (queizPlayer != null) {
            HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleSounds.SoundState.PLAY, HandleSounds.SoundType.MUSIC);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling all three timers stops queued ticks from touching views after the activity is
        // gone. Timer.cancel has no effect on a timer that is already cancelled.
        timer.cancel();
        countDown.cancel();
        reportTimer.cancel();
        // Releases the quiz player, then restores the app-wide music paused in onStart.
        HandleSounds.releasePlayer(queizPlayer);
        HandleSounds.ChangeSoundState(mContext, PublicFunctions.mPlayer, HandleSounds.SoundState.PLAY, HandleSounds.SoundType.MUSIC);
    }

    /**
     * Builds the reusable slides, each 1000 px over 1000 ms. The three exit slides repeat once in
     * reverse, so a view moves away and back over 2000 ms, and showNextQuestion swaps content
     * during that trip.
     */
    private void defineAnimations() {

        // Moves 1000 px toward positive x and back, because a repeat count of 1 with REVERSE plays
        // the path twice.
        FromCenterToLeft = new TranslateAnimation(0, 1000, 0, 0);
        FromCenterToLeft.setDuration(1000);
        FromCenterToLeft.setRepeatCount(1);
        FromCenterToLeft.setRepeatMode(Animation.REVERSE);

        FromCenterToRight = new TranslateAnimation(0, -1000, 0, 0);
        FromCenterToRight.setDuration(1000);
        FromCenterToRight.setRepeatCount(1);
        FromCenterToRight.setRepeatMode(Animation.REVERSE);
        // onAnimationEnd fires after both passes, about 2000 ms after showNextQuestion starts it.
        // That is the moment the next question becomes answerable.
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
        // Vertical exit for the question box: 1000 px upward and back again.
        FromCenterToTop = new TranslateAnimation(0, 0, 0, -1000);
        FromCenterToTop.setDuration(1000);
        FromCenterToTop.setRepeatCount(1);
        FromCenterToTop.setRepeatMode(Animation.REVERSE);

        // One-way entry slides, used by startGame to bring in the first question.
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
        // fillAfter keeps the view at its end position instead of snapping back.
        GoOutToBottom = new TranslateAnimation(0, 0, 0, 1000);
        GoOutToBottom.setFillAfter(true);
        GoOutToBottom.setDuration(1000);
    }

    /**
     * Shared tick counter. The countdown runs it down from 3, then startTimer restarts it at 0 for
     * the question clock.
     */
    int counter;
    /**
     * While true, ticks are skipped, so the clock pauses without cancelling the Timer.
     */
    boolean StopTimer;
    /**
     * Step of the report progress. It advances every 70 ms and showPreReport resets it to 0.
     */
    int reportProgress;

    /**
     * Starts the question clock and the report-prompt progress. It is called once, from startGame,
     * since a java.util.Timer cannot take new tasks after cancel.
     */
    private void startTimer() {
        counter = 0;
        StopTimer = false;
        // 75 ticks of 500 ms; the pie shows the elapsed time scaled to 45
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so view updates are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!StopTimer) {
                            mbk_timer.setProgress(++counter);
                            // The shown number uses integer division: at counter 68 it is 68*45/75
                            // = 40, and at 75 it is 45.
                            mbk_timer.setText(String.valueOf((counter * 45) / 75));
                            // Tick 68 comes 3.5 s before the final tick 75 (7 ticks of 500 ms).
                            // The loop keeps playing until finishGame pauses it.
                            if (counter == 68) {
                                lastTicking = HandleSounds.playSound(mContext, R.raw.last_ticking, HandleSounds.SoundType.MUSIC);
                                lastTicking.setLooping(true);
                            }
                            // Timeout path: the end whistle and the time-up dialog run only after
                            // the result is saved, and the dialog button closes the activity.
                            if (counter == 75)
                                finishGame(new Runnable() {
                                    @Override
                                    public void run() {
                                        HandleSounds.playSound(mContext, R.raw.referee_whistle_end, HandleSounds.SoundType.SOUND);
                                        new MessageDialog(MatchActivity.this).setMessageType(2)
                                                .setMessage(R.string.messTimeFinished)
                                                .setOnClickBtns(new MessageDialog.OnBtnClick() {
                                                    @Override
                                                    public void onBtnClick() {
                                                        finish();
                                                    }
                                                }).show();
                                    }
                                });
                        }
                    }
                });
            }
        }, 0, 500);
        // The bar itself is hidden; its progress only serves as a clock that hides the report
        // prompt.
        am_prb_progress.setVisibility(View.GONE);
        reportTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        am_prb_progress.setProgress(reportProgress++);
                        // After 101 steps of 70 ms, about 7 s, the prompt shown by showPreReport
                        // is hidden again.
                        if (reportProgress > 100) {
                            am_lay_report_figure_2.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }, 0, 70);
    }

    /**
     * Builds the listener for the four answer views. Each view's tag, "1" to "4", is compared with
     * the question's correct id.
     */
    private View.OnClickListener answersClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap per question counts; later taps are ignored until
                // AllowToChoose is set again.
                if (AllowToChoose) {
                    AllowToChoose = false;
                    int color;
                    // The comparison is done as strings, e.g. tag "3" against correct id 3 gives a
                    // match.
                    if (v.getTag().toString()
                            .equals(String.valueOf(
                                    Questions.get(activeIndex).getAns_correct_id()))) {
                        v.setBackgroundResource(R.drawable.green_answer_btn);
                        color = R.mipmap.ic_green_ball;
                        point++;
                        // Stores 1 in this question's slot; the slot is later written into the
                        // result sheet.
                        points[activeIndex] = 1;
                        // The label shows the running count out of a fixed four.
                        mtb_txt_piont.setText("امتیاز شما: " + String.valueOf(point) + " از " + "4");
                        HandleSounds.playSound(mContext, R.raw.correct_answer, HandleSounds.SoundType.SOUND);
                    } else {
                        v.setBackgroundResource(R.drawable.red_answer_btn);
                        color = R.mipmap.ic_red_ball;
                        points[activeIndex] = 0;
                        // On a wrong answer the correct button is also turned green, so the player
                        // sees the right choice.
                        switch (Questions.get(activeIndex).getAns_correct_id()) {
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
                        HandleSounds.playSound(mContext, R.raw.wrong_answer, HandleSounds.SoundType.SOUND);
                    }
                    // Ball views are found by name, e.g. activeIndex 2 gives mtb_img_ball_3, and
                    // painted green or red.
                    View FlagImg = HandleApplication.FindViewByName(MatchActivity.this,
                            "mtb_img_ball_" + String.valueOf(activeIndex + 1), mtb_lay_balls);
                    FlagImg.setBackgroundResource(color);
                    // The partial result is stored before activeIndex moves on, so the saved JSON
                    // includes the answer just given.
                    HandleApplication.SavePreferences(mContext, "LastPlayData", createLastResultJSON());
                    // From here on activeIndex names the next question, which is what the delayed
                    // block and showPreReport use.
                    activeIndex++;
                    // Waits half a second so the coloured answer stays visible. Then comes either
                    // the next question or, after the last one, finishGame, which closes the
                    // activity without a dialog.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activeIndex < Questions.size())
                                goNextQuestion();
                            else
                                finishGame(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });

                            // 500 ms later the answer colours return to neutral while the buttons
                            // are partway through their slide out.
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
     * Joins the ids of the first four questions with commas, e.g. 12,40,7,33. With fewer than four
     * questions the get call throws.
     */
    private String getQuestionIDs() {
        return String.valueOf(Questions.get(0).getId()) + "," +
                String.valueOf(Questions.get(1).getId()) + "," +
                String.valueOf(Questions.get(2).getId()) + "," +
                String.valueOf(Questions.get(3).getId());
    }

    /**
     * Serialises the match state for the server and for the LastPlayData preference. The answer
     * sheet is nested as a JSON string, not as an object.
     */
    private String createLastResultJSON() {
        JSONObject object = new JSONObject();
        try {
            JSONObject sheet_obj = new JSONObject();
            sheet_obj.put("ans_1", points[0]);
            sheet_obj.put("ans_2", points[1]);
            sheet_obj.put("ans_3", points[2]);
            sheet_obj.put("ans_4", points[3]);
            // Keys are added in order. If a later step throws, e.g. getQuestionIDs on a short
            // list, the catch keeps mode, is_home, match_id and game_type, and the remaining keys
            // are missing.
            object.put("mode", "UPDT_GAME_RESULT");
            object.put("is_home", String.valueOf(HomeOrAway));
            object.put("match_id", matchID);
            object.put("game_type", category);
            object.put("last_questions", getQuestionIDs());
            // The home side writes only player1 keys and the away side only player2 keys, so each
            // player fills just its own half.
            if (HomeOrAway) {
                object.put("player1_result", point);
                object.put("player1_result_sheet", sheet_obj.toString());
            } else {
                object.put("player2_result", point);
                object.put("player2_result_sheet", sheet_obj.toString());
            }

        } catch (Exception ignored) {
        }
        return object.toString();
    }

    /**
     * Asks the server about the turn for this match and the opponent. A body without NOT_USER_TURN
     * is trimmed and used as the device id for a PushPole notification. A null body or a failure
     * is dropped silently.
     */
    private void checkForSendNotification() {
        String input = HandleString.CreateInputJSON(new String[]{"match_id", "userid"},
                new String[]{String.valueOf(matchID), String.valueOf(OpponentID)});
        PublicFunctions.retroInterface.getUserTurn(input).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.body() == null) return;
                NoInternetDialog.retry_count = 0;
                String deviceID = response.body().trim();
                if (!deviceID.contains("NOT_USER_TURN")) {
                    PushPole.sendSimpleNotifToUser(MatchActivity.this, deviceID, "نوبت شماست", PublicFunctions.user_info.getUsername() + " دست خود را بازی کرد");
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Ends the match by stopping the clock and uploading the final result JSON. Only when
     * saveGameData calls back does it notify the opponent, clear LastGameTypes, pause both sounds
     * and run afterRun.
     */
    private void finishGame(final Runnable afterRun) {
        // Cancelled first so the clock stops advancing while the save is pending.
        timer.cancel();
        PublicFunctions.saveGameData(createLastResultJSON(), new Runnable() {
            @Override
            public void run() {
                checkForSendNotification();
                HandleApplication.SavePreferences(mContext, "LastGameTypes", "");
                HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
                if (lastTicking != null)
                    try {
                        HandleSounds.ChangeSoundState(mContext, lastTicking, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
                    } catch (Exception ignored) {

                    }
                afterRun.run();
            }
        });
    }

    /**
     * Moves on to the question at activeIndex, by way of the report prompt.
     */
    private void goNextQuestion() {
        showPreReport();
    }

    /**
     * Shows the report prompt while the next question slides in, and resets the roughly 7 s
     * progress that hides the prompt again.
     */
    private void showPreReport() {
        am_lay_report_figure_2.setVisibility(View.VISIBLE);
        showNextQuestion();
        am_lay_report_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                am_lay_report_figure_2.setVisibility(View.INVISIBLE);
                // activeIndex was already advanced, so the previous question is reported. For
                // example, after answering question 0, activeIndex is 1 and position becomes 0.
                int position = 0;
                if (activeIndex > 0)
                    position = activeIndex - 1;
                // The report goes through the shared inbox helper with an empty completion. The
                // toast appears immediately, not after the helper finishes.
                PublicFunctions.handleInbox("Question Report",
                        Questions.get(position).getTitle(), Questions.get(position).getId(), new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                HandleApplication.ToastMessage(MatchActivity.this, getString(R.string.messQuestionReportRecived));
            }
        });
        reportProgress = 0;
    }

    /**
     * Shows the feedback panel and pauses the clock. Continue, like and dislike each resume by
     * calling showNextQuestion and hiding the panel, which also clears StopTimer.
     */
    private void showUserFeed() {
        am_lay_report_figure_1.setVisibility(View.VISIBLE);
        StopTimer = true;
        am_txt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextQuestion();
                am_lay_report_figure_1.setVisibility(View.GONE);
            }
        });
        am_txt_dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextQuestion();
                am_lay_report_figure_1.setVisibility(View.GONE);
            }
        });
        am_txt_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextQuestion();
                am_lay_report_figure_1.setVisibility(View.GONE);
            }
        });

        am_lay_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Report shows a message dialog, and the next question follows only when its
                // button is tapped.
                new MessageDialog(MatchActivity.this)
                        .setMessageType(1)
                        .setMessage(R.string.messQuestionReportRecived)
                        .setOnClickBtns(new MessageDialog.OnBtnClick() {
                            @Override
                            public void onBtnClick() {
                                showNextQuestion();
                                am_lay_report_figure_1.setVisibility(View.GONE);
                            }
                        })
                        .show();

            }
        });
    }

    /**
     * Slides the answers and question box out and back, replacing their content at 800 ms while
     * they are off centre. It also resets the cheat tags and resumes the clock.
     */
    private void showNextQuestion() {
        // Resetting the tags to "0" allows one bomb and one freeze per question.
        mbk_img_bomb.setTag("0");
        mbk_img_freeze_timer.setTag("0");
        // Clearing StopTimer ends a freeze from the previous question, so a freeze lasts until the
        // next question starts.
        StopTimer = false;
        am_txt_ans_2.startAnimation(FromCenterToLeft);
        am_txt_ans_4.startAnimation(FromCenterToLeft);
        am_txt_ans_1.startAnimation(FromCenterToRight);
        am_txt_ans_3.startAnimation(FromCenterToRight);
        // Category 3 questions use the picture box; every other category uses the text box.
        if (category == 3)
            am_lay_pic_question_box.startAnimation(FromCenterToTop);
        else
            am_lay_txt_question_box.startAnimation(FromCenterToTop);
        // At 800 ms into the 1000 ms outward slide the views are far from centre, so the content
        // swap happens before they slide back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (category == 3) {
                    HandleImages.LoadBase64InImageView(am_img_pic_question_box, Questions.get(activeIndex).getQ_image(), false, false, ImageView.ScaleType.FIT_CENTER);
                    am_txt_question_box.setText(Questions.get(activeIndex).getTitle());
                    if (!Questions.get(activeIndex).getDesigner().equals(""))
                        am_pic_question_designer.setText(Questions.get(activeIndex).getDesigner());
                    else
                        am_pic_question_designer.setVisibility(View.GONE);
                } else {
                    am_img_question_box.setText(Questions.get(activeIndex).getTitle());
                    if (!Questions.get(activeIndex).getDesigner().equals(""))
                        am_txt_question_designer.setText(Questions.get(activeIndex).getDesigner());
                    else
                        am_txt_question_designer.setVisibility(View.GONE);
                }
                am_txt_ans_1.setText(Questions.get(activeIndex).getAns_json().getAns_1());
                am_txt_ans_2.setText(Questions.get(activeIndex).getAns_json().getAns_2());
                am_txt_ans_3.setText(Questions.get(activeIndex).getAns_json().getAns_3());
                am_txt_ans_4.setText(Questions.get(activeIndex).getAns_json().getAns_4());
                // The tags must match the correct-answer ids 1 to 4 that answersClick compares
                // against.
                am_txt_ans_1.setTag("1");
                am_txt_ans_2.setTag("2");
                am_txt_ans_3.setTag("3");
                am_txt_ans_4.setTag("4");

            }
        }, 800);
    }

    /**
     * Reveals the match UI and fills in the first question directly, without the 800 ms swap. It
     * then wires the answer listeners and starts the clock; it runs once, when the countdown
     * passes zero.
     */
    private void startGame() {
        HandleSounds.playSound(mContext, R.raw.referee_whistle_start, HandleSounds.SoundType.SOUND);
        // Quiz music starts 800 ms after the start whistle.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queizPlayer = HandleSounds.playSound(mContext, R.raw.quiz, HandleSounds.SoundType.MUSIC);
            }
        }, 800);
        mbk_lay_keys_box.setVisibility(View.VISIBLE);
        am_lay_question_box.setVisibility(View.VISIBLE);
        am_lay_question_master.setVisibility(View.GONE);
        mbk_timer_hand.setVisibility(View.VISIBLE);
        mbk_cheat.setVisibility(View.VISIBLE);
        mbk_timer_hand.startAnimation(ComeInFromBottom);
        mbk_cheat.startAnimation(ComeInFromBottom);
        mtb_lay_top_band.setVisibility(View.VISIBLE);
        mtb_lay_top_band.startAnimation(ComeInFromTop);
        // Picture mode hides the text box and fills the image, caption and designer line; text
        // mode does the reverse.
        if (category == 3) {
            am_lay_pic_question_box.setVisibility(View.VISIBLE);
            am_lay_txt_question_box.setVisibility(View.GONE);
            HandleImages.LoadBase64InImageView(am_img_pic_question_box, Questions.get(activeIndex).getQ_image(), false, false, ImageView.ScaleType.FIT_CENTER);
            am_txt_question_box.setText(Questions.get(activeIndex).getTitle());
            am_lay_pic_question_box.startAnimation(FromTopToCenter);
            if (!Questions.get(activeIndex).getDesigner().equals(""))
                am_pic_question_designer.setText(Questions.get(activeIndex).getDesigner());
            else
                am_pic_question_designer.setVisibility(View.GONE);
        } else {
            am_lay_pic_question_box.setVisibility(View.GONE);
            am_lay_txt_question_box.setVisibility(View.VISIBLE);
            am_img_question_box.setText(Questions.get(activeIndex).getTitle());
            if (!Questions.get(activeIndex).getDesigner().equals(""))
                am_txt_question_designer.setText(Questions.get(activeIndex).getDesigner());
            else
                am_txt_question_designer.setVisibility(View.GONE);
            am_lay_txt_question_box.startAnimation(FromTopToCenter);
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
        // Each view gets its own listener instance, but all of them share AllowToChoose, so only
        // one tap per question counts.
        am_txt_ans_1.setOnClickListener(answersClick());
        am_txt_ans_2.setOnClickListener(answersClick());
        am_txt_ans_3.setOnClickListener(answersClick());
        am_txt_ans_4.setOnClickListener(answersClick());
        startTimer();
    }

    /**
     * Asks the server to charge the user for a FREEZE or BOMB cheat whose effect the caller has
     * already applied. On success it reloads the user through MainPageActivity's handler and logs
     * an analytics event. A null body or a failure shows the connection dialog, whose retry
     * resends the same cheat type.
     */
    private void decCoinsAndMoney(final String cheatType) {
        String input = HandleString.CreateInputJSON(
                new String[]{"cheat_type", "userid"},
                new String[]{cheatType, String.valueOf(PublicFunctions.user_info.getId())});
        PublicFunctions.retroInterface.handleCheats(input).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.body() == null)
                    PublicFunctions.ShowCheckConnection(MatchActivity.this, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            decCoinsAndMoney(cheatType);
                        }
                    });
                else {
                    NoInternetDialog.retry_count = 0;
                    MainPageActivity.mainPageHandler.reloadUser();
                    // Only the two known cheat types log an event; any other string is charged
                    // without logging.
                    switch (cheatType) {
                        case "FREEZE":
                            PublicFunctions.sendFirebaseLogEvent("use_freeze_in_game", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});

                            break;
                        case "BOMB":
                            PublicFunctions.sendFirebaseLogEvent("use_bomb_in_game", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                            break;
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                PublicFunctions.ShowCheckConnection(MatchActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        decCoinsAndMoney(cheatType);
                    }
                });
            }
        });
    }

    // Only coin (2) and cash (3) prices can be afforded here; any other price type counts as unavailable
    private boolean checkResourceAvailability(int priceType, int value) {
        boolean result = false;

        // Example: price type 2 with value 50 gives false for a user with 40 coins and true for
        // one with 60.
        if (priceType == 2) {
            if (PublicFunctions.user_info.getCoins() >= value) {
                result = true;
            }
        } else if (priceType == 3) {
            if (PublicFunctions.user_info.getCashs() >= value) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sets up the screen, reads the match parameters from the intent, configures the cheat buttons
     * and the stadium background, then fetches questions. The game itself starts from the
     * countdown, which runs once the questions arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = HandleApplication.SetActivityParams(this, R.layout.activity_match, false);
        // Clears any earlier partial result, so nothing stale remains if this match ends before
        // the first answer.
        HandleApplication.SavePreferences(mContext, "LastPlayData", "");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its default: Stadium stays empty and LastQuestions
        // stays null.
        if (extras != null) {
            matchID = extras.getLong("MatchID");
            category = extras.getInt("Category");
            level = extras.getInt("Level");
            HomeOrAway = extras.getBoolean("HomeOrAway");
            SendNotification = extras.getBoolean("SendNotification");
            OpponentID = extras.getLong("OpponentID");
            LastQuestions = extras.getString("LastQuestions");
            Stadium = extras.getString("Stadium");
        }
        // Answering is allowed from the start. Later questions rely on the FromCenterToRight
        // listener instead.
        AllowToChoose = true;
        mbk_txt_bomb_price.setText(String.valueOf(PublicFunctions.settings.getResponse().getBomb_price()));
        mbk_txt_freeze_price.setText(String.valueOf(PublicFunctions.settings.getResponse().getFreeze_price()));
        // Picks the price icon by price type 0, 1, 2 or 3; any other value leaves the layout's
        // default image.
        switch (PublicFunctions.settings.getResponse().getBomb_price_type()) {
            case 1:
                mbk_img_bomb_price.setImageResource(R.mipmap.ic_toman);
                break;
            case 2:
                mbk_img_bomb_price.setImageResource(R.drawable.ic_coin);
                break;
            case 3:
                mbk_img_bomb_price.setImageResource(R.drawable.ic_money);
                break;
            case 0:
                mbk_img_bomb_price.setImageResource(R.mipmap.ic_free);
                break;
        }
        switch (PublicFunctions.settings.getResponse().getFreeze_price_type()) {
            case 1:
                mbk_img_freeze_price.setImageResource(R.mipmap.ic_toman);
                break;
            case 2:
                mbk_img_freeze_price.setImageResource(R.drawable.ic_coin);
                break;
            case 3:
                mbk_img_freeze_price.setImageResource(R.drawable.ic_money);
                break;
            case 0:
                mbk_img_freeze_price.setImageResource(R.mipmap.ic_free);
                break;
        }
        mbk_img_freeze_timer.setTag("0");
        mbk_img_bomb.setTag("0");
        // Freeze tap: it first grays the bomb if the bomb can no longer be paid for. It then
        // refuses when funds are short, refuses when a freeze is already active for this question,
        // and otherwise pauses the clock, charges the user and marks the freeze as used.
        mbk_img_freeze_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkResourceAvailability(PublicFunctions.settings.getResponse().getBomb_price_type(), PublicFunctions.settings.getResponse().getBomb_price()))
                    HandleImages.applyGrayScale(mbk_img_bomb);
                if (!checkResourceAvailability(PublicFunctions.settings.getResponse().getFreeze_price_type(), PublicFunctions.settings.getResponse().getFreeze_price())) {
                    HandleSounds.playSound(mContext, R.raw.wrong_answer, HandleSounds.SoundType.SOUND);

                    new MessageDialog(MatchActivity.this)
                            .setMessageType(2)
                            .setMessage(R.string.messNotEnoughCashOrGold).show();
                    HandleImages.applyGrayScale(mbk_img_freeze_timer);
                } else if (mbk_img_freeze_timer.getTag().toString().equals("1")) {
                    new MessageDialog(MatchActivity.this)
                            .setMessageType(2)
                            .setMessage(R.string.messCheatIsActive)
                            .show();
                } else {
                    // The clock stays paused until showNextQuestion clears StopTimer.
                    StopTimer = true;
                    decCoinsAndMoney("FREEZE");
                    mbk_img_freeze_timer.setTag("1");
                }
            }
        });
        // Bomb tap: the same checks as freeze, plus a guard that a question is still on screen. It
        // then turns two wrong answers red, leaving the correct one and one other.
        mbk_img_bomb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkResourceAvailability(PublicFunctions.settings.getResponse().getFreeze_price_type(), PublicFunctions.settings.getResponse().getFreeze_price()))
                    HandleImages.applyGrayScale(mbk_img_freeze_timer);
                if (!checkResourceAvailability(PublicFunctions.settings.getResponse().getBomb_price_type(), PublicFunctions.settings.getResponse().getBomb_price())) {
                    HandleSounds.playSound(mContext, R.raw.wrong_answer, HandleSounds.SoundType.SOUND);
                    new MessageDialog(MatchActivity.this)
                            .setMessageType(2)
                            .setMessage(R.string.messNotEnoughCashOrGold)
                            .show();
                    HandleImages.applyGrayScale(mbk_img_bomb);
                } else if (mbk_img_bomb.getTag().toString().equals("1")) {
                    new MessageDialog(MatchActivity.this)
                            .setMessageType(2)
                            .setMessage(R.string.messCheatIsActive)
                            .show();
                } else if (activeIndex < Questions.size()) {
                    mbk_img_bomb.setTag("1");
                    decCoinsAndMoney("BOMB");
                    // Each correct id maps to a fixed pair of wrong buttons. For example, correct
                    // 3 reds buttons 4 and 1, leaving 2 and 3 in play.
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

        // Both buttons are grayed up front when the user cannot pay for them.
        if (!checkResourceAvailability(PublicFunctions.settings.getResponse().getFreeze_price_type(), PublicFunctions.settings.getResponse().getFreeze_price()))
            HandleImages.applyGrayScale(mbk_img_freeze_timer);
        if (!checkResourceAvailability(PublicFunctions.settings.getResponse().getBomb_price_type(), PublicFunctions.settings.getResponse().getBomb_price()))
            HandleImages.applyGrayScale(mbk_img_bomb);
        // Ken Burns pan and zoom on the stadium background, with each transition lasting 30000 ms
        // under a bounce interpolator.
        am_knv_stadium_image.setTransitionGenerator(new RandomTransitionGenerator(30000, new BounceInterpolator()));
        defineAnimations();
        // An empty listener makes the overlay clickable, so it takes taps instead of passing them
        // to the views beneath.
        am_lay_question_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setStadium();

        // Once questions arrive, a fresh countDown ticks every second. It shows 3, 2 and 1, each
        // with a beep, then shows 0 without a beep, when counter reaches -1 and the game starts
        // about 3 s after the first tick.
        getQuestions(new Runnable() {
            @Override
            public void run() {
                counter = 3;
                countDown = new Timer();
                countDown.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                am_txt_count_Down.setText(String.valueOf(counter--));
                                if (counter >= 0)
                                    HandleSounds.playSound(mContext, R.raw.beep, HandleSounds.SoundType.SOUND);
                                if (counter < 0) {
                                    // Score state is reset just before startGame, so it is ready
                                    // for the first answer.
                                    activeIndex = 0;
                                    point = 0;
                                    points = new int[]{0, 0, 0, 0};
                                    // Cancelled inside the tick, so no later tick can start the
                                    // game a second time.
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

    /**
     * Looks up a stadium row whose img_logo contains the given name and returns the img_base64 of
     * the first match. An empty name returns an empty string without querying, and so does a name
     * with no match.
     */
    private String getBase64Image(String logo) {
        if (logo.equals(""))
            return "";
        // Single quotes are doubled so the name stays inside the SQL string literal; the % on both
        // sides makes it a substring match.
        String query = "SELECT * FROM Stadiums WHERE img_logo like '%" + logo.replace("'", "''") + "%'";
        Cursor cursor = HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, query);
        if (!HandleDataBase.isCurEmpty(cursor)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("img_base64"));
        }
        return "";
    }

    /**
     * Shows the placeholder first, then replaces it with the stored image when a stadium name was
     * passed.
     */
    private void setStadium() {
        am_knv_stadium_image.setImageResource(R.drawable.empty_std);
        if (!Stadium.equals(""))
            HandleImages.LoadBase64InImageView(am_knv_stadium_image, getBase64Image(Stadium));
    }
}
