/*
 * Fetches one clan war by its id and shows both clans' logos, titles and war points, plus a list
 * of member results. refreshData drives the flow: it calls getWarData, which posts a GET_WAR
 * request and, once a reply with an OK status arrives, stores it in warItem and runs the callback
 * that fills the screen. onCreate loads once with no follow-up and lets the swipe gesture repeat
 * the load, passing a callback that stops the refresh spinner. Connection problems open a retry
 * prompt whose button repeats the same request with the same callback.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnevan.adelica.Adapters.WarResultAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.ClanWarModel;
import com.garnevan.adelica.Models.WarItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WarResultDialog extends MasterDialog {
    private PushImageView wrd_img_my_clan_logo;
    private PushImageView wrd_img_opp_clan_logo;
    private AutoResizeTextView wrd_txt_my_clan_title;
    private AutoResizeTextView wrd_txt_my_clan_result;
    private AutoResizeTextView wrd_txt_opp_clan_title;
    private AutoResizeTextView wrd_txt_opp_clan_result;
    private SwipeRefreshLayout wrd_srl_player_info;
    private RecyclerView wrd_rcv_player_info;
    private StrokeTextView wrd_btn_ok;
    private StrokeTextView wrd_txt_player_info;
    private PushImageView wrd_btn_close;
    /**
     * Holds the latest war returned by getWarData; it is null until the first successful reply,
     * and refreshData's callback reads it only after that.
     */
    WarItem warItem;
    long war_id;
    Activity mActivity;

    public WarResultDialog(Activity context, long war_id) {
        super(context);
        this.war_id = war_id;
        this.mActivity=context;
    }

    private void initViews() {
        wrd_img_my_clan_logo = findViewById(R.id.wrd_img_my_clan_logo);
        wrd_txt_my_clan_title = findViewById(R.id.wrd_txt_my_clan_title);
        wrd_txt_my_clan_result = findViewById(R.id.wrd_txt_my_clan_result);
        wrd_img_opp_clan_logo = findViewById(R.id.wrd_img_opp_clan_logo);
        wrd_txt_opp_clan_title = findViewById(R.id.wrd_txt_opp_clan_title);
        wrd_txt_opp_clan_result = findViewById(R.id.wrd_txt_opp_clan_result);
        wrd_srl_player_info = findViewById(R.id.wrd_srl_player_info);
        wrd_rcv_player_info = findViewById(R.id.wrd_rcv_player_info);
        wrd_btn_ok = findViewById(R.id.wrd_btn_ok);
        wrd_txt_player_info = findViewById(R.id.wrd_txt_player_info);
        wrd_btn_close = findViewById(R.id.wrd_btn_close);

    }


    /**
     * Builds the request body from the mode and war_id pairs and sends it asynchronously through
     * Retrofit; afterRun runs only when a body is present and its status contains OK.
     */
    private void getWarData(final Runnable afterRun) {
        String jsonInput = HandleUnit.HandleString.CreateInputJSON(new String[]{
                        "mode",
                        "war_id"
                },
                new String[]{
                        "GET_WAR",
                        String.valueOf(war_id)
                });
        PublicFunctions.retroInterface.getWarData(jsonInput).enqueue(new Callback<ClanWarModel>() {
            @Override
            public void onResponse(Call<ClanWarModel> call, Response<ClanWarModel> response) {
                // A missing body, as with an error response code, opens the connection prompt on
                // HandleUnit.currentActivity with the error body; clicking it calls getWarData
                // again with the same afterRun.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getWarData(afterRun);
                        }
                    });
                } else {
                    // Any parsed body resets the shared retry counter, even when its status is not
                    // OK, and in that case neither warItem nor the screen changes.
                    NoInternetDialog.retry_count = 0;
                    if (response.body().getStatus().contains("OK")) {
                        warItem = response.body().getResponse();
                        afterRun.run();
                    }
                }
            }

            @Override
            public void onFailure(Call<ClanWarModel> call, Throwable t) {
                Log.d("ERR_GET_ACTIVE_WAR", t.toString());
                // Network or parsing failures are logged and then handled like a missing body, but
                // with no error body to show.
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getWarData(afterRun);
                    }
                });
            }
        });
    }

    /**
     * Redraws the dialog from fresh data; runnable may be null and runs last, after the views are
     * filled and HandleUnit's progress dialog is closed.
     */
    public void refreshData(final Runnable runnable) {
        getWarData(new Runnable() {
            @Override
            public void run() {
                // Each logo URL joins the PublicFunctions.clan prefix with a logo name, taken from
                // the user's own clan data for one side and from warItem for the opponent.
                Picasso.get().load(PublicFunctions.clan+PublicFunctions.user.getResponse().getCalnData().getCaln_logo())
                        .into(wrd_img_my_clan_logo);
                Picasso.get().load(PublicFunctions.clan+warItem.getOpp_clan_logo()).into(wrd_img_opp_clan_logo);
                wrd_txt_my_clan_title.setText(PublicFunctions.user.getResponse().getCalnData().getClan_title());
                wrd_txt_opp_clan_title.setText(warItem.getOpp_clan_title());
                wrd_txt_my_clan_result.setText(String.valueOf(warItem.getWar_point()));
                wrd_txt_opp_clan_result.setText(String.valueOf(warItem.getOpp_war_point()));
                // The first load creates the adapter along with a one-column GridLayoutManager,
                // and later loads pass the new member list to that same adapter through Refresh,
                // so neither is rebuilt. In both branches the label reads the txtPlayersCount
                // string, then a space, then the member count, so with 12 members it ends in "
                // 12".
                if (wrd_rcv_player_info.getAdapter() != null) {
                    ((WarResultAdapter) wrd_rcv_player_info.getAdapter()).Refresh(warItem.getMembers());
                    wrd_txt_player_info.setText(mActivity.getString(R.string.txtPlayersCount)+" " + warItem.getMembers().size());
                } else {
                    wrd_rcv_player_info.setAdapter(new WarResultAdapter(mActivity, warItem.getMembers()));
                    wrd_rcv_player_info.setLayoutManager(new GridLayoutManager(mActivity, 1));
                    wrd_txt_player_info.setText(mActivity.getString(R.string.txtPlayersCount)+" " + warItem.getMembers().size());
                }
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.war_result_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window fills the screen and, on KitKat and newer, draws under a translucent status
        // bar.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        wrd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        wrd_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Starts the first load with no follow-up; the swipe listener below reuses refreshData and
        // passes a callback that clears the refresh spinner.
        refreshData(null);
        wrd_srl_player_info.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(new Runnable() {
                    @Override
                    public void run() {
                        wrd_srl_player_info.setRefreshing(false);
                    }
                });
            }
        });
    }

}
