/*
 * Runs a timed quiz round for the challenge passed in the intent. It fetches that challenge's
 * questions from the server, counts down from 3, then shows one question at a time while a single
 * progress-bar timer runs down across the whole round. A correct answer raises lastPrize to that
 * question's step prize and saves it under the "LastPrize" preference, which onDestroy clears. A
 * wrong answer or a timeout ends the round with a prize dialog, and a first wrong answer may offer
 * a rewarded ad that skips the missed question. The timer task, click listeners, Handler callbacks
 * and animation listeners coordinate through shared fields (activeIndex, counter, AllowToChoose,
 * StopTimer, lastPrize), all touched on the UI thread. The call order is getQuestions, then the
 * countdown, then startGame, then answer clicks, which alternate with showNextQuestion and
 * setDataAndAnimations, and finishGame runs before finish.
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

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.WinCoinAndMoneyDialog;
import com.garnevan.adelica.Models.ChallangeItem;
import com.garnevan.adelica.Models.PrizeModel;
import com.garnevan.adelica.Models.QuestionItem;
import com.garnevan.adelica.Models.QuestionModel;
import com.garnevan.adelica.Models.UserModel;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit;
import com.garnevan.dpakit.Units.HandleUnit.HandleAnimations;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleDataBase;
import com.garnevan.dpakit.Units.HandleUnit.HandleImages;
import com.garnevan.dpakit.Units.HandleUnit.HandleSounds;
import com.garnevan.dpakit.Units.HandleUnit.HandleString;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.google.gson.Gson;
import com.lb.auto_fit_textview.AutoResizeTextView;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellShowOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.garnevan.adelica.Dialogs.NoInternetDialog.retry_count;
import static com.garnevan.adelica.Units.PublicFunctions.ShowCheckConnection;
import static com.garnevan.adelica.Units.PublicFunctions.TIME_ATTACK_ZONE_ID;
import static com.garnevan.adelica.Units.PublicFunctions.TapsellResult;
import static com.garnevan.adelica.Units.PublicFunctions.mDatabaseRead;
import static com.garnevan.adelica.Units.PublicFunctions.mPlayer;
import static com.garnevan.adelica.Units.PublicFunctions.retroInterface;
import static com.garnevan.adelica.Units.PublicFunctions.saveGameData;
import static com.garnevan.adelica.Units.PublicFunctions.sendFirebaseLogEvent;
import static com.garnevan.adelica.Units.PublicFunctions.user_info;
import static com.garnevan.dpakit.Units.HandleUnit.currentActivity;

public class TimeAttackActivity extends CoreActivity {

    /**
     * Reward panels: the _1 views show gold and the _2 views show money. "my" shows the prize
     * already held, and "next" shows the prize for the question on screen.
     */
    AppCompatImageView ata_img_my_reward_1, ata_img_my_reward_2, ata_img_next_reward_1, ata_img_next_reward_2;
    AutoResizeTextView ata_txt_my_reward_1, ata_txt_my_reward_2, ata_txt_next_reward_1, ata_txt_next_reward_2;
    LinearLayout ata_lay_my_reward_2, ata_lay_next_reward_2, ata_lay_next_reward_1, ata_lay_my_reward_1;
    private LinearLayout ata_lay_question_box, ata_lay_pic_question_box;
    private KenBurnsView ata_knv_stadium_image;
    /**
     * Despite its name, ata_img_question_box is a text view; it holds the title of non-picture
     * questions.
     */
    private AutoResizeTextView ata_img_question_box, ata_txt_ans_1, ata_txt_ans_2, ata_txt_ans_3, ata_txt_ans_4;
    private AppCompatImageView ata_img_pic_question_box;
    private StrokeTextView ata_txt_question_box, ata_txt_count_Down;
    private RelativeLayout ata_lay_question_master;
    LinearLayout ata_lay_my_reward, ata_lay_next_reward;

    /**
     * Filled by getQuestions before the countdown starts and indexed by activeIndex; every later
     * step assumes it is non-empty.
     */
    private ArrayList<QuestionItem> Questions;
    private Animation FromCenterToRight, FromCenterToLeft, FromCenterToTop, FromLeftToCenter, FromRightToCenter, FromTopToCenter;
    private Context mContext;
    /**
     * Allows at most one ad-funded second chance per game; it is cleared as soon as the ad button
     * is pressed.
     */
    private boolean secondChance = true;
    /**
     * Gates answer taps: a click sets it to false, and only the end of FromRightToCenter sets it
     * back to true once the next answers have slid in.
     */
    Boolean AllowToChoose;

    /**
     * Reused twice: first for the 3-2-1 countdown, then as the 100-step time budget for the whole
     * round. It is not reset between questions.
     */
    int counter;
    /**
     * Index of the question on screen into both Questions and challangeItem's step prizes.
     */
    int activeIndex;
    /**
     * Each Timer is scheduled only once; a cancelled java.util.Timer rejects new tasks, so neither
     * can be restarted within this activity.
     */
    Timer timer = new Timer(), countDown = new Timer();
    /**
     * While true, timer ticks still fire but leave counter and the bar unchanged, which freezes
     * the clock during the lose dialog.
     */
    boolean StopTimer;
    ProgressBar ata_prb_progress;

    ChallangeItem challangeItem;
    /**
     * Prize the player holds now: the guarantee prize at start, then the step prize of the last
     * correct answer. It feeds every result dialog and the result JSON.
     */
    PrizeModel lastPrize;
    int ChallengeID;
    /**
     * Stadium name of the current user, used by setStadium to look up a background image; an empty
     * value keeps the placeholder.
     */
    String Stadium = "";

    /**
     * Looping quiz music and the looping last-seconds tick; both are paused by onPause and
     * finishGame.
     */
    MediaPlayer queizPlayer;
    MediaPlayer lastTicking;

    /**
     * Needs the content view already set; onCreate calls it right after SetActivityParams is given
     * the layout.
     */
    private void initViews() {
        ata_knv_stadium_image = findViewById(R.id.ata_knv_stadium_image);
        ata_img_question_box = findViewById(R.id.ata_img_question_box);
        ata_img_pic_question_box = findViewById(R.id.ata_img_pic_question_box);
        ata_txt_question_box = findViewById(R.id.ata_txt_question_box);
        ata_lay_pic_question_box = findViewById(R.id.ata_lay_pic_question_box);
        ata_txt_ans_1 = findViewById(R.id.ata_txt_ans_1);
        ata_txt_ans_2 = findViewById(R.id.ata_txt_ans_2);
        ata_txt_ans_3 = findViewById(R.id.ata_txt_ans_3);
        ata_txt_ans_4 = findViewById(R.id.ata_txt_ans_4);
        ata_lay_question_box = findViewById(R.id.ata_lay_question_box);
        ata_lay_question_master = findViewById(R.id.ata_lay_question_master);
        ata_txt_count_Down = findViewById(R.id.ata_txt_count_Down);

        ata_img_my_reward_1 = findViewById(R.id.ata_img_my_reward_1);
        ata_img_my_reward_2 = findViewById(R.id.ata_img_my_reward_2);

        ata_txt_my_reward_1 = findViewById(R.id.ata_txt_my_reward_1);
        ata_txt_my_reward_2 = findViewById(R.id.ata_txt_my_reward_2);

        ata_img_next_reward_1 = findViewById(R.id.ata_img_next_reward_1);
        ata_img_next_reward_2 = findViewById(R.id.ata_img_next_reward_2);

        ata_txt_next_reward_1 = findViewById(R.id.ata_txt_next_reward_1);
        ata_txt_next_reward_2 = findViewById(R.id.ata_txt_next_reward_2);

        ata_lay_my_reward_2 = findViewById(R.id.ata_lay_my_reward_2);
        ata_lay_next_reward_2 = findViewById(R.id.ata_lay_next_reward_2);

        ata_lay_next_reward_1 = findViewById(R.id.ata_lay_next_reward_1);
        ata_lay_my_reward_1 = findViewById(R.id.ata_lay_my_reward_1);

        ata_lay_my_reward = findViewById(R.id.ata_lay_my_reward);
        ata_lay_next_reward = findViewById(R.id.ata_lay_next_reward);

        ata_prb_progress = findViewById(R.id.ata_prb_progress);
    }

    /**
     * Requests the TIME_ATTACK question list for ChallengeID under a progress dialog and runs
     * afterRun only once the list is stored. On any error it offers a retry that calls this method
     * again with the same afterRun, so afterRun runs at most once per successful response.
     */
    private void getQuestions(final Runnable afterRun) {

        String requestJSON = HandleString.CreateInputJSON(
                new String[]{"mode", "challenge_id"},
                new String[]{"TIME_ATTACK", String.valueOf(ChallengeID)});

        HandleApplication.ShowProgressDialog(this);
        retroInterface.getChallengeQuestion(requestJSON).enqueue(new Callback<QuestionModel>() {
            @Override
            public void onResponse(Call<QuestionModel> call, Response<QuestionModel> response) {
                HandleApplication.CloseProgressDialog();
                // A response without a body (for example an HTTP error) is handled like a
                // connection problem, and the error body is passed on for display.
                if (response.body() == null) {
                    ShowCheckConnection(TimeAttackActivity.this, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getQuestions(afterRun);
                        }
                    });
                } else {
                    // A successful call resets the shared retry counter used by NoInternetDialog.
                    retry_count = 0;
                    Questions = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<QuestionModel> call, Throwable t) {
                // Network or parsing failure: the same retry prompt is shown, without an error
                // body.
                ShowCheckConnection(TimeAttackActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getQuestions(afterRun);
                    }
                });
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Pauses the shared background music player from PublicFunctions, so only this screen's
        // quiz sounds play.
        HandleSounds.ChangeSoundState(mContext, mPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here means the quiz music and ticking stop while the activity is off screen; the
        // try guards the ticking player, which may be in a state the pause call rejects.
        HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
        if (lastTicking != null)
            try {
                HandleSounds.ChangeSoundState(mContext, lastTicking, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
            } catch (Exception ignored) {
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops pending ticks from touching views of a destroyed activity.
        timer.cancel();
        countDown.cancel();
        HandleSounds.releasePlayer(queizPlayer);
        // Clears the saved in-progress result once the screen is gone.
        HandleApplication.SavePreferences(mContext, "LastPrize", "");
    }

    @Override
    public void onBackPressed() {

    }

    private void defineAnimations() {
        // All slides move 1000 px over 1000 ms. The CenterTo* animations move views out from their
        // place: this one to x = -1000, CenterToLeft to x = +1000, CenterToTop to y = -1000.
        FromCenterToRight = new TranslateAnimation(0, -1000, 0, 0);
        FromCenterToRight.setDuration(1000);

        FromCenterToLeft = new TranslateAnimation(0, 1000, 0, 0);
        FromCenterToLeft.setDuration(1000);

        FromCenterToTop = new TranslateAnimation(0, 0, 0, -1000);
        FromCenterToTop.setDuration(1000);

        FromLeftToCenter = new TranslateAnimation(-1000, 0, 0, 0);
        // The incoming answer slides wait 1000 ms, the length of the outgoing slides, so old and
        // new answers do not overlap when both run from showNextQuestion.
        FromLeftToCenter.setStartOffset(1000);
        FromLeftToCenter.setDuration(1000);

        FromRightToCenter = new TranslateAnimation(1000, 0, 0, 0);
        FromRightToCenter.setDuration(1000);
        FromRightToCenter.setStartOffset(1000);
        FromRightToCenter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Taps are re-enabled only here, when the right-side answers (2 and 4) finish
                // sliding in. Each new question waits for this before it can be answered.
                AllowToChoose = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        FromTopToCenter = new TranslateAnimation(0, 0, -1000, 0);
        FromTopToCenter.setDuration(1000);
    }

    private void startTimer() {
        // One shared clock for the whole round: 100 steps of getProgress_step() ms each, with the
        // first tick at once. For example, a step of 300 ms drops the bar to 99 at 0 ms, reaches
        // 15 at the 85th tick (25.2 s) and reaches 0 at the 100th tick (29.7 s).
        counter = 100;
        StopTimer = false;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!StopTimer) {
                            // Pre-decrement, so the bar shows 99 after the first tick and 0 on the
                            // last one.
                            ata_prb_progress.setProgress(--counter);

                            // With 15 steps left, a looping tick sound starts; finishGame and
                            // onPause pause it.
                            if (counter == 15) {
                                lastTicking = HandleSounds.playSound(mContext, R.raw.last_ticking, HandleSounds.SoundType.MUSIC);
                                lastTicking.setLooping(true);
                            }

                            // Time ran out: finishGame cancels the timer and saves the result,
                            // then the dialog shows lastPrize, and its button closes the activity.
                            if (counter == 0) {
                                finishGame(new Runnable() {
                                    @Override
                                    public void run() {
                                        new WinCoinAndMoneyDialog(TimeAttackActivity.this)
                                                .setSound(R.raw.referee_whistle_end)
                                                .setPrize(lastPrize)
                                                .setOnPrizeBtnClick(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                finish();
                                                            }
                                                        });
                                                    }
                                                }).show();
                                    }
                                });
                            }
                        }
                    }
                });

            }
        }, 0, challangeItem.getProgress_step());
    }

    /**
     * Builds the result payload sent by finishGame and also stored as "LastPrize" after each
     * correct answer: challenge id, the gold and money of lastPrize, and the user id.
     */
    private String createLastResultJSON() {

        JSONObject lastResultObj = new JSONObject();

        // Any exception, including one from a null lastPrize, is swallowed. The returned string
        // then holds only the keys put before the failure.
        try {
            lastResultObj.put("mode", "UPDT_CHALLENGE_RESULT");
            lastResultObj.put("challenge_id", ChallengeID);
            lastResultObj.put("coin_reward", lastPrize.getGold());
            lastResultObj.put("cash_reward", lastPrize.getMoney());
            lastResultObj.put("userid", user_info.getId());
        } catch (Exception e) {
        }

        return lastResultObj.toString();
    }

    private View.OnClickListener answersClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Ignores taps until the next question's answers have slid in, and blocks a second
                // tap on the same question.
                if (AllowToChoose) {
                    AllowToChoose = false;
                    // The tags "1".."4" come from setDataAndAnimations. For example, a correct id
                    // of 3 matches only ata_txt_ans_3, whose tag is "3".
                    if (view.getTag().toString().equals(String.valueOf(Questions.get(activeIndex).getAns_correct_id()))) {
                        view.setBackgroundResource(R.drawable.green_answer_btn);
                        HandleSounds.playSound(mContext, R.raw.correct_answer, HandleSounds.SoundType.SOUND);
                        // The prize for answering question activeIndex is taken before the
                        // increment, so after the first correct answer lastPrize is step prize 0.
                        lastPrize = challangeItem.getStep_prize().get(activeIndex);
                        HandleApplication.SavePreferences(mContext, "LastPrize", createLastResultJSON());
                        // Incremented at once, so the delayed check below and showNextQuestion
                        // (which reads activeIndex - 1) both see the new index.
                        activeIndex++;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // When no questions remain, the round is won. The timer keeps
                                // running until the dialog button calls finishGame.
                                if (activeIndex < Questions.size()) {
                                    showNextQuestion();
                                } else {
                                    new WinCoinAndMoneyDialog(TimeAttackActivity.this)
                                            .setSound(R.raw.win)
                                            .setPrize(lastPrize)
                                            .setOnPrizeBtnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finishGame(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            finish();
                                                        }
                                                    });
                                                }
                                            }).show();
                                }
                                // Backgrounds are reset 500 ms after the next question starts, by
                                // which time the outgoing slides are moving the answers away.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ata_txt_ans_1.setBackgroundResource(R.drawable.answer_btn);
                                        ata_txt_ans_2.setBackgroundResource(R.drawable.answer_btn);
                                        ata_txt_ans_3.setBackgroundResource(R.drawable.answer_btn);
                                        ata_txt_ans_4.setBackgroundResource(R.drawable.answer_btn);
                                    }
                                }, 500);
                            }
                        }, 500);
                    } else {
                        view.setBackgroundResource(R.drawable.red_answer_btn);
                        // Marks the correct answer in green next to the red wrong one; an id
                        // outside 1 to 4 marks none.
                        switch (Questions.get(activeIndex).getAns_correct_id()) {
                            case 1:
                                ata_txt_ans_1.setBackgroundResource(R.drawable.green_answer_btn);
                                break;

                            case 2:
                                ata_txt_ans_2.setBackgroundResource(R.drawable.green_answer_btn);
                                break;

                            case 3:
                                ata_txt_ans_3.setBackgroundResource(R.drawable.green_answer_btn);
                                break;

                            case 4:
                                ata_txt_ans_4.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                        }
                        HandleSounds.playSound(mContext, R.raw.wrong_answer, HandleSounds.SoundType.SOUND);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After a 1000 ms pause to show the colours, the clock and quiz
                                // music are frozen while the lose dialog is up.
                                StopTimer = true;
                                HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
                                // The ad button appears only if the second chance is unused and a
                                // later question exists. With 10 questions, a wrong answer at
                                // index 8 gives 8 < 9 and shows it, while one at index 9 does not.
                                new WinCoinAndMoneyDialog(TimeAttackActivity.this)
                                        .setSound(R.raw.game_lose)
                                        .setPrize(lastPrize)
                                        .hasAdBtn(secondChance && activeIndex < Questions.size() - 1, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Cleared before the ad runs, so a failed or
                                                // unfinished ad still uses up the one second chance.
                                                secondChance = false;
                                                showSecondChanceAd(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ata_txt_ans_1.setBackgroundResource(R.drawable.answer_btn);
                                                        ata_txt_ans_2.setBackgroundResource(R.drawable.answer_btn);
                                                        ata_txt_ans_3.setBackgroundResource(R.drawable.answer_btn);
                                                        ata_txt_ans_4.setBackgroundResource(R.drawable.answer_btn);
                                                        // The missed question is skipped rather than
                                                        // retried, and lastPrize stays at the prize held
                                                        // before the wrong answer.
                                                        activeIndex++;
                                                        showNextQuestion();
                                                    }
                                                });
                                            }
                                        }).setOnPrizeBtnClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Accepting the current prize ends the game with lastPrize
                                        // as the reported result.
                                        finishGame(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        });
                                    }
                                }).show();
                            }
                        }, 1000);
                    }
                }
            }
        };
    }

    /**
     * Requests and shows a rewarded ad for the time-attack zone under a progress dialog. If the ad
     * is watched to the reward, the server is told about the second chance and onRewardCompelete
     * runs; if not, the game is finished.
     */
    private void showSecondChanceAd(final Runnable onRewardCompelete) {

        final TapsellShowOptions options = new TapsellShowOptions();
        options.setBackDisabled(true);
        options.setShowDialog(true);
        options.setRotationMode(3);

        HandleApplication.ShowProgressDialog(this);
        Tapsell.requestAd(currentActivity, TIME_ATTACK_ZONE_ID, new TapsellAdRequestOptions(), new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(final String adId) {
                Tapsell.showAd(TimeAttackActivity.this, TIME_ATTACK_ZONE_ID, adId, options, new TapsellAdShowListener() {
                    @Override
                    public void onOpened() {
                        HandleApplication.CloseProgressDialog();
                    }

                    @Override
                    public void onClosed() {
                        // Relies on onRewarded having stored the reward outcome in the shared
                        // TapsellResult before the ad closes.
                        if (TapsellResult)
                            handleSecondChanceAd("GET_SECOND_CHANCE_TIME_ATTACK", onRewardCompelete);
                        else
                            finishGame(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                    }

                    @Override
                    public void onError(String s) {
                        HandleApplication.CloseProgressDialog();
                        new MessageDialog(TimeAttackActivity.this)
                                .setMessageType(2)
                                .setMessage(R.string.messNoVideoToShow).show();
                    }

                    @Override
                    public void onRewarded(boolean completed) {
                        // Records whether the ad counted as completed; onClosed reads this to
                        // choose between continuing and finishing.
                        TapsellResult = completed;
                    }

                });
            }

            @Override
            public void onError(String message) {
                // No ad could be fetched for the zone: the progress dialog is closed and a message
                // dialog explains that no video is available.
                HandleApplication.CloseProgressDialog();
                new MessageDialog(TimeAttackActivity.this)
                        .setMessageType(2)
                        .setMessage(R.string.messNoVideoToShow).show();
            }
        });
    }

    /**
     * Reports the given mode for the current user to the server and runs afterRun once a response
     * with a body arrives. Any error offers a retry that repeats the same call with the same mode
     * and afterRun.
     */
    private void handleSecondChanceAd(final String mode, final Runnable afterRun) {

        String userHandleJSON = HandleString.CreateInputJSON(
                new String[]{"mode", "userid"},
                new String[]{mode, String.valueOf(user_info.getId())});

        HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.handleUser(userHandleJSON).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // Reset before the body is checked, so it is also reset on a bodiless response.
                retry_count = 0;
                HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleSecondChanceAd(mode, afterRun);
                        }
                    });
                } else {
                    // Only the presence of a body matters here; the returned UserModel is not
                    // read.
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                HandleApplication.CloseProgressDialog();
                ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleSecondChanceAd(mode, afterRun);
                    }
                });
            }
        });
    }

    /**
     * Ends the round: logs the finish event, stops the clock, hands the result JSON and the
     * caller's runnable to saveGameData, and pauses both music players.
     */
    private void finishGame(Runnable runnable) {
        sendFirebaseLogEvent("finish_time_attack",
                new String[]{"user_id"},
                new String[]{String.valueOf(user_info.getId())});

        // Cancelling first stops further timer ticks, so the timeout branch in startTimer cannot
        // start another finish while this one is in progress.
        timer.cancel();
        // The result JSON is built from lastPrize at this moment, so any prize change must happen
        // before finishGame is called.
        saveGameData(createLastResultJSON(), runnable);
        HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
        if (lastTicking != null)
            try {
                HandleSounds.ChangeSoundState(mContext, lastTicking, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
            } catch (Exception ignored) {
            }
    }

    /**
     * Slides the current answers and question box out, and loads the next question when the
     * question box's slide ends. Callers must have already incremented activeIndex to the new
     * question.
     */
    private void showNextQuestion() {
        // Resumes the clock if a lose dialog froze it before a second chance.
        StopTimer = false;
        ata_txt_ans_2.startAnimation(FromCenterToLeft);
        ata_txt_ans_4.startAnimation(FromCenterToLeft);
        ata_txt_ans_1.startAnimation(FromCenterToRight);
        ata_txt_ans_3.startAnimation(FromCenterToRight);

        // The outgoing box belongs to the previous question (activeIndex - 1), since a picture
        // question (category 3) uses a different layout from a text one.
        if (Questions.get(activeIndex - 1).getCategory() == 3)
            ata_lay_pic_question_box.startAnimation(FromCenterToTop);
        else
            ata_img_question_box.startAnimation(FromCenterToTop);

        // Setting the listener after the start still works because the end callback fires 1000 ms
        // later. setDataAndAnimations then fills in the new question and starts the incoming
        // slides.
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
     * Starts play after the countdown: whistle, quiz music, first question, starting prize, click
     * handlers and then the clock. activeIndex must already be 0.
     */
    private void startGame() {
        HandleSounds.playSound(mContext, R.raw.referee_whistle_start, HandleSounds.SoundType.SOUND);
        // The looping quiz music starts 800 ms later, after the start whistle.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queizPlayer = HandleSounds.playSound(mContext, R.raw.quiz, HandleSounds.SoundType.MUSIC);
                queizPlayer.setLooping(true);
            }
        }, 800);
        ata_lay_question_box.setVisibility(View.VISIBLE);
        // Hides the overlay whose empty click listener was catching taps during loading and the
        // countdown.
        ata_lay_question_master.setVisibility(View.GONE);
        setDataAndAnimations();
        // The guarantee prize is what the player keeps if the first question is missed. It is
        // saved as Gson JSON of the prize, not in the createLastResultJSON format used after
        // correct answers.
        lastPrize = challangeItem.getGuarantee_prize();
        HandleApplication.SavePreferences(mContext, "LastPrize", new Gson().toJson(lastPrize));
        // Each button gets its own listener instance, but all of them read and write the same
        // activity fields.
        ata_txt_ans_1.setOnClickListener(answersClick());
        ata_txt_ans_2.setOnClickListener(answersClick());
        ata_txt_ans_3.setOnClickListener(answersClick());
        ata_txt_ans_4.setOnClickListener(answersClick());
        // Called only here, which matches the single-use timer.
        startTimer();
    }

    /**
     * Shows question activeIndex and slides it in, then updates the "my" and "next" reward panels.
     * Step prizes are indexed like Questions, so the step prize list must be at least as long as
     * the question list.
     */
    private void setDataAndAnimations() {

        // Category 3 uses the picture layout: a Base64 image with the title in the stroke text
        // view. Any other category uses the plain text box.
        if (Questions.get(activeIndex).getCategory() == 3) {
            ata_lay_pic_question_box.setVisibility(View.VISIBLE);
            ata_img_question_box.setVisibility(View.GONE);
            HandleImages.LoadBase64InImageView(ata_img_pic_question_box,
                    Questions.get(activeIndex).getQ_image(), false, false, ImageView.ScaleType.FIT_CENTER);

            ata_txt_question_box.setText(Questions.get(activeIndex).getTitle());
            ata_lay_pic_question_box.startAnimation(FromTopToCenter);
        } else {
            ata_lay_pic_question_box.setVisibility(View.GONE);
            ata_img_question_box.setVisibility(View.VISIBLE);
            ata_img_question_box.setText(Questions.get(activeIndex).getTitle());
            ata_img_question_box.startAnimation(FromTopToCenter);
        }
        ata_txt_ans_1.setText(Questions.get(activeIndex).getAns_json().getAns_1());
        ata_txt_ans_2.setText(Questions.get(activeIndex).getAns_json().getAns_2());
        ata_txt_ans_3.setText(Questions.get(activeIndex).getAns_json().getAns_3());
        ata_txt_ans_4.setText(Questions.get(activeIndex).getAns_json().getAns_4());

        // These tags are what answersClick compares with getAns_correct_id().
        ata_txt_ans_1.setTag("1");
        ata_txt_ans_2.setTag("2");
        ata_txt_ans_3.setTag("3");
        ata_txt_ans_4.setTag("4");

        // Answers 2 and 4 slide in from the right and 1 and 3 from the left, after the 1000 ms
        // start offset.
        ata_txt_ans_2.startAnimation(FromRightToCenter);
        ata_txt_ans_4.startAnimation(FromRightToCenter);
        ata_txt_ans_1.startAnimation(FromLeftToCenter);
        ata_txt_ans_3.startAnimation(FromLeftToCenter);


        // After a correct answer (activeIndex 2, for example), "my" reward shows step prize 1 and
        // "next" shows step prize 2. Gold and money rows are hidden when their value is 0.
        if (activeIndex > 0) {

            HandleAnimations.ShakeAnimation(this, ata_lay_my_reward, 100);
            HandleAnimations.ShakeAnimation(this, ata_lay_next_reward, 100);

            // The text changes 500 ms after the panels start shaking. It reads activeIndex when
            // the delay ends, not when it was posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (challangeItem.getStep_prize().get(activeIndex - 1).getMoney() != 0) {
                        ata_lay_my_reward_2.setVisibility(View.VISIBLE);
                    } else {
                        ata_lay_my_reward_2.setVisibility(View.GONE);
                    }
                    if (challangeItem.getStep_prize().get(activeIndex - 1).getGold() != 0) {
                        ata_lay_my_reward_1.setVisibility(View.VISIBLE);
                    } else {
                        ata_lay_my_reward_1.setVisibility(View.GONE);
                    }
                    ata_txt_my_reward_1.setText(String.valueOf(challangeItem.getStep_prize().get(activeIndex - 1).getGold()));
                    ata_txt_my_reward_2.setText(String.valueOf(challangeItem.getStep_prize().get(activeIndex - 1).getMoney()));
                }
            }, 500);

        } else {
            // On the first question, row visibility follows step prize 0 while the numbers shown
            // come from the guarantee prize.
            if (challangeItem.getStep_prize().get(activeIndex).getMoney() != 0) {
                ata_lay_my_reward_2.setVisibility(View.VISIBLE);
            } else {
                ata_lay_my_reward_2.setVisibility(View.GONE);
            }
            if (challangeItem.getStep_prize().get(activeIndex).getGold() != 0) {
                ata_lay_my_reward_1.setVisibility(View.VISIBLE);
            } else {
                ata_lay_my_reward_1.setVisibility(View.GONE);
            }
            ata_txt_my_reward_1.setText(String.valueOf(challangeItem.getGuarantee_prize().getGold()));
            ata_txt_my_reward_2.setText(String.valueOf(challangeItem.getGuarantee_prize().getMoney()));

        }
        // "Next" always shows the prize for the question on screen.
        if (challangeItem.getStep_prize().get(activeIndex).getMoney() != 0) {
            ata_lay_next_reward_2.setVisibility(View.VISIBLE);
        } else {
            ata_lay_next_reward_2.setVisibility(View.GONE);
        }
        if (challangeItem.getStep_prize().get(activeIndex).getGold() != 0) {
            ata_lay_next_reward_1.setVisibility(View.VISIBLE);
        } else {
            ata_lay_next_reward_1.setVisibility(View.GONE);
        }
        ata_txt_next_reward_1.setText(String.valueOf(challangeItem.getStep_prize().get(activeIndex).getGold()));
        ata_txt_next_reward_2.setText(String.valueOf(challangeItem.getStep_prize().get(activeIndex).getMoney()));
    }

    /**
     * Sets up the full-screen layout, reads the challenge from the intent, loads the stadium
     * background and fetches questions. The countdown starts only after the questions arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = HandleApplication.SetActivityParams(this, R.layout.activity_time_attack, false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        // The intent must carry a "ChallengeData" bundle that holds a serialized ChallangeItem
        // under the same key; without it, the lines below throw.
        Bundle bundle = getIntent().getBundleExtra("ChallengeData");
        challangeItem = (ChallangeItem) bundle.getSerializable("ChallengeData");
        Stadium = user_info.getStadium();
        ChallengeID = challangeItem.getId();
        // Both flags start true so the first question can be answered and one second chance is
        // available.
        AllowToChoose = true;
        secondChance = true;
        ata_knv_stadium_image.setTransitionGenerator(new RandomTransitionGenerator(30000, new BounceInterpolator()));
        defineAnimations();
        // The empty listener stops taps on the overlay from reaching views behind it.
        ata_lay_question_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The background is set before the network call, so it is visible while questions load.
        setStadium();
        getQuestions(new Runnable() {
            @Override
            public void run() {

                // Tick trace: the view shows "3" then counter becomes 2 with a beep, "2" then 1
                // with a beep, "1" then 0 with a beep, and "0" then -1 with no beep. Play starts
                // on that fourth tick, about 3000 ms after the first.
                counter = 3;
                countDown.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ata_txt_count_Down.setText(String.valueOf(counter--));
                                if (counter >= 0) {
                                    HandleSounds.playSound(mContext, R.raw.beep, HandleSounds.SoundType.SOUND);
                                }
                                // activeIndex is reset before startGame, which reads it in
                                // setDataAndAnimations.
                                if (counter < 0) {
                                    activeIndex = 0;
                                    countDown.cancel();
                                    startGame();
                                    sendFirebaseLogEvent("start_time_attack",
                                            new String[]{"user_id"},
                                            new String[]{String.valueOf(user_info.getId())});
                                }
                            }
                        });
                    }
                }, 0, 1000);
            }
        });

    }

    /**
     * Looks up the local Stadiums table for a row whose img_logo contains filePath and returns its
     * img_base64 column, or an empty string when nothing matches.
     */
    private String getBase64Image(String filePath) {

        String base64Image = "";

        // An empty name skips the query, since "%%" would match every row.
        if (filePath.equals("")) return base64Image;

        // escape quotes so the value stays inside the SQL string literal
        Cursor cursor = HandleDataBase.ReadData(mDatabaseRead, "SELECT * FROM Stadiums WHERE img_logo like '%" + filePath.replace("'", "''") + "%'");

        // Only the first row returned is used when several logos contain the name.
        if (!HandleDataBase.isCurEmpty(cursor)) {
            cursor.moveToFirst();
            base64Image = cursor.getString(cursor.getColumnIndex("img_base64"));
        }

        return base64Image;
    }

    /**
     * Shows the user's stadium behind the quiz.
     */
    private void setStadium() {
        // The placeholder is set first; it is replaced only when the user has a stadium name.
        ata_knv_stadium_image.setImageResource(R.drawable.empty_std);
        if (!Stadium.equals(""))
            HandleImages.LoadBase64InImageView(ata_knv_stadium_image, getBase64Image(Stadium));
    }
}
