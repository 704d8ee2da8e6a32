/*
 * Lets the user write a new quiz question with four answers and submit it to the server. onCreate
 * reads QuestionID and QuestionType from the intent and wires up the buttons. For a new question
 * it shows either a picture box (type 3) or a text-only box. Submitting runs checkDataValidity,
 * then createJSON, then the insertQuetions call; its callbacks show either a result dialog or a
 * connection dialog whose retry repeats saveQuestion. Picking a picture first checks storage
 * permission, then calls gallery, which stores the chosen Uri in picUri before the image view is
 * updated.
 */
package com.garnevan.adelica.Activitys;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import com.autofit.et.lib.AutoFitEditText;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.TermAndConditionDialog;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Activitys.CameraTempActivity;
import com.garnevan.dpakit.Units.HandleUnit;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionEditorActivity extends CoreActivity
{
    /**
     * Request code used both when asking for storage permissions and to recognise their result in
     * onRequestPermissionsResult.
     */
    private static final int PICK_FROM_GALLERY = 1;
    /**
     * 3 means a picture question, and any other value uses the text-only title box. It stays 0
     * when the intent has no extras.
     */
    private int QuestionType;
    /**
     * Makes gallery return at once if it is entered again while the picker is being built and
     * started.
     */
    private boolean LockOpr;
    /**
     * 0 means a new question. Only in that case does onCreate set up the picture or text layout
     * and log a creation event.
     */
    private Long QuestionID;
    private Context mContext;

    private AutoFitEditText qe_img_question_box;
    private AutoFitEditText qe_txt_question_box;
    private AppCompatImageView qe_img_pic_question_box;

    private AutoFitEditText qe_txt_ans_1;
    private AutoFitEditText qe_txt_ans_2;
    private AutoFitEditText qe_txt_ans_3;
    private AutoFitEditText qe_txt_ans_4;
    private AppCompatImageView BackBtn;

    private StrokeTextView aqe_btn_submit;


    private StrokeTextView aqe_btn_choose_pic;
    private RelativeLayout qe_lay_pic_question_box;
    private AppCompatImageView qe_img_picture;
    /**
     * Uri of the last image returned by the picker. It is written before the completion Runnable
     * runs, so that Runnable can load it.
     */
    private Uri picUri;
    private AppCompatImageView aqe_img_help;

    /**
     * Must run after the content view is set in onCreate, since every lookup uses findViewById on
     * that layout.
     */
    private void initViews()
    {
        qe_img_question_box = findViewById(R.id.qe_img_question_box);
        qe_txt_question_box =findViewById(R.id.qe_txt_question_box);
        qe_img_pic_question_box=findViewById(R.id.qe_img_pic_question_box);

        qe_txt_ans_1 = findViewById(R.id.qe_txt_ans_1);
        qe_txt_ans_2 = findViewById(R.id.qe_txt_ans_2);
        qe_txt_ans_3 = findViewById(R.id.qe_txt_ans_3);
        qe_txt_ans_4 = findViewById(R.id.qe_txt_ans_4);

        aqe_btn_submit = findViewById(R.id.aqe_btn_submit);
        BackBtn=findViewById(R.id.BackBtn);

        aqe_btn_choose_pic=findViewById(R.id.aqe_btn_choose_pic);
        qe_lay_pic_question_box=findViewById(R.id.qe_lay_pic_question_box);
        qe_img_picture=findViewById(R.id.qe_img_picture);

        aqe_img_help=findViewById(R.id.aqe_img_help);

    }

    /**
     * A back press asks for confirmation instead of closing the screen directly.
     */
    @Override
    public void onBackPressed()
    {
        cancelData();
    }

    /**
     * Checks fields in a fixed order: the title, the first answer, then answers two to four. It
     * stops at the first field that is blank after trimming, so only one dialog appears, and focus
     * moves to that field when the dialog's button is pressed. Returns true only if every field is
     * filled.
     */
    private boolean checkDataValidity()
    {
        // Picture questions take their title from qe_txt_question_box, and all other types use
        // qe_img_question_box, matching the visibility set in onCreate.
        if (QuestionType==3) {
            if (qe_txt_question_box.getText().toString().trim().equals("")) {
                MessageDialog msgDlg = new MessageDialog(this);
                msgDlg.setMessageType(2)
                        .setMessage(R.string.messQuestionTitleIsEmpty)
                        .setOnClickBtns(new MessageDialog.OnBtnClick() {
                            @Override
                            public void onBtnClick() {
                                qe_txt_question_box.requestFocus();
                            }
                        })
                        .show();

                return false;
            }
        }

        if (QuestionType!=3)
        {
            if (qe_img_question_box.getText().toString().trim().equals(""))
            {
                MessageDialog msgDlg = new MessageDialog(this);
                msgDlg.setMessageType(2)
                        .setMessage(R.string.messQuestionTitleIsEmpty)
                        .setOnClickBtns(new MessageDialog.OnBtnClick() {
                            @Override
                            public void onBtnClick() {
                                qe_img_question_box.requestFocus();
                            }
                        })
                        .show();

                return false;
            }
        }

        // The first answer uses a different message resource from answers two to four.
        if(qe_txt_ans_1.getText().toString().trim().equals(""))
        {
            MessageDialog msgDlg=new MessageDialog(this);
            msgDlg.setMessageType(2)
                    .setMessage(R.string.messEnterCorrectAnwer)
                    .setOnClickBtns(new MessageDialog.OnBtnClick() {
                        @Override
                        public void onBtnClick() {
                            qe_txt_ans_1.requestFocus();
                        }
                    })
                    .show();
            return false;
        }

        if(qe_txt_ans_2.getText().toString().trim().equals(""))
        {
            MessageDialog msgDlg=new MessageDialog(this);
            msgDlg.setMessageType(2)
                    .setMessage(R.string.messFillAnswers)
                    .setOnClickBtns(new MessageDialog.OnBtnClick() {
                        @Override
                        public void onBtnClick() {
                            qe_txt_ans_2.requestFocus();
                        }
                    })
                    .show();
            return false;
        }

        if (qe_txt_ans_3.getText().toString().trim().equals(""))
        {
            MessageDialog msgDlg=new MessageDialog(this);
            msgDlg.setMessageType(2)
                    .setMessage(R.string.messFillAnswers)
                    .setOnClickBtns(new MessageDialog.OnBtnClick() {
                        @Override
                        public void onBtnClick() {
                            qe_txt_ans_3.requestFocus();
                        }
                    })
                    .show();
            return false;
        }

        if (qe_txt_ans_4.getText().toString().trim().equals(""))
        {
            MessageDialog msgDlg=new MessageDialog(this);
            msgDlg.setMessageType(2)
                    .setMessage(R.string.messFillAnswers)
                    .setOnClickBtns(new MessageDialog.OnBtnClick() {
                        @Override
                        public void onBtnClick() {
                            qe_txt_ans_4.requestFocus();
                        }
                    })
                    .show();
            return false;
        }

        return true;
    }

    /**
     * Builds the request body as a JSON string, taking values straight from the views without
     * trimming. If any put throws, the exception is ignored and the object is serialized with
     * whatever fields were added before it.
     */
    private String createJSON()
    {

        JSONObject jsonObject =new JSONObject();
        try {
            jsonObject.put("mode","INSERT_NEW");
            jsonObject.put("userid", PublicFunctions.user_info.getId());
            if (QuestionType==3)
            {
                jsonObject.put("title", qe_txt_question_box.getText().toString());
                // For picture questions the image view's current content is encoded as Base64
                // JPEG, while other types send an empty q_image.
                jsonObject.put("q_image", HandleUnit.HandleImages.toBase64(qe_img_pic_question_box, Bitmap.CompressFormat.JPEG));
            }
            else {
                jsonObject.put("title", qe_img_question_box.getText().toString());
                jsonObject.put("q_image", "");
            }

            jsonObject.put("category", QuestionType);
            // Answers are serialized through JSONObject so user text is escaped properly
            JSONObject ansJson = new JSONObject();
            ansJson.put("ans_1", qe_txt_ans_1.getText().toString());
            ansJson.put("ans_2", qe_txt_ans_2.getText().toString());
            ansJson.put("ans_3", qe_txt_ans_3.getText().toString());
            ansJson.put("ans_4", qe_txt_ans_4.getText().toString());
            // ans_json is stored as a string that contains the nested object, not as a nested JSON
            // object, so its quotes are escaped inside the outer JSON.
            jsonObject.put("ans_json", ansJson.toString());
        } catch (Exception e) {
        }

        return jsonObject.toString();

    }

    /**
     * If validation fails it returns before the progress dialog appears, so nothing is sent. Each
     * retry from a connection dialog calls this method again, which re-validates and rebuilds the
     * JSON from the current field values.
     */
    private void saveQuestion()
    {
        if (!checkDataValidity())
            return;

        HandleUnit.HandleApplication.ShowProgressDialog(this);

        String json =createJSON();
        Call<String> callBack= PublicFunctions.retroInterface.insertQuetions(json);


        callBack.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A null body, as Retrofit gives for a non-success HTTP status, shows the
                // connection-check dialog with the error body and a retry that submits again.
                if (response.body()==null)
                {
                    PublicFunctions.ShowCheckConnection(QuestionEditorActivity.this, response.errorBody(), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            saveQuestion();
                        }
                    });
                }
                else
                {
                    // Once a body arrives, the shared retry counter of NoInternetDialog is reset
                    // and the progress dialog is closed before the result is shown.
                    NoInternetDialog.retry_count=0;
                    HandleUnit.HandleApplication.CloseProgressDialog();

                    // Only this exact server reply counts as a rejection and shows the
                    // same-answers message; any other body is treated as success.
                    if (response.body().equals("QUERTION IS NOT VALID"))
                    {
                        MessageDialog msgDlg=new MessageDialog(QuestionEditorActivity.this);
                        msgDlg.setMessageType(2)
                                .setMessage(getString(R.string.messAnswersAreSame))
                                .setOnClickBtns(new MessageDialog.OnBtnClick() {
                                    @Override
                                    public void onBtnClick() {
                                    }
                                })
                                .show();
                    }
                    else
                    {
                        MessageDialog msgDlg=new MessageDialog(QuestionEditorActivity.this);
                        msgDlg.setMessageType(1)
                                .setMessage(R.string.messQuestionSubmited)
                                .setOnClickBtns(new MessageDialog.OnBtnClick() {
                                    @Override
                                    public void onBtnClick() {
                                        // The activity closes only after the success dialog's
                                        // button is pressed.
                                        finish();
                                    }
                                })
                                .show();
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(QuestionEditorActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        saveQuestion();
                    }
                });
            }
        });
    }

    /**
     * finish() runs only on the Yes button; otherwise the editor stays open with its content
     * intact.
     */
    private void cancelData()
    {
        ConfirmDialog confirmDialog=new ConfirmDialog(this);
        confirmDialog.setMessage(R.string.messAreYouSureToExit)
                .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                    @Override
                    public void onBtnYesClick() {
                       finish();
                    }
                })
                .show();
    }

    /**
     * Opens the image picker with a maximum crop of 596 by 426 and a random file name. The
     * listener saves the Uri to picUri, then runs onOprationDone if it is not null.
     */
    private void gallery(final Runnable onOprationDone)
    {
        if (LockOpr) return;
        LockOpr = true;

        new CameraTempActivity.PickerBuilder(this, 0)
                .setOnImageReceivedListener(new CameraTempActivity.PickerBuilder.onImageReceivedListener() {
                    @Override
                    public void onImageReceived(Uri imageUri) {
                        picUri = imageUri;
                        if (onOprationDone != null) onOprationDone.run();
                    }
                })
                .setMaxCropSize(596, 426)
                .setImageName(HandleUnit.HandleApplication.CreateRandomNumber())
                .start();

        LockOpr = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = HandleUnit.HandleApplication.SetActivityParams(this, R.layout.activity_question_editor, false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initViews();

        // Defaults for a launch without extras. Bundle.getLong and getInt also return 0 for
        // missing keys, so a bundle without them still means a new type-0 question.
        QuestionID=0l;
        QuestionType=0;


        Picasso.get().load(R.drawable.empty_std).into(qe_img_picture);

        Bundle bd=getIntent().getExtras();

        if (bd!=null) {
            QuestionID = bd.getLong("QuestionID");
            QuestionType=bd.getInt("QuestionType");
        }

        aqe_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveQuestion();
            }
        });

        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelData();
            }
        });

        aqe_img_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving "1" before showing the terms means any tap on help, including the
                // automatic one below, marks the terms as seen.
                HandleUnit.HandleApplication.SavePreferences(mContext,"QUESTION_FACTORY_TERMS","1");

                TermAndConditionDialog tac=new TermAndConditionDialog(QuestionEditorActivity.this,"QUESTION_FACTORY_TERMS");
                tac.show();
            }
        });

        // If the stored value is empty, the help handler is fired in code. Because that handler
        // saves "1", later launches skip this.
        String termChk=HandleUnit.HandleApplication.LoadPreferences(mContext,"QUESTION_FACTORY_TERMS");
        if (termChk.equals(""))
        {
            aqe_img_help.callOnClick();
        }





        // The layout and picture handling are set up only for new questions; for a nonzero
        // QuestionID neither visibility branch runs.
        if (QuestionID==0l)
        {
            // Logs a creation event keyed by user id, with parameter names and values passed as
            // parallel arrays.
            PublicFunctions.sendFirebaseLogEvent("question_factory_create",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
            if (QuestionType==3)
            {
                qe_lay_pic_question_box.setVisibility(View.VISIBLE);
                qe_img_question_box.setVisibility(View.GONE);
                aqe_btn_choose_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Checks only READ_EXTERNAL_STORAGE but requests both storage
                            // permissions. The picker opens at once if read access is already
                            // granted; otherwise onRequestPermissionsResult continues the flow.
                            if (ActivityCompat.checkSelfPermission(QuestionEditorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED)
                            {
                                ActivityCompat.requestPermissions(QuestionEditorActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE},PICK_FROM_GALLERY);
                            }
                            else
                            {
                                gallery(new Runnable() {
                                    @Override
                                    public void run() {
                                        qe_img_pic_question_box.setImageURI(picUri);
                                        qe_img_pic_question_box.setScaleType(ImageView.ScaleType.FIT_XY);
                                        qe_img_pic_question_box.setTag("ImageChanged");
                                    }
                                });
                            }
                        }catch (Exception e)
                        {
                            // Any exception from the permission check or the picker setup is
                            // printed, and the click does nothing more.
                            e.printStackTrace();
                        }
                    }
                });

            }
            else
            {
                qe_lay_pic_question_box.setVisibility(View.GONE);
                qe_img_question_box.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == PICK_FROM_GALLERY) {
            // Opens the picker only if the first result was granted. That result belongs to
            // WRITE_EXTERNAL_STORAGE, the first permission requested. A denial leaves the screen
            // unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                gallery(new Runnable() {
                    @Override
                    public void run() {
                        // Same update as the click path: shows the picked image stretched to fill
                        // the view and tags the view as changed.
                        qe_img_pic_question_box.setImageURI(picUri);
                        qe_img_pic_question_box.setScaleType(ImageView.ScaleType.FIT_XY);
                        qe_img_pic_question_box.setTag("ImageChanged");
                    }
                });
            }
        }

    }

}
