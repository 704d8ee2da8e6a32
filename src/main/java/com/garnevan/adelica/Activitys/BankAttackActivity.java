/*
 * Runs one timed "bank attack" quiz challenge. It downloads the challenge's questions from the
 * server and shows a 3-2-1 countdown. It then shows the questions one at a time with slide
 * animations, while a repeating timer drains a progress bar. Each correct answer makes that step's
 * prize the current prize, saves it to preferences and offers continue-or-finish. A wrong answer
 * shows a lose dialog that may offer one rewarded-ad second chance, and running out of time ends
 * the game. Timer ticks, click handlers and dialogs all share `activeIndex`, `counter`,
 * `lastPrize` and several boolean gates, and all UI changes happen on the main thread through
 * `runOnUiThread` or `Handler`.
 */
package com.garnevan.adelica.Activitys;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.WinAndContinueDialog;
import com.garnevan.adelica.Dialogs.WinCoinAndMoneyDialog;
import com.garnevan.adelica.Models.ChallangeItem;
import com.garnevan.adelica.Models.PrizeModel;
import com.garnevan.adelica.Models.QuestionItem;
import com.garnevan.adelica.Models.QuestionModel;
import com.garnevan.adelica.Models.UserModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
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

import static com.garnevan.dpakit.Units.HandleUnit.currentActivity;

/**
 * Full-screen, back-proof quiz screen. It expects a serializable challenge under "ChallengeData"
 * inside a bundle extra of the same name.
 */
public class BankAttackActivity extends CoreActivity {
    private Context mContext;
    private KenBurnsView aba_knv_stadium_image;
    private AutoResizeTextView aba_img_question_box;
    private AppCompatImageView aba_img_pic_question_box;
    private StrokeTextView aba_txt_question_box;
    private LinearLayout aba_lay_pic_question_box;
    private AutoResizeTextView aba_txt_ans_1;
    private AutoResizeTextView aba_txt_ans_2;
    private AutoResizeTextView aba_txt_ans_3;
    private AutoResizeTextView aba_txt_ans_4;
    private LinearLayout aba_lay_question_box;
    private RelativeLayout aba_lay_question_master;
    private StrokeTextView aba_txt_count_Down;
    private LinearLayout aba_lay_my_reward_1;
    private AppCompatImageView aba_img_my_reward_1;
    private AutoResizeTextView aba_txt_my_reward_1;
    private LinearLayout aba_lay_my_reward_2;
    private AppCompatImageView aba_img_my_reward_2;
    private AutoResizeTextView aba_txt_my_reward_2;

    /**
     * Gate for answer clicks. A click or a timeout sets it false. It becomes true again only at
     * creation and when `FromRightToCenter` ends, so new answers cannot be picked until they have
     * slid back in.
     */
    private Boolean AllowToChoose;

    /**
     * Drives the progress countdown. It is cancelled in `finishGame` and `onDestroy`, and
     * `java.util.Timer` cannot be scheduled again after `cancel`, so `startTimer` can run only
     * once per activity.
     */
    private Timer timer = new Timer();
    /**
     * Pre-game 3-2-1 timer. It cancels itself once the countdown has shown 0.
     */
    private Timer countDown = new Timer();
    /**
     * Prize the player leaves with if the game ends now. It starts as the guarantee prize and
     * becomes the step prize after each correct answer. It is put back to the guarantee prize when
     * the player continues or takes the ad second chance.
     */
    private PrizeModel lastPrize;
    private MediaPlayer queizPlayer;
    private int j;
    private LinearLayout aba_lay_my_reward;
    private ChallangeItem challangeItem;
    private ArrayList<QuestionItem> Questions;
    /**
     * Shared by both timers. The pre-game countdown runs it from 3 down to -1, then `startTimer`
     * resets it to 100 and each progress tick lowers it by one.
     */
    private int counter;
    /**
     * Index of the current question in `Questions`, and also of its prize in the challenge's
     * step-prize list. That list must therefore be at least as long as `Questions`.
     */
    private int activeIndex;
    private ProgressBar aba_prb_progress;
    private Animation FromCenterToRight;
    private Animation FromCenterToLeft;
    private Animation FromCenterToTop;
    private Animation FromLeftToCenter;
    private Animation FromRightToCenter;
    /**
     * Pauses the progress ticks without cancelling `timer`. The task keeps firing but skips its
     * work while this is true.
     */
    private boolean StopTimer;
    /**
     * Looping warning sound started when the progress counter reaches 15.
     */
    private MediaPlayer lastTicking;
    private int ChallengeID;
    private String Stadium = "";
    /**
     * Lets only one result dialog open at a time. `ShowRewardDialog` clears it, and it is set true
     * again after finishing, continuing, a granted second chance, or a failed ad.
     */
    private boolean dialogShow = true;

