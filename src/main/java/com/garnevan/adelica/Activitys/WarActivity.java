/*
 * Runs one timed quiz round of a war: onCreate loads the stadium background and fetches the
 * questions, then a short countdown calls startGame, which shows each question and starts a single
 * progress timer for the whole round. Each answer tap scores the question, colours a ball and
 * saves an interim result under LastWarData, then the next question slides in or the round ends.
 * The round also ends when progress reaches zero; finishGame submits score and remaining seconds
 * and closes the activity. activeIndex, counter, AllowToChoose and StopTimer are shared by timer
 * ticks, animation listeners and click handlers.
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

import androidx.appcompat.widget.AppCompatImageView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.QuestionItem;
import com.garnevan.adelica.Models.QuestionModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleImages;
import com.garnevan.dpakit.Units.HandleUnit.HandleSounds;
import com.garnevan.dpakit.Units.HandleUnit.HandleString;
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

public class WarActivity extends CoreActivity {

    /**
     * Ten result balls, one per question slot; answersClick finds them by the name suffix
     * activeIndex + 1, and balls beyond the question count are hidden after the questions load.
     */
    AppCompatImageView    aw_img_ans_ball_1, aw_img_ans_ball_2, aw_img_ans_ball_3, aw_img_ans_ball_4,
                          aw_img_ans_ball_5, aw_img_ans_ball_6, aw_img_ans_ball_7, aw_img_ans_ball_8,
                          aw_img_ans_ball_9, aw_img_ans_ball_10;
    /**
     * Sent with the result; stays 0 when the intent has no extras or no war_id key.
     */
    long war_id;
    PushImageView aw_img_bomb, aw_img_freeze_timer;
    AutoResizeTextView aw_img_question_box;
    AppCompatImageView aw_img_pic_question_box;
    StrokeTextView aw_txt_question_box;
    StrokeTextView aw_txt_count_Down;
    LinearLayout aw_lay_pic_question_box;
    /**
     * counter serves two phases, first the pre-game countdown from 3 and then the round progress
     * from 100; activeIndex is the question on screen and is advanced in answersClick before the
     * next question loads.
     */
    int counter, activeIndex = 0;
    /**
     * Translate animations that are each reused on several views; their listeners drive the
     * question flow, since the end of FromCenterToTop loads the next question and the end of
     * FromRightToCenter reopens answering.
     */
    private Animation FromCenterToLeft, FromCenterToRight, FromCenterToTop,
            FromLeftToCenter, FromRightToCenter, FromTopToCenter;
    private ArrayList<QuestionItem> Questions;
    private LinearLayout aw_lay_question_box;
    private RelativeLayout aw_lay_question_master;
    AutoResizeTextView aw_txt_ans_1, aw_txt_ans_2, aw_txt_ans_3, aw_txt_ans_4;
    /**
     * One entry per answered question, 1 for correct and 0 for wrong, inserted at activeIndex,
     * which equals the list size because each question is answered at most once.
     */
    ArrayList<Integer> pts_array = new ArrayList<>();
    /**
     * Gate that lets one tap through per question; cleared on the tap and set again when the
     * incoming answers finish their entry animation.
     */
    Boolean AllowToChoose;
    /**
     * timer drives the round progress and countDown the start countdown; both are cancelled in
     * onDestroy.
     */
    Timer timer = new Timer(), countDown = new Timer();
    /**
     * time holds the remaining round seconds from the last timer tick and point the number of
     * correct answers; both go into the result JSON.
     */
    int time, point, j;
    Context mContext;
    ProgressBar aw_prb_progress;
    /**
     * When true, timer ticks still fire but skip all their work, so the progress bar holds still;
     * set by the freeze button and cleared by showNextQuestion.
     */
    boolean StopTimer;
    KenBurnsView aw_knv_stadium_image;
    /**
     * Stadium logo key taken from the user info and used to look up the background image; empty
     * leaves the placeholder.
     */
    String Stadium = "";
    /**
     * Looping quiz music, created 800 ms after startGame begins.
     */
    MediaPlayer queizPlayer;
    /**
     * Looping warning sound, created when only ten progress steps remain.
     */
    MediaPlayer lastTicking;

    //                                          *** Windows_Events ***
    protected void onStart() {
        // Pauses the app-wide music player while the war screen runs its own sounds.
        super.onStart();
        HandleSounds.ChangeSoundState(mContext, PublicFunctions.mPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
    }

    protected void onPause() {
        super.onPause();
        HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);

        // lastTicking exists only after the progress has reached 10, hence the null check.
        if (lastTicking != null) {
            try {
                HandleSounds.ChangeSoundState(mContext, lastTicking, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
            } catch (Exception e) {}
        }
    }

    protected void onResume() {
        // Only the quiz music resumes here; a paused lastTicking stays silent.
        super.onResume();
        if (queizPlayer != null)
            HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleSounds.SoundState.PLAY, HandleSounds.SoundType.MUSIC);
    }

    /**
     * Stops both timers so no tick touches views after destruction, releases the quiz music and
     * clears the interim LastWarData result that answersClick saves after each answer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        timer.cancel();
        countDown.cancel();

        HandleSounds.releasePlayer(queizPlayer);
        HandleApplication.SavePreferences(mContext, "LastWarData", "");
    }

    @Override
    public void onBackPressed() {
        // Leaving a running war with the back button is not allowed
    }
    //                                          *** Logic_Methods ***
    private void initViews() {
        // Binds every view used later; it must run before setStadium, the listeners and the
        // question callback in onCreate touch these fields.
        aw_knv_stadium_image = findViewById(R.id.aw_knv_stadium_image);
        aw_img_question_box = findViewById(R.id.aw_img_question_box);
        aw_img_pic_question_box = findViewById(R.id.aw_img_pic_question_box);
        aw_txt_question_box = findViewById(R.id.aw_txt_question_box);
        aw_lay_pic_question_box = findViewById(R.id.aw_lay_pic_question_box);
        aw_txt_ans_1 = findViewById(R.id.aw_txt_ans_1);
        aw_txt_ans_2 = findViewById(R.id.aw_txt_ans_2);
        aw_txt_ans_3 = findViewById(R.id.aw_txt_ans_3);
        aw_txt_ans_4 = findViewById(R.id.aw_txt_ans_4);

        aw_lay_question_box = findViewById(R.id.aw_lay_question_box);
        aw_lay_question_master = findViewById(R.id.aw_lay_question_master);
        aw_txt_count_Down = findViewById(R.id.aw_txt_count_Down);
        aw_prb_progress = findViewById(R.id.aw_prb_progress);

        aw_img_ans_ball_1 = findViewById(R.id.aw_img_ans_ball_1);
        aw_img_ans_ball_2 = findViewById(R.id.aw_img_ans_ball_2);
        aw_img_ans_ball_3 = findViewById(R.id.aw_img_ans_ball_3);
        aw_img_ans_ball_4 = findViewById(R.id.aw_img_ans_ball_4);
        aw_img_ans_ball_5 = findViewById(R.id.aw_img_ans_ball_5);
        aw_img_ans_ball_6 = findViewById(R.id.aw_img_ans_ball_6);
        aw_img_ans_ball_7 = findViewById(R.id.aw_img_ans_ball_7);
        aw_img_ans_ball_8 = findViewById(R.id.aw_img_ans_ball_8);
        aw_img_ans_ball_9 = findViewById(R.id.aw_img_ans_ball_9);
        aw_img_ans_ball_10 = findViewById(R.id.aw_img_ans_ball_10);

        aw_img_bomb = findViewById(R.id.aw_img_bomb);
        aw_img_freeze_timer = findViewById(R.id.aw_img_freeze_timer);
    }

    /**
     * Requests the war questions for the current user and calls afterRun only after Questions is
     * filled. A null body or a network failure shows the connection dialog, whose button repeats
     * the whole request with the same afterRun.
     */
    private void getQuestions(Runnable afterRun) {
        String input = HandleString.CreateInputJSON(
                new String[]{"mode", "user_id"},
                new String[]{"GET_WAR_QUESTIONS", String.valueOf(PublicFunctions.user_info.getId())});

        HandleApplication.ShowProgressDialog(this);
        PublicFunctions.retroInterface.getWarQuestion(input).enqueue(new Callback<QuestionModel>() {
            @Override
            public void onResponse(Call<QuestionModel> call, Response<QuestionModel> response) {
                HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(WarActivity.this, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getQuestions(afterRun);
                        }
                    });
                } else {
                    // A successful reply resets the shared retry counter used by NoInternetDialog.
                    NoInternetDialog.retry_count = 0;
                    Questions = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<QuestionModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(WarActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getQuestions(afterRun);
                    }
                });
            }
        });
    }

    private void defineAnimations() {

        // Offsets are pixels relative to each view: FromCenterToRight moves 1000 px toward
        // negative x and FromCenterToLeft 1000 px toward positive x, both over 1000 ms with no
        // delay so the old answers leave at once.
        FromCenterToRight = new TranslateAnimation(0, -1000, 0, 0);
        FromCenterToRight.setDuration(1000);

        FromCenterToLeft = new TranslateAnimation(0, 1000, 0, 0);
        FromCenterToLeft.setDuration(1000);

        FromCenterToTop = new TranslateAnimation(0, 0, 0, -1000);
        FromCenterToTop.setDuration(1000);

        // The two answer entry animations wait 1000 ms before moving, so new answers arrive only
        // after the old ones have left.
        FromLeftToCenter = new TranslateAnimation(-1000, 0, 0, 0);
        FromLeftToCenter.setStartOffset(1000);
        FromLeftToCenter.setDuration(1000);

        FromRightToCenter = new TranslateAnimation(1000, 0, 0, 0);
        FromRightToCenter.setDuration(1000);
        FromRightToCenter.setStartOffset(1000);
        // Answering reopens only when this entry ends, about 2000 ms after it starts (1000 ms
        // offset plus 1000 ms travel); answers 2 and 4 share it, so the listener can fire once per
        // view.
        FromRightToCenter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                AllowToChoose = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Question box entry has no offset, so the new question lands while the answers are still
        // waiting.
        FromTopToCenter = new TranslateAnimation(0, 0, -1000, 0);
        FromTopToCenter.setDuration(1000);
    }

    /**
     * Runs the whole round as 100 progress steps whose period grows with the question count, so
     * the round lasts Questions.size() * WarQuestionTime seconds. Example: 10 questions with
     * WarQuestionTime 15 give step = 1500 ms and a 150 s round.
     */
    private void startTimer() {
        counter = 100;
        final int step = Questions.size() * PublicFunctions.WarQuestionTime * 10;
        StopTimer = false;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // During a freeze the tick passes without a decrement, so the round end
                        // moves later by the frozen time.
                        if (!StopTimer) {
                            // Remaining seconds, taken before the decrement: with counter 50 and
                            // step 1500 this gives 75.
                            time = (counter * step) / 1000;
                            aw_prb_progress.setProgress(--counter);

                            // Starts the looping warning sound once, when ten steps, a tenth of
                            // the round, remain.
                            if (counter == 10) {
                                lastTicking = HandleSounds.playSound(mContext, R.raw.last_ticking, HandleSounds.SoundType.MUSIC);
                                lastTicking.setLooping(true);
                            }

                            // Running out of progress ends the round the same way as answering the
                            // last question.
                            if (counter == 0)
                                finishGame(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });

                        }
                    }
                });

            }
        }, 0, step);
    }

    /**
     * Builds the submission from war_id, the user id, score and remaining time; an exception from
     * put is swallowed and the keys added so far are returned.
     */
    private String createLastResultJSON() {
        JSONObject res = new JSONObject();

        try {
            res.put("mode", "UPDT_WAR_RESULT");
            res.put("war_id", war_id);
            res.put("userid", PublicFunctions.user_info.getId());
            res.put("score", point);
            res.put("time", time);

        } catch (Exception e) {

        }
        return res.toString();
    }

    /**
     * Each answer view gets its own listener instance, but all share AllowToChoose, activeIndex
     * and the answer tags set in setDataAndAnimations.
     */
    private View.OnClickListener answersClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the gate first keeps a second tap from scoring the same question before
                // the next one arrives.
                if (AllowToChoose) {
                    AllowToChoose = false;
                    int resID;

                    // Tags "1" to "4" hold the answer position and are compared as text with the
                    // correct id, so a correct id of 3 matches only aw_txt_ans_3.
                    if (v.getTag().toString().equals(String.valueOf(Questions.get(activeIndex).getAns_correct_id()))) {
                        v.setBackgroundResource(R.drawable.green_answer_btn);
                        resID = R.mipmap.ic_green_ball;
                        point ++;
                        pts_array.add(activeIndex, 1);
                        HandleSounds.playSound(mContext, R.raw.correct_answer, HandleSounds.SoundType.SOUND);

                    } else {
                        v.setBackgroundResource(R.drawable.red_answer_btn);
                        resID = R.mipmap.ic_red_ball;
                        pts_array.add(activeIndex, 0);
                        // On a wrong pick the correct answer is also turned green.
                        switch (Questions.get(activeIndex).getAns_correct_id()) {
                            case 1:
                                aw_txt_ans_1.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                            case 2:
                                aw_txt_ans_2.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                            case 3:
                                aw_txt_ans_3.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                            case 4:
                                aw_txt_ans_4.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                        }
                        HandleSounds.playSound(mContext, R.raw.wrong_answer, HandleSounds.SoundType.SOUND);
                    }

                    // Ball for the question just answered: activeIndex 0 maps to
                    // aw_img_ans_ball_1.
                    AppCompatImageView img = (AppCompatImageView) HandleApplication.FindViewByName(WarActivity.this, "aw_img_ans_ball_" + String.valueOf(activeIndex + 1), findViewById(R.id.aw_lay_balls));
                    img.setImageResource(resID);

                    // Saves the running result after every answer; onDestroy clears it again.
                    HandleApplication.SavePreferences(mContext, "LastWarData", createLastResultJSON());
                    // Advanced before the delayed step, so showNextQuestion reads the outgoing
                    // question at activeIndex - 1 and setDataAndAnimations loads the new one.
                    activeIndex = activeIndex + 1;
                    // The coloured feedback stays for 500 ms before the old question slides out;
                    // 500 ms after that all four answers go back to the plain background, which
                    // also removes bomb marks.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After the last answer there is no next question, so the round ends
                            // here and the progress timer is cancelled.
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
                                    aw_txt_ans_1.setBackgroundResource(R.drawable.answer_btn);
                                    aw_txt_ans_2.setBackgroundResource(R.drawable.answer_btn);
                                    aw_txt_ans_3.setBackgroundResource(R.drawable.answer_btn);
                                    aw_txt_ans_4.setBackgroundResource(R.drawable.answer_btn);
                                }
                            }, 500);
                        }
                    }, 500);

                }
            }
        };
    }

    /**
     * Cancelling the timer first keeps later ticks from running; result code 100 is set before
     * saveGameData receives afterRun, which in both callers finishes the activity.
     */
    private void finishGame(Runnable afterRun) {
        timer.cancel();
        setResult(100);
        PublicFunctions.saveGameData(createLastResultJSON(), afterRun);

        HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
        if (lastTicking != null) {
            try {
                HandleSounds.ChangeSoundState(mContext, lastTicking, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
            } catch (Exception e) {}
        }

    }

    /**
     * Clears a freeze so progress resumes with the new question, then slides the current answers
     * and question box away; the new question is loaded only when the upward animation ends.
     */
    private void showNextQuestion() {
        StopTimer = false;
        aw_txt_ans_2.startAnimation(FromCenterToLeft);
        aw_txt_ans_4.startAnimation(FromCenterToLeft);

        aw_txt_ans_1.startAnimation(FromCenterToRight);
        aw_txt_ans_3.startAnimation(FromCenterToRight);

        // activeIndex has already been advanced, so the previous question's category picks which
        // box leaves: category 3 uses the picture layout.
        if (Questions.get(activeIndex - 1).getCategory() == 3)
            aw_lay_pic_question_box.startAnimation(FromCenterToTop);

        else
            aw_img_question_box.startAnimation(FromCenterToTop);

        // The listener is set on every call; the shared FromCenterToTop keeps the latest one,
        // which loads data for the current activeIndex.
        FromCenterToTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                setDataAndAnimations();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Shows the question area, loads the first question, attaches the answer listeners and starts
     * the progress timer in the same UI pass that ends the countdown.
     */
    private void startGame() {
        HandleSounds.playSound(mContext, R.raw.referee_whistle_start, HandleSounds.SoundType.SOUND);
        // The quiz music starts 800 ms later so it follows the whistle.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queizPlayer = HandleSounds.playSound(mContext, R.raw.quiz, HandleSounds.SoundType.MUSIC);
                queizPlayer.setLooping(true);
            }
        }, 800);
        aw_lay_question_box.setVisibility(View.VISIBLE);
        aw_lay_question_master.setVisibility(View.GONE);
        setDataAndAnimations();

        aw_txt_ans_1.setOnClickListener(answersClick());
        aw_txt_ans_2.setOnClickListener(answersClick());
        aw_txt_ans_3.setOnClickListener(answersClick());
        aw_txt_ans_4.setOnClickListener(answersClick());
        startTimer();

        PublicFunctions.sendFirebaseLogEvent("clan_war_starts", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
    }

    /**
     * Fills the boxes from the question at activeIndex and animates them in; category 3 shows a
     * Base64 picture with its title, any other category shows the title as text only.
     */
    private void setDataAndAnimations() {
        if (Questions.get(activeIndex).getCategory() == 3) {
            aw_lay_pic_question_box.setVisibility(View.VISIBLE);
            aw_img_question_box.setVisibility(View.GONE);
            HandleImages.LoadBase64InImageView(aw_img_pic_question_box, Questions.get(activeIndex).getQ_image(), false, false, ImageView.ScaleType.FIT_CENTER);
            aw_txt_question_box.setText(Questions.get(activeIndex).getTitle());
            aw_lay_pic_question_box.startAnimation(FromTopToCenter);

        } else {
            aw_lay_pic_question_box.setVisibility(View.GONE);
            aw_img_question_box.setVisibility(View.VISIBLE);
            aw_img_question_box.setText(Questions.get(activeIndex).getTitle());
            aw_img_question_box.startAnimation(FromTopToCenter);
        }

        aw_txt_ans_1.setText(Questions.get(activeIndex).getAns_json().getAns_1());
        aw_txt_ans_2.setText(Questions.get(activeIndex).getAns_json().getAns_2());
        aw_txt_ans_3.setText(Questions.get(activeIndex).getAns_json().getAns_3());
        aw_txt_ans_4.setText(Questions.get(activeIndex).getAns_json().getAns_4());

        // Tags are set again for each question and are what answersClick compares with the correct
        // id.
        aw_txt_ans_1.setTag("1");
        aw_txt_ans_2.setTag("2");
        aw_txt_ans_3.setTag("3");
        aw_txt_ans_4.setTag("4");

        // Answers 2 and 4 enter from positive x and their animation end reopens AllowToChoose;
        // answers 1 and 3 enter from negative x.
        aw_txt_ans_2.startAnimation(FromRightToCenter);
        aw_txt_ans_4.startAnimation(FromRightToCenter);

        aw_txt_ans_1.startAnimation(FromLeftToCenter);
        aw_txt_ans_3.startAnimation(FromLeftToCenter);
    }

    /**
     * Reports a used power-up for the current user; on success the main page is asked to reload
     * the user so stored counts refresh. A null body or failure shows the connection dialog, whose
     * button resends the same cheat type.
     */
    private void decBombAndFreeze(String cheatType) {
        String input = HandleString.CreateInputJSON(
                new String[]{"cheat_type", "userid"},
                new String[]{cheatType, String.valueOf(PublicFunctions.user_info.getId())});

        PublicFunctions.retroInterface.handleCheats(input).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(WarActivity.this, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            decBombAndFreeze(cheatType);
                        }
                    });
                } else {
                    NoInternetDialog.retry_count = 0;
                    MainPageActivity.mainPageHandler.reloadUser();

                    switch (cheatType) {
                        case "BOMB":
                            PublicFunctions.sendFirebaseLogEvent("use_bomb_in_war", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                            break;
                        case "FREEZE":
                            PublicFunctions.sendFirebaseLogEvent("use_freeze_in_war", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(WarActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        decBombAndFreeze(cheatType);
                    }
                });
            }
        });
    }

    /**
     * Returns the img_base64 column of the first Stadiums row whose img_logo contains the given
     * logo; an empty logo or no match returns an empty string.
     */
    private String getBase64Image(String logo) {
        if (logo.equals(""))
            return "";
        // Single quotes are doubled so the logo stays inside the SQL string literal.
        String selectQuery = "SELECT * FROM Stadiums WHERE img_logo like '%" + logo.replace("'", "''") + "%'";
        Cursor cursor = HandleUnit.HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, selectQuery);

        if (!HandleUnit.HandleDataBase.isCurEmpty(cursor)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("img_base64"));
        }

        return "";
    }

    private void setStadium() {
        // The placeholder is set first so it remains when the user has no stadium.
        aw_knv_stadium_image.setImageResource(R.drawable.empty_std);

        if (!Stadium.equals(""))
            HandleImages.LoadBase64InImageView(aw_knv_stadium_image, getBase64Image(Stadium));
    }

    //                                          ** On_Creat **
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SetActivityParams receives this activity and its layout; its return value becomes
        // mContext, used by every sound and preference call.
        mContext = HandleApplication.SetActivityParams(this, R.layout.activity_war, false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            war_id = bundle.getLong("war_id");
        }

        initViews();

        // Initial gate is open so the first question can be answered as soon as startGame shows
        // it.
        Stadium = PublicFunctions.user_info.getStadium();
        AllowToChoose = Boolean.TRUE;
        aw_knv_stadium_image.setTransitionGenerator(new RandomTransitionGenerator(30000, new BounceInterpolator()));
        defineAnimations();
        // Swallow touches so the views underneath the overlay stay inactive
        aw_lay_question_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setStadium();

        getQuestions(new Runnable() {
            @Override
            public void run() {
                // Hides the balls past the question count: with 7 questions j runs 10, 9, 8 and
                // those three balls are hidden.
                for (int j=10; j > Questions.size(); j--)
                    HandleApplication.FindViewByName(WarActivity.this, "aw_img_ans_ball_" + String.valueOf(j), findViewById(R.id.aw_lay_balls)).setVisibility(View.GONE);

                // Each second shows counter and then decrements it, so 3, 2 and 1 are shown with a
                // beep and 0 without; on that fourth tick, about 3 s in, the game starts.
                counter = 3;
                countDown.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                aw_txt_count_Down.setText(String.valueOf(counter--));
                                if (counter >= 0) {
                                    HandleSounds.playSound(mContext, R.raw.beep, HandleSounds.SoundType.SOUND);
                                }

                                if (counter < 0) {
                                    // countDown is cancelled before startGame because startTimer
                                    // reuses counter, setting it to 100.
                                    activeIndex = 0;
                                    countDown.cancel();
                                    startGame();
                                }
                            }
                        });
                    }
                }, 0, 1000);
            }
        });

        // Tag states for both power-ups: "0" usable, "1" already used in this war, "2" none owned;
        // a "2" button is grayed and its taps do nothing.
        if (PublicFunctions.user_info.getFreeze()<=0) {
            aw_img_freeze_timer.setTag("2");
            HandleImages.applyGrayScale(aw_img_freeze_timer);
        } else
            aw_img_freeze_timer.setTag("0");
        aw_img_freeze_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( aw_img_freeze_timer.getTag().toString().equals("0")) {
                    decBombAndFreeze("WAR_FREEZE");

                    // Freeze halts progress through StopTimer until the next question is shown.
                    StopTimer = true;
                    // The button is grayed only when warFreezeCount is 1; otherwise the "1" tag
                    // alone blocks reuse.
                    if (PublicFunctions.warFreezeCount == 1)
                        HandleImages.applyGrayScale(aw_img_freeze_timer);
                    aw_img_freeze_timer.setTag("1");

                } else if (aw_img_freeze_timer.getTag().toString().equals("1")) {

                    // A second tap only shows the once-per-war message.
                    MessageDialog messageDialog = new MessageDialog(WarActivity.this);
                    messageDialog.setMessageType(2).setMessage(R.string.messYouCanUseItOnce).show();
                }
            }
        });

        if (PublicFunctions.user_info.getBomb()<=0) {
            aw_img_bomb.setTag("2");
            HandleImages.applyGrayScale(aw_img_bomb);
        } else
            aw_img_bomb.setTag("0");
        aw_img_bomb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index check keeps the bomb from reading past the last question once the
                // final answer is given.
                if ( aw_img_bomb.getTag().toString().equals("0") && activeIndex < Questions.size()) {
                    decBombAndFreeze("WAR_BOMB");
                    aw_img_bomb.setTag("1");
                    if (PublicFunctions.warBombCount == 1)
                        HandleImages.applyGrayScale(aw_img_bomb);

                    // Marks two answers other than the correct one red: correct 1 marks 2 and 3,
                    // correct 4 marks 3 and 2; the marks are cleared by the reset after the next
                    // answer.
                    switch (Questions.get(activeIndex).getAns_correct_id()) {
                        case 1:
                            aw_txt_ans_2.setBackgroundResource(R.drawable.red_answer_btn);
                            aw_txt_ans_3.setBackgroundResource(R.drawable.red_answer_btn);
                            break;
                        case 2:
                            aw_txt_ans_1.setBackgroundResource(R.drawable.red_answer_btn);
                            aw_txt_ans_4.setBackgroundResource(R.drawable.red_answer_btn);
                            break;
                        case 3:
                            aw_txt_ans_4.setBackgroundResource(R.drawable.red_answer_btn);
                            aw_txt_ans_1.setBackgroundResource(R.drawable.red_answer_btn);
                            break;
                        case 4:
                            aw_txt_ans_3.setBackgroundResource(R.drawable.red_answer_btn);
                            aw_txt_ans_2.setBackgroundResource(R.drawable.red_answer_btn);
                            break;
                    }
                } else if (aw_img_bomb.getTag().toString().equals("1")) {

                    MessageDialog messageDialog = new MessageDialog(WarActivity.this);
                    messageDialog.setMessageType(2).setMessage(R.string.messYouCanUseItOnce).show();
                }
            }
        });
    }
}
