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
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.QuestionItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleDataBase;
import com.garnevan.dpakit.Units.HandleUnit.HandleImages;
import com.garnevan.dpakit.Units.HandleUnit.HandleSounds;
import com.garnevan.dpakit.Units.HandleUnit.HandleString;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionRecheckActivity extends CoreActivity {
    Context mContext;
    private QuestionItem Question;
    StrokeTextView at_txt_count_Down;
    StrokeTextView at_txt_question_box;
    StrokeTextView aqe_btn_submit;
    StrokeTextView aqe_btn_deny;
    StrokeTextView aqe_btn_i_dont_know;
    AppCompatImageView at_img_pic_question_box;
    Boolean AllowToChoose;
    AutoResizeTextView at_txt_ans_1;
    AutoResizeTextView at_txt_ans_2;
    AutoResizeTextView at_txt_ans_3;
    AutoResizeTextView at_txt_ans_4;
    MediaPlayer queizPlayer;

    Timer countDown = new Timer();
    int counter;
    LinearLayout at_lay_pic_question_box;
    AutoResizeTextView at_txt_user_pts;
    int point;
    AutoResizeTextView at_img_question_box;
    KenBurnsView at_knv_stadium_image;
    private String resultStr = "";
    String Stadium = "";
    AppCompatImageView BackBtn;

    private Animation FromCenterToRight, FromCenterToLeft, FromCenterToTop, FromLeftToCenter, FromRightToCenter, FromTopToCenter;
    private LinearLayout at_lay_question_box;
    private RelativeLayout at_lay_question_master;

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
        at_txt_user_pts = findViewById(R.id.at_txt_user_pts);
        aqe_btn_submit = findViewById(R.id.aqe_btn_submit);
        aqe_btn_deny = findViewById(R.id.aqe_btn_deny);
        aqe_btn_i_dont_know = findViewById(R.id.aqe_btn_i_dont_know);
        BackBtn = findViewById(R.id.BackBtn);

    }

    private void getQuestions(Runnable afterRun) {
        String json = HandleString.CreateInputJSON(new String[]
                        {"mode", "userid"},
                new String[]{"RECHECKQUESTION", String.valueOf(PublicFunctions.user_info.getId())});

        HandleApplication.ShowProgressDialog(QuestionRecheckActivity.this);
        Call<QuestionItem> call = PublicFunctions.retroInterface.getRecheckQuestion(json);
        call.enqueue(new Callback<QuestionItem>() {
            @Override
            public void onResponse(Call<QuestionItem> call, Response<QuestionItem> response) {
                HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(QuestionRecheckActivity.this, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getQuestions(afterRun);
                        }
                    });
                } else {
                    NoInternetDialog.retry_count = 0;
                    Question = response.body();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<QuestionItem> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(QuestionRecheckActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getQuestions(afterRun);
                    }
                });
            }
        });
    }

    private void saveQuestions(Runnable afterRun) {
        String json = HandleString.CreateInputJSON(new String[]
                        {"mode", "userid", "status","qid"},
                new String[]{"SAVE_AND_RECHECKQUESTION", String.valueOf(PublicFunctions.user_info.getId()), resultStr,String.valueOf(Question.getId())});

        HandleApplication.ShowProgressDialog(QuestionRecheckActivity.this);
        Call<QuestionItem> call = PublicFunctions.retroInterface.getRecheckQuestion(json);
        call.enqueue(new Callback<QuestionItem>() {
            @Override
            public void onResponse(Call<QuestionItem> call, Response<QuestionItem> response) {
                HandleApplication.CloseProgressDialog();
                if(response.body() == null){
                    PublicFunctions.ShowCheckConnection(QuestionRecheckActivity.this,response.errorBody(),new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveQuestions(afterRun);
                        }
                    });
                }else {
                    NoInternetDialog.retry_count = 0;
                    resultStr = "";
                    Question = response.body();
                    at_txt_user_pts.setText(getString(R.string.lblYourReckeckCount)+ " "+String.valueOf(++point));
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<QuestionItem> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(QuestionRecheckActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveQuestions(afterRun);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        new ConfirmDialog(this)
                .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                    @Override
                    public void onBtnYesClick() {
                        finishGame();
                    }
                })
                .setMessage(R.string.messAreYouSure)
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        HandleSounds.ChangeSoundState(mContext, PublicFunctions.mPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (queizPlayer != null)
            HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleSounds.SoundState.PLAY, HandleSounds.SoundType.MUSIC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countDown.cancel();
        HandleSounds.releasePlayer(queizPlayer);
        HandleApplication.SavePreferences(mContext,"LastPrize","");
    }

    private void defineAnimations() {
        FromCenterToRight = new TranslateAnimation(0.0f, -1000.0f, 0.0f, 0.0f);
        FromCenterToRight.setDuration(1000);

        FromCenterToLeft = new TranslateAnimation(0.0f, 1000.0f, 0.0f, 0.0f);
        FromCenterToLeft.setDuration(1000);

        FromCenterToTop = new TranslateAnimation(0.0f, 0.0f, 0.0f, -1000.0f);
        FromCenterToTop.setDuration(1000);

        FromLeftToCenter = new TranslateAnimation(-1000.0f, 0.0f, 0.0f, 0.0f);
        FromLeftToCenter.setStartOffset(1000);
        FromLeftToCenter.setDuration(1000);

        FromRightToCenter = new TranslateAnimation(1000.0f, 0.0f, 0.0f, 0.0f);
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

        FromTopToCenter = new TranslateAnimation(0.0f, 0.0f, -1000.0f, 0.0f);
        FromTopToCenter.setDuration(1000);
    }

    private void finishGame() {
        HandleSounds.ChangeSoundState(mContext, queizPlayer, HandleSounds.SoundState.PAUSE, HandleSounds.SoundType.MUSIC);
        finish();
    }

    private void showNextQuestion() {
        AllowToChoose = false;

        saveQuestions(new Runnable() {
            @Override
            public void run() {

                at_txt_ans_1.setBackgroundResource(R.drawable.answer_btn);
                at_txt_ans_2.setBackgroundResource(R.drawable.answer_btn);
                at_txt_ans_3.setBackgroundResource(R.drawable.answer_btn);
                at_txt_ans_4.setBackgroundResource(R.drawable.answer_btn);


                at_txt_ans_2.startAnimation(FromCenterToLeft);
                at_txt_ans_4.startAnimation(FromCenterToLeft);

                at_txt_ans_1.startAnimation(FromCenterToRight);
                at_txt_ans_3.startAnimation(FromCenterToRight);


                if (at_lay_pic_question_box.getVisibility() == View.VISIBLE) { // the question on screen, not the one just loaded
                    at_lay_pic_question_box.startAnimation(FromCenterToTop);
                } else {
                    at_img_question_box.startAnimation(FromCenterToTop);
                }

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
        });


    }

    private void startGame() {
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queizPlayer = HandleSounds.playSound(mContext, R.raw.menu, HandleSounds.SoundType.MUSIC);
                        queizPlayer.setLooping(true);
                    }
                }, 800);

        at_lay_question_box.setVisibility(View.VISIBLE);
        at_lay_question_master.setVisibility(View.GONE);

        setDataAndAnimations();

        PublicFunctions.sendFirebaseLogEvent("question_factory_review", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
    }

    private void setDataAndAnimations() {
        if (Question.getCategory() == 3) {
            at_lay_pic_question_box.setVisibility(View.VISIBLE);
            at_img_question_box.setVisibility(View.GONE);
            HandleImages.LoadBase64InImageView(at_img_pic_question_box, Question.getQ_image(), false, false, ImageView.ScaleType.FIT_CENTER);
            at_txt_question_box.setText(Question.getTitle());

            at_lay_pic_question_box.startAnimation(FromTopToCenter);


        } else {
            at_lay_pic_question_box.setVisibility(View.GONE);
            at_img_question_box.setVisibility(View.VISIBLE);
            at_img_question_box.setText(Question.getTitle());

            at_img_question_box.startAnimation(FromTopToCenter);
        }

        at_txt_ans_1.setText(Question.getAns_json().getAns_1());
        at_txt_ans_2.setText(Question.getAns_json().getAns_2());
        at_txt_ans_3.setText(Question.getAns_json().getAns_3());
        at_txt_ans_4.setText(Question.getAns_json().getAns_4());

        at_txt_ans_1.setTag("1");
        at_txt_ans_2.setTag("2");
        at_txt_ans_3.setTag("3");
        at_txt_ans_4.setTag("4");

        switch (Question.getAns_correct_id()) {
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

        at_txt_ans_2.startAnimation(FromRightToCenter);
        at_txt_ans_4.startAnimation(FromRightToCenter);

        at_txt_ans_1.startAnimation(FromLeftToCenter);
        at_txt_ans_3.startAnimation(FromLeftToCenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = HandleApplication.SetActivityParams(this, R.layout.activity_recheck_question,false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initViews();
        Stadium = PublicFunctions.user_info.getStadium();
        AllowToChoose = true;

        at_knv_stadium_image.setTransitionGenerator(new RandomTransitionGenerator(30000, new BounceInterpolator()));

        defineAnimations();

        at_lay_question_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        aqe_btn_i_dont_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AllowToChoose) {
                    resultStr = "SKIP";
                    showNextQuestion();
                }
            }
        });

        aqe_btn_deny.setTag("");

        // The dialog stores the chosen reject reason in the button's tag
        aqe_btn_deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setTag("");
                ChooseRejectReasonDialog chooseRejectReasonDialog = new ChooseRejectReasonDialog(QuestionRecheckActivity.this,v);
                chooseRejectReasonDialog.show();

                chooseRejectReasonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        resultStr = v.getTag().toString();
                        if(!resultStr.equals("")) {
                            showNextQuestion();
                        }
                    }
                });
            }
        });



        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        aqe_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AllowToChoose) {
                    resultStr = "OK";
                    showNextQuestion();
                }
            }
        });

        setStadium();

        getQuestions(new Runnable() {
            @Override
            public void run() {
                at_txt_user_pts.setText(getString(R.string.lblYourReckeckCount) + " " + String.valueOf(point));
                counter = 3;
                countDown.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                at_txt_count_Down.setText(String.valueOf(counter--));

                                if (counter >= 0)
                                    HandleSounds.playSound(mContext, R.raw.beep, HandleSounds.SoundType.SOUND);

                                if (counter < 0) {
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

    private String getBase64Image(String Image) {

        String res = "";

        if (Image.equals("")) return "";

        Cursor c = HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, "SELECT * FROM Stadiums WHERE img_logo like '%" + Image.replace("'", "''") + "%'");

        if (!HandleDataBase.isCurEmpty(c)) {
            c.moveToFirst();
            res = c.getString(c.getColumnIndex("img_base64"));
        }
        return res;
    }

    private void setStadium() {
        at_knv_stadium_image.setImageResource(R.drawable.empty_std);
        if (!Stadium.equals(""))
            HandleImages.LoadBase64InImageView(at_knv_stadium_image, getBase64Image(Stadium));
    }

}
