/*
 * Shows a side-by-side summary of a clan war that the caller already holds as a WarItem: player
 * counts, games still to play, point and time totals, logos and titles. onCreate binds the views
 * and calls getWarSummery, which shows a progress dialog and posts a GET_WAR_SUMMERY request for
 * the war's id. It stores the reply in gameSummeryModel and then runs the callback that fills the
 * views. Titles and the opponent's logo come from the WarItem passed in, not from the reply, and
 * failed or empty replies open a retry prompt that repeats the whole request.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.GameSummeryModel;
import com.garnevan.adelica.Models.WarItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WarSummeryDialog extends MasterDialog {
    private PushImageView wsd_img_my_clan_logo;
    private PushImageView wsd_img_opp_clan_logo;
    private AutoResizeTextView wsd_txt_my_clan_title;
    private AutoResizeTextView wsd_txt_opp_clan_title;
    private AutoResizeTextView wsd_txt_our_players_count;
    private AutoResizeTextView wsd_txt_our_remaining_games;
    private AutoResizeTextView wsd_txt_our_points;
    private AutoResizeTextView wsd_our_times;
    private AutoResizeTextView wsd_txt_opp_players_count;
    private AutoResizeTextView wsd_txt_opp_remaining_games;
    private AutoResizeTextView wsd_txt_opp_points;
    private AutoResizeTextView wsd_opp_times;
    private PushImageView wsd_btn_close;
    /**
     * Supplied by the caller and never reloaded here; its id selects the summary, and it provides
     * the opponent's title and logo.
     */
    private WarItem WarItem;
    private Activity mActivity;
    /**
     * Null until the first reply with a body arrives; the fill callback reads it only after
     * getWarSummery has set it.
     */
    private GameSummeryModel gameSummeryModel;

    public WarSummeryDialog(final Activity context, WarItem item) {
        super(context);
        this.WarItem=item;
        this.mActivity=context;
    }

    private void getWarSummery(final Runnable afterRun){
        String inputJson= HandleUnit.HandleString.CreateInputJSON(new String[]{"mode","war_id"},
                new String[]{"GET_WAR_SUMMERY",String.valueOf(WarItem.getId())});
        // Shown before each request, retries included.
        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface.getWarSummery(inputJson).enqueue(new Callback<GameSummeryModel>() {
            @Override
            public void onResponse(Call<GameSummeryModel> call, Response<GameSummeryModel> response) {
                // Any HTTP reply resets the shared retry counter and closes the progress dialog
                // before the body is checked.
                NoInternetDialog.retry_count=0;
                HandleUnit.HandleApplication.CloseProgressDialog();
                // A null body opens the connection prompt with the error body, and its button
                // calls getWarSummery again with the same afterRun.
                if (response.body()==null){
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getWarSummery(afterRun);
                        }
                    });
                }else {
                    gameSummeryModel=response.body();
                    afterRun.run();

                }
            }

            @Override
            public void onFailure(Call<GameSummeryModel> call, Throwable t) {
                // On a transport failure only the retry prompt is shown, with no error body;
                // retrying shows the progress dialog again.
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getWarSummery(afterRun);
                    }
                });
            }
        });
    }

    private void initViews() {
        wsd_txt_our_players_count = findViewById(R.id.wsd_txt_our_players_count);
        wsd_txt_our_remaining_games = findViewById(R.id.wsd_txt_our_remaining_games);
        wsd_txt_our_points = findViewById(R.id.wsd_txt_our_points);
        wsd_our_times = findViewById(R.id.wsd_our_times);
        wsd_txt_opp_players_count = findViewById(R.id.wsd_txt_opp_players_count);
        wsd_txt_opp_remaining_games = findViewById(R.id.wsd_txt_opp_remaining_games);
        wsd_txt_opp_points = findViewById(R.id.wsd_txt_opp_points);
        wsd_opp_times = findViewById(R.id.wsd_opp_times);
        wsd_btn_close =  findViewById(R.id.wsd_btn_close);
        wsd_txt_opp_clan_title =  findViewById(R.id.wsd_txt_opp_clan_title);
        wsd_txt_my_clan_title =  findViewById(R.id.wsd_txt_my_clan_title);
        wsd_img_my_clan_logo = findViewById(R.id.wsd_img_my_clan_logo);
        wsd_img_opp_clan_logo =  findViewById(R.id.wsd_img_opp_clan_logo);



    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, since requestWindowFeature has to be
        // called before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.war_summery_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wsd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getWarSummery(new Runnable() {
            @Override
            public void run() {
                // For each side, the remaining games are all_gamers minus played_gamers, so 10
                // players of whom 7 have played shows 3. Points and times are the summed values
                // from the reply.
                wsd_txt_our_players_count.setText(String.valueOf(gameSummeryModel.getOur_summey().getAll_gamers()));
                wsd_txt_our_remaining_games.setText(String.valueOf(gameSummeryModel.getOur_summey().getAll_gamers()-
                        gameSummeryModel.getOur_summey().getPlayed_gamers()));
                wsd_txt_our_points.setText(String.valueOf(gameSummeryModel.getOur_summey().getSum_user_point()));
                wsd_our_times.setText(String.valueOf(gameSummeryModel.getOur_summey().getSum_user_time()));
                wsd_txt_opp_players_count.setText(String.valueOf(gameSummeryModel.getOpp_summey().getAll_gamers()));
                wsd_txt_opp_remaining_games.setText(String.valueOf(gameSummeryModel.getOpp_summey().getAll_gamers()-
                        gameSummeryModel.getOpp_summey().getPlayed_gamers()));
                wsd_txt_opp_points.setText(String.valueOf(gameSummeryModel.getOpp_summey().getSum_user_point()));
                wsd_opp_times.setText(String.valueOf(gameSummeryModel.getOpp_summey().getSum_user_time()));

                // The own clan's logo and title come from the logged-in user's clan data and the
                // opponent's from the WarItem, with each logo URL being PublicFunctions.clan
                // followed by the logo name.
                Picasso.get().load(PublicFunctions.clan+PublicFunctions.user.getResponse().getCalnData().getCaln_logo())
                        .into(wsd_img_my_clan_logo);
                Picasso.get().load(PublicFunctions.clan+WarItem.getOpp_clan_logo()).into(wsd_img_opp_clan_logo);
                wsd_txt_my_clan_title.setText(PublicFunctions.user.getResponse().getCalnData().getClan_title());
                wsd_txt_opp_clan_title.setText(WarItem.getOpp_clan_title());

            }
        });

    }

}
