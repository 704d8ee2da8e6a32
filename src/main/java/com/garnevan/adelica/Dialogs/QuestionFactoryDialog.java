/*
 * A hub for user-written questions. A three-column grid lists the game categories from
 * PublicFunctions.gameTypeItems. One button opens the user's own questions through the given
 * FragmentManager, and another starts QuestionRecheckActivity. Neither button closes this dialog,
 * so it is still showing when the user comes back.
 */
package com.garnevan.adelica.Dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.QuestionRecheckActivity;
import com.garnevan.adelica.Adapters.CategoryListAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

public class QuestionFactoryDialog extends MasterDialog {

    private CardView qfd_cdv_main;
    private PushImageView qfd_btn_close;
    private RecyclerView qfd_rcv_categories;
    private StrokeTextView qfd_btn_my_questions, qfd_btn_recheck;
    private FragmentActivity mActivity;
    /**
     * This is only used to show UserDesignedQuestionDialog, which takes a FragmentManager and a
     * tag instead of being shown like this Dialog.
     */
    private FragmentManager fragmentManager;

    public QuestionFactoryDialog(FragmentActivity activity, FragmentManager fragmentManager) {
        super(activity);
        mActivity = activity;
        this.fragmentManager = fragmentManager;
    }

    private void initViews() {
        qfd_cdv_main = findViewById(R.id.qfd_cdv_main);
        qfd_btn_close = findViewById(R.id.qfd_btn_close);
        qfd_rcv_categories = findViewById(R.id.qfd_rcv_categories);
        qfd_btn_my_questions = findViewById(R.id.qfd_btn_my_questions);
        qfd_btn_recheck = findViewById(R.id.qfd_btn_recheck);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.question_factory_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        // The cast requires a LinearLayout parent in question_factory_dialog. The width is 95
        // percent in integer math, so 1080 becomes 1026.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qfd_cdv_main.getLayoutParams();
        params.width = HandleUnit.xdpi * 95 / 100;
        qfd_cdv_main.setLayoutParams(params);

        // Three columns means ten categories fill four rows, with a single item in the last row.
        qfd_rcv_categories.setLayoutManager(new GridLayoutManager(mActivity, 3));
        // The adapter receives the shared category list itself, so it reflects whatever
        // gameTypeItems holds when the dialog is created.
        qfd_rcv_categories.setAdapter(new CategoryListAdapter(mActivity, PublicFunctions.gameTypeItems, R.layout.category_item));

        qfd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        qfd_btn_my_questions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // It is shown with an empty tag, so each press shows another instance on top of
                // any open one.
                new UserDesignedQuestionDialog(mActivity).show(fragmentManager, "");
            }
        });
        qfd_btn_recheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The music flag is cleared before the activity is started, as in
                // ChallengePreviewDialog.
                PublicFunctions.mStopMusic = false;
                mActivity.startActivity(new Intent(mActivity, QuestionRecheckActivity.class));
            }
        });
    }
}
