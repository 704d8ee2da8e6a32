/*
 * Shows the prediction leaderboard together with the current user's own points.
 * getLearderBoardList requests the "LEADERBOARD" mode for the user's id, stores the returned list
 * and points in fields, and then runs a callback. onCreateView's callback builds the adapter and
 * fills the points label. It also makes that label scroll the list to the user's row, which
 * findMyPos locates by matching the user id against each entry's friend id.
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

import com.garnevan.adelica.Adapters.PredictionLeaderboardAdapter;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.FriendItem;
import com.garnevan.adelica.Models.FriendModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PredictionLeaderBoardFragment extends Fragment {

    private RecyclerView plbd_rcv_main;
    private Context mContext;
    /**
     * Set only by a successful response; findMyPos reads it, which is why the label's click
     * listener is attached only after the list arrives.
     */
    private ArrayList <FriendItem> LearderList;
    private StrokeTextView plbd_txt_my_record;
    /**
     * Points the server reports for the current user, shown after the localized points label.
     */
    private int userPts;


    public static PredictionLeaderBoardFragment newInstance() {

        return new PredictionLeaderBoardFragment();
    }
    private void initViews(View view){
        plbd_rcv_main = view.findViewById(R.id.plbd_rcv_main);
        plbd_txt_my_record = view.findViewById(R.id.plbd_txt_my_record);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        View view = inflater.inflate(R.layout.prediction_leaderboard_fragment, container, false);
        initViews(view);

        getLearderBoardList(new Runnable() {
            @Override
            public void run() {
                plbd_rcv_main.setAdapter(new PredictionLeaderboardAdapter(getActivity(), LearderList, R.layout.prediction_leaderboard_item));
                plbd_rcv_main.setLayoutManager(new GridLayoutManager(mContext, 1));

                // Example: a response of 120 points makes the label read the lblYourPts string, a
                // space, then 120.
                plbd_txt_my_record.setText(getString(R.string.lblYourPts) + " "+userPts);

                plbd_txt_my_record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: if the user's entry is third in the list, findMyPos returns 2
                        // and the list scrolls there; when the user is absent it returns -1 and
                        // nothing scrolls.
                        int myPos = findMyPos();
                        if (myPos >= 0)
                            plbd_rcv_main.smoothScrollToPosition(myPos);
                    }
                });

                HandleUnit.HandleAnimations.BounceAnimation(plbd_txt_my_record,0.9f,1000);
            }
        });

        return view;
    }

    /**
     * Scans from the top, so the first matching entry wins if the user appears more than once; an
     * empty list returns -1.
     */
    private int findMyPos(){
        for (int i = 0; i < LearderList.size(); i++) {
            if(LearderList.get(i).getFriend_id()==PublicFunctions.user_info.getId()){
                return i;
            }
        }
        return  -1;

    }

    /**
     * A null body shows ShowCheckConnection with the error body and a retry that calls this method
     * again with the same afterRun. Success resets NoInternetDialog.retry_count to 0 and stores
     * the points and the list before afterRun, so the callback sees the new values.
     */
    public void getLearderBoardList(final Runnable afterRun) {
        String JSON_DATA = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "userid"}, new String[]{"LEADERBOARD", String.valueOf(PublicFunctions.user_info.getId())});
        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());

        PublicFunctions.retroInterface.getPredictionsLeaderboard(JSON_DATA).enqueue(new Callback<FriendModel>() {
            @Override
            public void onResponse(Call<FriendModel> call, Response<FriendModel> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getLearderBoardList(afterRun);
                        }
                    });
                } else {
                    NoInternetDialog.retry_count = 0;
                    userPts = response.body().getUser_pts();
                    LearderList = response.body().getResponse();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<FriendModel> call, Throwable t) {
                // Failures get the same retry dialog without an error body; afterRun does not run,
                // so the adapter and the label stay unset until a retry succeeds.
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getLearderBoardList(afterRun);
                    }
                });

            }
        });
    }
}
