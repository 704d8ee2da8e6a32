/*
 * Shows the user's own designed questions in a dialog with three tabs, each backed by a
 * UserDesignedQuestionsFragment created with a different request mode. onCreateView inflates the
 * layout, binds the views, builds the three fragments and wires the tab buttons. It then simulates
 * a click on the under-review tab so a list is visible at once; that click only works because
 * initFramLayout has already set the listeners. Tab clicks go through onClick, which swaps the
 * matching fragment into udqd_container, while a help icon loads a tutorial and shows it in an
 * AdelSpeakDialog.
 */
package com.garnevan.adelica.Dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Fragments.UserDesignedQuestionsFragment;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import java.util.ArrayList;

public class UserDesignedQuestionDialog extends DialogFragment implements View.OnClickListener {
    private ViewPager udqd_vp_pager;
    private StrokeTextView udqd_btn_not_confirmed;
    private StrokeTextView udqd_btn_confirmed;
    private StrokeTextView udqd_btn_under_review;
    private FrameLayout udqd_container;
    private Context mContext;
    /**
     * Filled by initFramLayout on each onCreateView: index 0 is the rejected list, 1 the submitted
     * list and 2 the new list, and onClick depends on this order.
     */
    private ArrayList<Fragment> fragments;
    private LinearLayout udqd_lay_main;
    private PushImageView md_btn_close;
    private AppCompatImageView udqd_img_help;

    public UserDesignedQuestionDialog() {
    }

    public UserDesignedQuestionDialog(Context context) {
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.user_designed_questions_dialog, container, false);
        // The title bar is removed here, before the dialog's content view is attached, because
        // requestFeature has to run before any content is set on the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mContext = getActivity();
        initViews(view);
        initFramLayout();
        // Runs onClick for the under-review tab, which marks it active and shows fragment index 2
        // as the opening tab; placed above initFramLayout it would do nothing, since no listener
        // would be set yet.
        udqd_btn_under_review.callOnClick();
        FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams) udqd_lay_main.getLayoutParams();
        // The main panel is sized to 95 percent of HandleUnit.xdpi wide and 90 percent of
        // HandleUnit.ydpi high, multiplying before the integer division; for an xdpi of 1080 that
        // is 102600/100 = 1026.
        layoutParams.width=HandleUnit.xdpi*95/100;
        layoutParams.height=HandleUnit.ydpi*90/100;
        udqd_lay_main.setLayoutParams(layoutParams);
        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        udqd_img_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicFunctions.getTuterial("QUESTION_FACTORY_HELP", new Runnable() {
                    @Override
                    public void run() {
                        new AdelSpeakDialog(getActivity(), PublicFunctions.tuterialItems, new Runnable() {
                            @Override
                            public void run() {
                                // Once the tutorial dialog finishes, the shared tutorial item list
                                // is replaced with an empty one, and a log event carries the
                                // current user's id.
                                PublicFunctions.tuterialItems=new ArrayList<>();
                                PublicFunctions.sendFirebaseLogEvent("help_on_question_factory",
                                        new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                            }
                        }).show();
                    }
                });

            }
        });
        return view;
    }

    private void initViews(View view) {
        udqd_vp_pager = view.findViewById(R.id.udqd_vp_pager);
        udqd_btn_not_confirmed = view.findViewById(R.id.udqd_btn_not_confirmed);
        udqd_btn_confirmed = view.findViewById(R.id.udqd_btn_confirmed);
        udqd_btn_under_review = view.findViewById(R.id.udqd_btn_under_review);
        udqd_container = view.findViewById(R.id.udqd_container);
        udqd_lay_main = view.findViewById(R.id.udqd_lay_main);
        md_btn_close = view.findViewById(R.id.md_btn_close);
        udqd_img_help=view.findViewById(R.id.udqd_img_help);

    }

    /**
     * Puts the given fragment into udqd_container in place of the current one, using the child
     * fragment manager; commitAllowingStateLoss lets the swap go through even after state is
     * saved, though it may then be lost on a state restore.
     */
    private void ChangeFramLayout(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.udqd_container, fragment).commitAllowingStateLoss();
    }

    private void initFramLayout() {
        fragments = new ArrayList<>();
        fragments.add(UserDesignedQuestionsFragment.newInstance("GET_REJECTED_QUESTIONS"));
        fragments.add(UserDesignedQuestionsFragment.newInstance("GET_SUBMITED_QUESTIONS"));
        fragments.add(UserDesignedQuestionsFragment.newInstance("GET_NEW_QUESTIONS"));
        udqd_btn_confirmed.setOnClickListener(this);
        udqd_btn_under_review.setOnClickListener(this);
        udqd_btn_not_confirmed.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every tab is set inactive first so that only the clicked one ends active; an id that
        // matches no case leaves all three inactive and the container unchanged.
        udqd_btn_confirmed.setStBackground(R.drawable.tab_back_inactive);
        udqd_btn_under_review.setStBackground(R.drawable.tab_back_inactive);
        udqd_btn_not_confirmed.setStBackground(R.drawable.tab_back_inactive);
        switch (view.getId()) {
            case R.id.udqd_btn_confirmed:

                // The confirmed tab shows the submitted-questions fragment at index 1, and the
                // same instance is reused each time this tab is picked.
                ChangeFramLayout(fragments.get(1));
                udqd_btn_confirmed.setStBackground(R.drawable.tab_back_active);
                break;

            case R.id.udqd_btn_not_confirmed:

                ChangeFramLayout(fragments.get(0));
                udqd_btn_not_confirmed.setStBackground(R.drawable.tab_back_active);
                break;


            case R.id.udqd_btn_under_review:

                ChangeFramLayout(fragments.get(2));
                udqd_btn_under_review.setStBackground(R.drawable.tab_back_active);
                break;
        }
    }
}
