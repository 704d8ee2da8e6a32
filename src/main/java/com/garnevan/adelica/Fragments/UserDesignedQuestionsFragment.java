/*
 * Lists the questions the signed-in user designed, fetched for a mode string passed in through the
 * fragment arguments. newInstance stores that mode under "mode", and onCreateView copies it into
 * Mode before calling getQuestionList. getQuestionList sends the mode and user id, stores the
 * returned list in questions and then runs the given Runnable. The Runnable either attaches an
 * adapter using the user_question_item layout or shows the no-data text when the list is empty. A
 * failed request opens a connection dialog whose retry repeats the call with the same Runnable.
 */
package com.garnevan.adelica.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.UserDesignQuestionAdapter;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.QuestionItem;
import com.garnevan.adelica.Models.QuestionModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDesignedQuestionsFragment extends Fragment {
    /**
     * Request mode sent to the server. It is read inside getQuestionList, so it must be set from
     * the arguments before the first call.
     */
    private String Mode;
    private RecyclerView udqf_rcv_main;
    private Context mContext;
    private StrokeTextView udqf_txt_no_data;
    private ArrayList<QuestionItem> questions;

    /**
     * Wraps the mode in an arguments Bundle so onCreateView can read it back under the "mode" key.
     */
    public static UserDesignedQuestionsFragment newInstance(String mode) {
        UserDesignedQuestionsFragment FG = new UserDesignedQuestionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        FG.setArguments(bundle);
        return FG;
    }

    public void UserDesignedQuestionsFragment() {
    }

    private void initViews(View view) {
        udqf_rcv_main = view.findViewById(R.id.udqf_rcv_main);
        udqf_txt_no_data = view.findViewById(R.id.udqf_txt_no_data);
    }

    /**
     * Shows a progress dialog, then queues the request asynchronously. The list lands in questions
     * before afterrun runs, and a retry reuses the same afterrun.
     */
    public void getQuestionList(Runnable afterrun) {
        String inPutJSON = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "userid"}, new String[]{
                this.Mode, String.valueOf(PublicFunctions.user_info.getId())
        });

        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());
        Call<QuestionModel> call = PublicFunctions.retroInterface.getUserQuetionsList(inPutJSON);
        call.enqueue(new Callback<QuestionModel>() {
            @Override
            public void onResponse(Call<QuestionModel> call, Response<QuestionModel> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                // Retrofit leaves body() null for unsuccessful HTTP responses. The connection
                // dialog is given the error body and a retry action.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getQuestionList(afterrun);
                        }
                    });
                } else {
                    // A successful response resets the retry counter shared through
                    // NoInternetDialog.
                    NoInternetDialog.retry_count = 0;
                    questions = response.body().getResponse();
                    afterrun.run();
                }
            }

            @Override
            public void onFailure(Call<QuestionModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getQuestionList(afterrun);
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        View mView = inflater.inflate(R.layout.user_designed_question_fragment, container, false);
        initViews(mView);

        // Falls back to "" when no mode was supplied. This is set before getQuestionList below,
        // which reads Mode into the request.
        Mode = getArguments().getString("mode", "");

        getQuestionList(new Runnable() {
            @Override
            public void run() {
                // An adapter is created only for a non-empty list. With zero questions the
                // RecyclerView stays without an adapter and the no-data text is made visible
                // instead.
                if (questions.size() > 0) {
                    udqf_rcv_main.setAdapter(new UserDesignQuestionAdapter(getActivity(), questions, R.layout.user_question_item));
                    udqf_rcv_main.setLayoutManager(new GridLayoutManager(mContext, 1));
                } else
                    udqf_txt_no_data.setVisibility(View.VISIBLE);
            }
        });

        return mView;
    }
}
