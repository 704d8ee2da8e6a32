/*
 * A read-only preview of one question: the title, four answers in their stored order, and a
 * picture decoded from base64 for picture questions. It has no answer handling; the close button
 * is the only action.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.QuestionItem;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;

public class QuestionPreviewDialog extends MasterDialog {

    private CardView qpd_cdv_main;
    private PushImageView qpd_btn_close;
    private AppCompatImageView qpd_img_pic_question;
    private AppCompatTextView qpd_txt_question;
    private AutoResizeTextView qpd_txt_ans_1, qpd_txt_ans_2, qpd_txt_ans_3, qpd_txt_ans_4;
    /**
     * Read only in onCreate. getAns_json is called once per answer, so it must not return null for
     * a question shown here.
     */
    private QuestionItem Question;

    public QuestionPreviewDialog(Activity activity, QuestionItem question) {
        super(activity);
        Question = question;
    }

    private void initViews() {
        qpd_cdv_main = findViewById(R.id.qpd_cdv_main);
        qpd_btn_close = findViewById(R.id.qpd_btn_close);
        qpd_img_pic_question = findViewById(R.id.qpd_img_pic_question);
        qpd_txt_question = findViewById(R.id.qpd_txt_question);
        qpd_txt_ans_1 = findViewById(R.id.qpd_txt_ans_1);
        qpd_txt_ans_2 = findViewById(R.id.qpd_txt_ans_2);
        qpd_txt_ans_3 = findViewById(R.id.qpd_txt_ans_3);
        qpd_txt_ans_4 = findViewById(R.id.qpd_txt_ans_4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.question_preview_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        // The cast requires a LinearLayout parent in question_preview_dialog. The width is 95
        // percent in integer math, so 720 becomes 684.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qpd_cdv_main.getLayoutParams();
        params.width = HandleUnit.xdpi * 95 / 100;
        qpd_cdv_main.setLayoutParams(params);

        // Only category 3 shows a picture. For other categories the image view keeps its layout
        // visibility and q_image is never read.
        if (Question.getCategory() == 3) {
            qpd_img_pic_question.setVisibility(View.VISIBLE);
            // The picture is decoded from the base64 string and scaled with FIT_CENTER, so the
            // whole image fits inside the view without cropping.
            HandleUnit.HandleImages.LoadBase64InImageView(qpd_img_pic_question, Question.getQ_image(), false, false, ImageView.ScaleType.FIT_CENTER);
        }
        qpd_txt_question.setText(Question.getTitle());
        // The answers appear in the same order as stored, so the first slot always holds ans_1.
        qpd_txt_ans_1.setText(Question.getAns_json().getAns_1());
        qpd_txt_ans_2.setText(Question.getAns_json().getAns_2());
        qpd_txt_ans_3.setText(Question.getAns_json().getAns_3());
        qpd_txt_ans_4.setText(Question.getAns_json().getAns_4());
        // the editor stores the correct answer as ans_1
        qpd_txt_ans_1.setBackgroundResource(R.drawable.green_answer_btn);

        qpd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