    private Animation FromTopToCenter;
    /**
     * Allows at most one rewarded-ad second chance per game. It is cleared as soon as the ad
     * button is pressed.
     */
    private boolean secondChance = true;
    /**
     * Binds every widget field. It is called in `onCreate` right after `SetActivityParams`
     * receives the layout id, so the views exist by then.
     */
    private void initViews() {
        aba_knv_stadium_image = findViewById(R.id.aba_knv_stadium_image);
        aba_img_question_box = findViewById(R.id.aba_img_question_box);
        aba_img_pic_question_box = findViewById(R.id.aba_img_pic_question_box);
        aba_txt_question_box = findViewById(R.id.aba_txt_question_box);
        aba_lay_pic_question_box = findViewById(R.id.aba_lay_pic_question_box);
        aba_txt_ans_1 = findViewById(R.id.aba_txt_ans_1);
        aba_txt_ans_2 = findViewById(R.id.aba_txt_ans_2);
        aba_txt_ans_3 = findViewById(R.id.aba_txt_ans_3);
        aba_txt_ans_4 = findViewById(R.id.aba_txt_ans_4);
        aba_lay_question_box = findViewById(R.id.aba_lay_question_box);
        aba_lay_question_master = findViewById(R.id.aba_lay_question_master);
        aba_txt_count_Down = findViewById(R.id.aba_txt_count_Down);
        aba_img_my_reward_1 = findViewById(R.id.aba_img_my_reward_1);
        aba_img_my_reward_2 = findViewById(R.id.aba_img_my_reward_2);
        aba_txt_my_reward_1 = findViewById(R.id.aba_txt_my_reward_1);
        aba_txt_my_reward_2 = findViewById(R.id.aba_txt_my_reward_2);
        aba_lay_my_reward_1 = findViewById(R.id.aba_lay_my_reward_1);
        aba_lay_my_reward_2 = findViewById(R.id.aba_lay_my_reward_2);
        aba_lay_my_reward = findViewById(R.id.aba_lay_my_reward);
        aba_prb_progress = findViewById(R.id.aba_prb_progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = HandleApplication.SetActivityParams(this, R.layout.activity_bank_attack, false);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        // `getBundleExtra` returns null when the "ChallengeData" bundle is missing, so callers
        // must always supply it or this line throws.
        challangeItem = (ChallangeItem) getIntent().getBundleExtra("ChallengeData").getSerializable("ChallengeData");
        Stadium = PublicFunctions.user_info.getStadium();
        ChallengeID = challangeItem.getId();
        AllowToChoose = true;
        secondChance = true;
        // Pans the stadium backdrop with random Ken Burns transitions of 30000 ms, eased by a
        // bounce interpolator.
        aba_knv_stadium_image.setTransitionGenerator(new RandomTransitionGenerator(
                30000, new BounceInterpolator()
        ));
        defineAnimations();
        // swallow clicks on the countdown overlay
        aba_lay_question_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Shows the stadium image before the questions arrive, so the backdrop is visible during
        // loading.
        setStadium();

        // The countdown starts only once the questions have arrived, because `startGame`
        // immediately reads `Questions.get(0)`.
        getQuestions(new Runnable() {
            @Override
            public void run() {
                counter = 3;
                // Ticks every 1000 ms from 0 ms. Trace: it shows "3", "2" and "1", each with a
                // beep because `counter` is still ≥0 after the post-decrement. On the fourth tick
                // it shows "0", `counter` becomes -1, and the game starts without a beep, roughly
                // 3 s in.
                countDown.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                aba_txt_count_Down.setText(String.valueOf(counter--));
                                if (counter >= 0)
                                    HandleSounds.playSound(mContext, R.raw.beep, HandleSounds.SoundType.SOUND);
                                if (counter < 0) {
                                    // `activeIndex` is reset before `startGame`, which reads the
                                    // first question and its prize. The countdown is cancelled
                                    // here so that it cannot call `startGame` a second time.
                                    activeIndex = 0;
                                    countDown.cancel();
                                    startGame();
                                    PublicFunctions.sendFirebaseLogEvent("start_bank_attack",
                                            new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                }
                            }
                        });

                    }
                }, 0, 1000);
            }
        });

    }

    /**
     * Asks the server for this challenge's questions, then runs `afterRun` on success. A null body
     * or a network failure opens a connection dialog whose retry button calls this method again
     * with the same `afterRun`, so retries can repeat without limit.
     */
    private void getQuestions(final Runnable afterRun) {
        String jsonInput = HandleString.CreateInputJSON(new String[]{"mode", "challenge_id"},
                new String[]{"BANK_ATTACK", String.valueOf(ChallengeID)});
        HandleApplication.ShowProgressDialog(this);
        PublicFunctions.retroInterface.getChallengeQuestion(jsonInput).enqueue(new Callback<QuestionModel>() {
            @Override
            public void onResponse(Call<QuestionModel> call, Response<QuestionModel> response) {
                HandleApplication.CloseProgressDialog();
                if (response.body() == null)
                    PublicFunctions.ShowCheckConnection(BankAttackActivity.this, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getQuestions(afterRun);
                        }
                    });
                else {
                    // A successful response resets the shared retry counter used by
                    // `NoInternetDialog`.
                    NoInternetDialog.retry_count = 0;
                    Questions = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<QuestionModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(BankAttackActivity.this, new View.OnClickListener() {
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
        // Pauses the app-wide background music (`PublicFunctions.mPlayer`) so that it does not
        // overlap the quiz track.
        HandleSounds.ChangeSoundState(mContext, PublicFunctions.mPlayer,
                HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the quiz music and the ticking loop while the screen is not in the foreground.
        HandleSounds.ChangeSoundState(mContext, queizPlayer,
                HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
        // `lastTicking` is passed to `HandleSounds.releasePlayer` after a correct answer, but the
        // field is not cleared. Any exception from pausing that player is therefore ignored.
        if (lastTicking != null)
            try {
                HandleSounds.ChangeSoundState(mContext, lastTicking,
                        HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
            } catch (Exception ignored) {
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `queizPlayer` stays null until 800 ms after `startGame`, so a resume before then has
        // nothing to restart.
        if (queizPlayer != null)
            HandleSounds.ChangeSoundState(mContext, queizPlayer,
                    HandleSounds.SoundState.PLAY, HandleSounds.SoundType.MUSIC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both timers so that no task posts UI work to a destroyed activity.
        timer.cancel();
        countDown.cancel();
        HandleSounds.releasePlayer(queizPlayer);
        // Clears the saved "LastPrize" preference once the screen is gone.
        HandleApplication.SavePreferences(mContext, "LastPrize", "");

    }

    /**
     * Left empty so that the back button cannot leave a running game. The game ends only through
     * the result dialogs.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Builds the shared slide animations in pixels with 1000 ms durations. The incoming ones have
     * a 1000 ms start offset, so they begin only after the outgoing ones finish.
     */
    private void defineAnimations() {
        // Despite its name, this moves the view 1000 px toward negative x, that is to the left.
        // `FromCenterToLeft` moves it 1000 px to the right.
        FromCenterToRight = new TranslateAnimation(0f, -1000, 0f, 0);
        FromCenterToRight.setDuration(1000);

        FromCenterToLeft = new TranslateAnimation(0f, 1000, 0f, 0);
        FromCenterToLeft.setDuration(1000);
        FromCenterToTop = new TranslateAnimation(0f, 0f, 0, -1000);

        FromCenterToTop.setDuration(1000);

        FromLeftToCenter = new TranslateAnimation(-1000, 0f, 0f, 0f);
        FromLeftToCenter.setStartOffset(1000);
        FromLeftToCenter.setDuration(1000);

        FromRightToCenter = new TranslateAnimation(1000, 0f, 0f, 0f);
        FromRightToCenter.setDuration(1000);
        FromRightToCenter.setStartOffset(1000);
        // One instance is started on both `aba_txt_ans_2` and `aba_txt_ans_4`. Its end, 2000 ms
        // after start, re-enables answer clicks.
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
        FromTopToCenter = new TranslateAnimation(0f, 0f, -1000, 0);
        FromTopToCenter.setDuration(1000);

    }

    /**
     * The progress bar drops by one every `getProgress_step()` ms from 100, so the full time is
     * 100 × step. For example, a step of 150 ms gives 15 s, and the ticking sound starts at 15,
     * which is 2.25 s before the end.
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
                            counter--;
                            aba_prb_progress.setProgress(counter);
                            // Equality checks fire once per pass. A continue or second chance sets
                            // `counter` back to 100, so the next question can reach 15 and 0
                            // again.
                            if (counter == 15) {
                                lastTicking = HandleSounds.playSound(mContext, R.raw.last_ticking
                                        , HandleSounds.SoundType.SOUND);
                                lastTicking.setLooping(true);
                            }
                            // The timeout dialog opens 1 s after the bar empties. `dialogShow`
                            // blocks it if another result dialog is already open.
                            if (counter == 0)
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        ShowRewardDialog(MatchState.TIMEOUT);
                                    }
                                }, 1000);
                        }
                    }
                });

            }
        }, 0, challangeItem.getProgress_step());
    }

    /**
     * Builds the result payload for the server from the current `lastPrize`, which must be
     * non-null. Any `JSONException` is ignored, so a partly filled object can be returned.
     */
    private String createLastResultJSON() {
        JSONObject params = new JSONObject();
        try {
            params.put("mode", "UPDT_CHALLENGE_RESULT");
            params.put("challenge_id", ChallengeID);
            params.put("coin_reward", lastPrize.getGold());
            params.put("cash_reward", lastPrize.getMoney());
            params.put("userid", PublicFunctions.user_info.getId());
        } catch (Exception ignored) {

        }
        return params.toString();
    }

    /**
     * Each answer view gets its own listener instance, but all of them read the shared
     * `AllowToChoose`, so only the first click per question is handled.
     */
    private View.OnClickListener answersClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (AllowToChoose) {
                    AllowToChoose = false;

                    // Tags "1" to "4" are set in `setDataAndAnimations`. For example, a correct id
                    // of 3 becomes "3" and matches only `aba_txt_ans_3`.
                    if (v.getTag().toString().equals(String.valueOf(Questions.get(activeIndex).getAns_correct_id()))) {
                        v.setBackgroundResource(R.drawable.green_answer_btn);
                        HandleSounds.playSound(mContext, R.raw.correct_answer, HandleSounds.SoundType.SOUND);
                        // The prize is read before `activeIndex` is incremented. For example, a
                        // correct answer to question 0 earns step prize 0 and moves the index to
                        // 1.
                        lastPrize = challangeItem.getStep_prize().get(activeIndex);
                        HandleApplication.SavePreferences(mContext, "LastPrize",
                                createLastResultJSON());

                        // After this increment, `activeIndex` points at the next question, and the
                        // NEXT_STEP dialog uses it to offer that question's prize.
                        activeIndex++;
                        // After 500 ms the ticking loop is stopped. The game then offers
                        // continue-or-finish if questions remain, or declares a win after the last
                        // one. The buttons are reset to neutral 500 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HandleSounds.releasePlayer(lastTicking);
                                if (activeIndex < Questions.size()) {

                                    goNextQuestion();
                                } else
                                    ShowRewardDialog(MatchState.WIN);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        aba_txt_ans_1.setBackgroundResource(R.drawable.answer_btn);
                                        aba_txt_ans_2.setBackgroundResource(R.drawable.answer_btn);
                                        aba_txt_ans_3.setBackgroundResource(R.drawable.answer_btn);
                                        aba_txt_ans_4.setBackgroundResource(R.drawable.answer_btn);


                                    }
                                }, 500);
                            }
                        }, 500);
                    } else {
                        // Marks the chosen answer red and the correct one green. A correct id
                        // outside 1–4 highlights nothing. `AllowToChoose` stays false, so no
                        // further answers are accepted.
                        v.setBackgroundResource(R.drawable.red_answer_btn);
                        switch (Questions.get(activeIndex).getAns_correct_id()) {
                            case 1:
                                aba_txt_ans_1.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                            case 2:
                                aba_txt_ans_2.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                            case 3:
                                aba_txt_ans_3.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                            case 4:
                                aba_txt_ans_4.setBackgroundResource(R.drawable.green_answer_btn);
                                break;
                        }
                        HandleSounds.playSound(mContext, R.raw.wrong_answer, HandleSounds.SoundType.SOUND);
                        ShowRewardDialog(MatchState.LOASE);
                    }
                }
            }
        };
    }

    /**
     * Shows the dialog for `matchState` only if no result dialog is open. Each finish button goes
     * through `finishGame`, whose runnable closes the activity.
     */
    private void ShowRewardDialog(MatchState matchState) {
        if (dialogShow) {
            dialogShow = false;
            switch (matchState) {
                case TIMEOUT:
                    // The progress timer is not paused here, but `AllowToChoose` blocks late
                    // clicks and `dialogShow` blocks a second dialog.
                    AllowToChoose = false;
                    Log.d("MATCH_STATE", matchState.toString());
                    new WinCoinAndMoneyDialog(this)
                            .setSound(R.raw.referee_whistle_end)
                            .setPrize(lastPrize)
                            .setOnPrizeBtnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishGame(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                            dialogShow = true;
                                        }
                                    });

                                }
                            }).show();

                    break;
                case WIN:
                    Log.d("MATCH_STATE", matchState.toString());
                    new WinCoinAndMoneyDialog(this)
                            .setPrize(lastPrize)
                            .setSound(R.raw.win)
                            .setOnPrizeBtnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishGame(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                            dialogShow = true;
                                        }
                                    });
                                }
                            }).show();
                    break;

                case LOASE:
                    Log.d("MATCH_STATE", matchState.toString());
                    StopTimer = true;
                    HandleSounds.ChangeSoundState(mContext, queizPlayer,
                            HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
                    new WinCoinAndMoneyDialog(this)
                            .setSound(R.raw.game_lose)
                            .setPrize(lastPrize)
                            .hasAdBtn(secondChance && activeIndex < Questions.size() - 1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    secondChance = false;
                                    showSecondChanceAd(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A granted second chance skips the missed question
                                            // rather than repeating it, and the prize falls back
                                            // to the guarantee prize.
                                            activeIndex++;

                                            counter = 100;
                                            showNextQuestion();
                                            lastPrize = challangeItem.getGuarantee_prize();
                                            dialogShow = true;
                                            aba_txt_ans_1.setBackgroundResource(R.drawable.answer_btn);
                                            aba_txt_ans_2.setBackgroundResource(R.drawable.answer_btn);
                                            aba_txt_ans_3.setBackgroundResource(R.drawable.answer_btn);
                                            aba_txt_ans_4.setBackgroundResource(R.drawable.answer_btn);
                                        }
                                    });
                                }
                            })
                            .setOnPrizeBtnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishGame(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                            dialogShow = true;
                                        }
                                    });
                                }
                            }).show();
                    break;
                case NEXT_STEP:
                    Log.d("MATCH_STATE", matchState.toString());
                    StopTimer = true;
                    // `activeIndex` was already advanced by the click handler, so this is the
                    // prize for the upcoming question.
                    PrizeModel nextPrize = challangeItem.getStep_prize().get(activeIndex);

                    new WinAndContinueDialog(this, nextPrize, R.raw.win)
                            .setOnDecisionTaken(new WinAndContinueDialog.IDecisionTaken() {
                                @Override
                                public void onPressContinue() {
                                    // Continuing restarts the bar at 100 and drops the just-won
                                    // prize back to the guarantee prize until the next correct
                                    // answer.
                                    counter = 100;

                                    showNextQuestion();
                                    lastPrize = challangeItem.getGuarantee_prize();
                                    dialogShow = true;

                                }

                                @Override
                                public void onPressFinish() {
                                    // Finishing pays `lastPrize`, which is still the step prize
                                    // just won.
                                    HandleSounds.ChangeSoundState(mContext, queizPlayer,
                                            HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
                                    new WinCoinAndMoneyDialog(BankAttackActivity.this)
                                            .setSound(R.raw.win)
                                            .setPrize(lastPrize)
                                            .setOnPrizeBtnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finishGame(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            finish();
                                                            dialogShow = true;
                                                        }
                                                    });
                                                }
                                            }).show();
                                }
                            }).show();
                    break;
            }
        }

    }

    /**
     * Requests a rewarded ad for the bank-attack zone and shows it when one is available.
     * `onRewarded` stores whether the video was completed in the shared
     * `PublicFunctions.TapsellResult`, and `onClosed` reads that value.
     */
    private void showSecondChanceAd(final Runnable onRewardCompelete) {
        TapsellShowOptions tapsellAdOptions = new TapsellShowOptions();
        tapsellAdOptions.setBackDisabled(true);
        tapsellAdOptions.setShowDialog(true);
        // Passed to `setRotationMode` unchanged.
        tapsellAdOptions.setRotationMode(3);
        HandleApplication.ShowProgressDialog(this);
        Tapsell.requestAd(currentActivity, PublicFunctions.BANK_ATTACK_ZONE_ID
                , new TapsellAdRequestOptions(), new TapsellAdRequestListener() {
                    @Override
                    public void onAdAvailable(String adId) {

                        Tapsell.showAd(BankAttackActivity.this, PublicFunctions.BANK_ATTACK_ZONE_ID, adId, tapsellAdOptions, new TapsellAdShowListener() {
                            @Override
                            public void onOpened() {
                                HandleApplication.CloseProgressDialog();

                            }

                            @Override
                            public void onClosed() {
                                // On a completed video, the server is notified before the question
                                // is skipped through `onRewardCompelete`. Otherwise the lose
                                // dialog is shown again with the ad button hidden, because
                                // `secondChance` is already false.
                                if (PublicFunctions.TapsellResult) {
                                    handleSecondChanceAd("GET_SECOND_CHANCE_BANK_ATTACK", onRewardCompelete);
                                } else {
                                    // `ShowRewardDialog` ignores calls while `dialogShow` is
                                    // false, so it must be set true first.
                                    dialogShow = true;
                                    ShowRewardDialog(MatchState.LOASE);
                                }
                            }

                            @Override
                            public void onError(String s) {
                                HandleApplication.CloseProgressDialog();
                                // An ad error sends the player back to the lose dialog and adds a
                                // "no video" message.
                                dialogShow = true;
                                ShowRewardDialog(MatchState.LOASE);
                                new MessageDialog(BankAttackActivity.this).setMessageType(2)
                                        .setMessage(R.string.messNoVideoToShow).show();
                            }


                            @Override
                            public void onRewarded(boolean completed) {
                                PublicFunctions.TapsellResult = completed;
                            }
                        });

                    }

                    @Override
                    public void onError(String s) {
                        HandleApplication.CloseProgressDialog();
                        dialogShow = true;
                        ShowRewardDialog(MatchState.LOASE);
                        new MessageDialog(BankAttackActivity.this).setMessageType(2)
                                .setMessage(R.string.messNoVideoToShow).show();
                    }

                }
        );
    }

    /**
     * Sends `mode` and the user id to the user endpoint and runs `afterRun` only when a body comes
     * back. A null body or a network failure opens a retry dialog that repeats the same request.
     */
    private void handleSecondChanceAd(final String mode, final Runnable afterRun) {
        String jsonInput = HandleString.CreateInputJSON(new String[]{"mode", "userid"},
                new String[]{mode, String.valueOf(PublicFunctions.user_info.getId())});
        HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        PublicFunctions.retroInterface.handleUser(jsonInput).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // The retry counter is reset on any server reply, even one with no body.
                NoInternetDialog.retry_count = 0;
                HandleApplication.CloseProgressDialog();
                if (response.body() == null)
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleSecondChanceAd(mode, afterRun);
                        }
                    });
                else afterRun.run();
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                HandleApplication.CloseProgressDialog();
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleSecondChanceAd(mode, afterRun);
                    }
                });
            }
        });

    }

    /**
     * Logs the finish, stops the progress timer and saves the result built from `lastPrize`.
     * `runnable` is handed to `PublicFunctions.saveGameData`, which decides when to run it. The
     * music and ticking loop are paused at once.
     */
    private void finishGame(final Runnable runnable) {
        PublicFunctions.sendFirebaseLogEvent("finish_bank_attack",
                new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
        timer.cancel();
        PublicFunctions.saveGameData(createLastResultJSON(), runnable);
        HandleSounds.ChangeSoundState(mContext, queizPlayer,
                HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
        if (lastTicking != null)
            try {
                HandleSounds.ChangeSoundState(mContext, lastTicking,
                        HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
            } catch (Exception ignored) {
            }
    }
/**
 * Moving past a correctly answered question always goes through the NEXT_STEP dialog first.
 */
private void goNextQuestion(){
    ShowRewardDialog(MatchState.NEXT_STEP);

}
    /**
     * Resumes the progress ticks, slides out the answers and the previous question's box, then
     * loads the new question when that slide ends. The timer keeps running through about 3 s of
     * animation.
     */
    private void showNextQuestion() {
        StopTimer = false;
        aba_txt_ans_2.startAnimation(FromCenterToLeft);
        aba_txt_ans_4.startAnimation(FromCenterToLeft);
        aba_txt_ans_1.startAnimation(FromCenterToRight);
        aba_txt_ans_3.startAnimation(FromCenterToRight);
        // The question just left is at `activeIndex - 1`. Category 3 uses the picture layout, the
        // same rule `setDataAndAnimations` uses to show it.
        if (Questions.get(activeIndex - 1).getCategory() == 3)
            aba_lay_pic_question_box.startAnimation(FromCenterToTop);
        else
            aba_img_question_box.startAnimation(FromCenterToTop);
        // `setAnimationListener` replaces any earlier listener. It is set after the animation
        // starts but before it can end, so the end callback still fires.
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

    /*
    * go there till lose or finish all of questions
    * */

    private void startGame() {
        // Delays the looping quiz music by 800 ms so that it starts after the whistle.
        HandleSounds.playSound(mContext, R.raw.referee_whistle_start, HandleSounds.SoundType.SOUND);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queizPlayer = HandleSounds.playSound(mContext, R.raw.quiz, HandleSounds.SoundType.MUSIC);
                queizPlayer.setLooping(true);
            }
        }, 800);

        aba_lay_question_box.setVisibility(View.VISIBLE);
        // Hides the countdown overlay, which until now had swallowed clicks through its empty
        // listener.
        aba_lay_question_master.setVisibility(View.GONE);
        setDataAndAnimations();
        // Sets the guarantee prize as the starting prize and saves it as Gson JSON. Later saves
        // replace it with the server payload from `createLastResultJSON`.
        lastPrize = challangeItem.getGuarantee_prize();
        /*
         * save last won prize in Preferencee
         * */
        HandleApplication.SavePreferences(mContext, "LastPrize",
                new Gson().toJson(lastPrize));
        aba_txt_ans_1.setOnClickListener(answersClick());
        aba_txt_ans_2.setOnClickListener(answersClick());
        aba_txt_ans_3.setOnClickListener(answersClick());
        aba_txt_ans_4.setOnClickListener(answersClick());

        startTimer();
    }

    /**
     * Fills the question and answers for `activeIndex` and animates them in. It also shows the
     * step prize on offer for this question, hiding the gold or money row when that amount is 0.
     */
    private void setDataAndAnimations() {
        // Category 3 questions show a Base64 image with a stroke-text title. All other categories
        // show only the auto-resizing title text.
        if (Questions.get(activeIndex).getCategory() == 3) {
            aba_lay_pic_question_box.setVisibility(View.VISIBLE);
            aba_img_question_box.setVisibility(View.GONE);
            HandleImages.LoadBase64InImageView(aba_img_pic_question_box,
                    Questions.get(activeIndex).getQ_image(), false,
                    false, ImageView.ScaleType.FIT_CENTER);
            aba_txt_question_box.setText(Questions.get(activeIndex).getTitle());
            aba_lay_pic_question_box.startAnimation(FromTopToCenter);
        } else {
            aba_lay_pic_question_box.setVisibility(View.GONE);
            aba_img_question_box.setVisibility(View.VISIBLE);
            aba_img_question_box.setText(Questions.get(activeIndex).getTitle());
            aba_img_question_box.startAnimation(FromTopToCenter);
        }

        aba_txt_ans_1.setText(Questions.get(activeIndex).getAns_json().getAns_1());
        aba_txt_ans_2.setText(Questions.get(activeIndex).getAns_json().getAns_2());
        aba_txt_ans_3.setText(Questions.get(activeIndex).getAns_json().getAns_3());
        aba_txt_ans_4.setText(Questions.get(activeIndex).getAns_json().getAns_4());

        // These tags are the answer ids that `answersClick` compares with `getAns_correct_id`.
        aba_txt_ans_1.setTag("1");
        aba_txt_ans_2.setTag("2");
        aba_txt_ans_3.setTag("3");
        aba_txt_ans_4.setTag("4");
        aba_txt_ans_2.startAnimation(FromRightToCenter);
        aba_txt_ans_4.startAnimation(FromRightToCenter);
        aba_txt_ans_1.startAnimation(FromLeftToCenter);
        aba_txt_ans_3.startAnimation(FromLeftToCenter);
        // From the second question on, the prize panel shakes and its values change 500 ms later.
        // The first question fills them at once.
        if (activeIndex > 0) {

            HandleAnimations.ShakeAnimation(this, aba_lay_my_reward, 100);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (challangeItem.getStep_prize().get(activeIndex).getMoney() != 0)
                        aba_lay_my_reward_2.setVisibility(View.VISIBLE);
                    else
                        aba_lay_my_reward_2.setVisibility(View.GONE);

                    if (challangeItem.getStep_prize().get(activeIndex).getGold() != 0)
                        aba_lay_my_reward_1.setVisibility(View.VISIBLE);
                    else
                        aba_lay_my_reward_1.setVisibility(View.GONE);
                    aba_txt_my_reward_1.setText(String.valueOf(challangeItem.getStep_prize().get(activeIndex).getGold()));
                    aba_txt_my_reward_2.setText(String.valueOf(challangeItem.getStep_prize().get(activeIndex).getMoney()));
                }
            }, 500);
        } else {
            if (challangeItem.getStep_prize().get(activeIndex).getMoney() != 0)
                aba_lay_my_reward_2.setVisibility(View.VISIBLE);
            else
                aba_lay_my_reward_2.setVisibility(View.GONE);

            if (challangeItem.getStep_prize().get(activeIndex).getGold() != 0)
                aba_lay_my_reward_1.setVisibility(View.VISIBLE);
            else
                aba_lay_my_reward_1.setVisibility(View.GONE);
            aba_txt_my_reward_1.setText(String.valueOf(challangeItem.getStep_prize().get(activeIndex).getGold()));
            aba_txt_my_reward_2.setText(String.valueOf(challangeItem.getStep_prize().get(activeIndex).getMoney()));
        }
    }

    /**
     * Looks up the stadium row whose logo column contains `stadiumPic` and returns the first
     * match's Base64 image. It returns "" for an empty name or when no row matches.
     */
    private String getBase64Image(String stadiumPic) {
        if (stadiumPic.equals(""))
            return "";
        // escape single quotes so the value cannot break out of the SQL literal
        Cursor cur = HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, "SELECT * FROM Stadiums WHERE img_logo like '%" + stadiumPic.replace("'", "''") + "%'");
        if (!HandleDataBase.isCurEmpty(cur)) {
            cur.moveToFirst();
            return cur.getString(cur.getColumnIndex("img_base64"));
        } else
            return "";
    }

    /**
     * Sets the default stadium image first, so it stays visible when the user has no stadium or no
     * lookup is made.
     */
    private void setStadium() {
        aba_knv_stadium_image.setImageResource(R.drawable.empty_std);
        if (!Stadium.equals(""))
            HandleImages.LoadBase64InImageView(aba_knv_stadium_image, getBase64Image(Stadium));
    }

    /**
     * Result kinds routed through `ShowRewardDialog`. LOASE is a wrong answer, and NEXT_STEP is a
     * correct answer that has more questions after it.
     */
    public enum MatchState {
        WIN,
        LOASE,
        TIMEOUT,
        NEXT_STEP
    }
}
