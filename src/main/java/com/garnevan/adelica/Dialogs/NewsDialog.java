/*
 * Shows the current user's messages in a list sized to part of the screen, then tells the server
 * which broadcast messages were read. onCreate fills the list from the shared
 * PublicFunctions.messageItems and asks PublicFunctions.getMessages to reload it. When the reload
 * finishes, the adapter is refreshed and SendReadedMessages sends the IDs picked by
 * getSendToAllRead. SendReadedMessages shows a progress dialog around an asynchronous request. On
 * an empty body or a network failure it offers a retry that repeats the same call with the same
 * arguments.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.NewsAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsDialog extends MasterDialog{
    private RecyclerView md_rcv_main;
    private CardView md_cdv_main;
    private PushImageView md_btn_close;
    /**
     * Passed only to NewsAdapter; the read-marking request takes the user ID from
     * PublicFunctions.user_info instead.
     */
    private long UserID;
    private Activity mActivity;
    public NewsDialog(Activity activity, long UserID) {
        super(activity);
        this.UserID = UserID;
        this.mActivity = activity;
    }
    /**
     * messages_id is a JSON array string of message IDs; afterRun runs only after a response with
     * a non-null body.
     */
    private void SendReadedMessages(String messages_id, Runnable afterRun) {
        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);

        // Keys and values pair by position: mode, the ID list, then the current user's ID.
        String input=HandleUnit.HandleString.CreateInputJSON(new String[]{"mode","sta_readed","userid"}
                ,new String[]{"SET_SEND_TO_ALL_READED",messages_id,String.valueOf(PublicFunctions.user_info.getId())});

        Call<String> call = PublicFunctions.retroInterface.UpdateMessages(input);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();

                // A null body counts as a failure, and the error body is handed to the connection
                // check. Its retry listener re-enters this method, which opens the progress dialog
                // again.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SendReadedMessages(messages_id,afterRun);
                        }
                    });

                } else {
                    // Success resets NoInternetDialog's shared counter, so later outages get the
                    // full set of automatic retries.
                    NoInternetDialog.retry_count = 0;
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendReadedMessages(messages_id,afterRun);
                    }
                });
            }
        });
    }

    private void initViews(){
        md_rcv_main=findViewById(R.id.md_rcv_main);
        md_cdv_main=findViewById(R.id.md_cdv_main);
        md_btn_close=findViewById(R.id.md_btn_close);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ////Make Dialog Transparent and Custom Layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //// InitViews Of Dialog
        initViews();
        ////change Layout Size
        LinearLayout.LayoutParams param =  (LinearLayout.LayoutParams) md_rcv_main.getLayoutParams();
        // Multiplies before the integer division, so with an xdpi of 1000 the width is 900; the
        // height is likewise 75 percent of ydpi.
        param.width = (HandleUnit.xdpi * 90)/100;
        param.height = (HandleUnit.ydpi * 75)/100;
        md_rcv_main.setLayoutParams(param);
        // The adapter starts with the cached list, so the dialog shows items before the reload
        // completes.
        md_rcv_main.setAdapter(new NewsAdapter(mActivity, UserID, PublicFunctions.messageItems));
        md_rcv_main.setLayoutManager(new GridLayoutManager(mActivity, 1));
        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDialog.this.dismiss();
            }
        });
        PublicFunctions.getMessages(PublicFunctions.user_info.getId(), new Runnable() {
            @Override
            public void run() {
                // An existing adapter is reused through Refresh rather than replaced.
                if (md_rcv_main.getAdapter() != null) {
                    ((NewsAdapter) md_rcv_main.getAdapter()).Refresh(PublicFunctions.messageItems);
                } else {
                    md_rcv_main.setAdapter(new NewsAdapter(mActivity, UserID, PublicFunctions.messageItems));
                    md_rcv_main.setLayoutManager(new GridLayoutManager(mActivity, 1));
                }
                // Runs after the reload, so the IDs come from the fresh list; the empty follow-up
                // means nothing extra happens on success.
                SendReadedMessages(getSendToAllRead(), new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    private String getSendToAllRead() {
        List<Long> items = new ArrayList<>();
        // Expects every item to have a non-null option field, since equals is called on it.
        for (int i = 0; i < PublicFunctions.messageItems.size(); i++) {
            if (PublicFunctions.messageItems.get(i).getOption_field().equals("SEND_TO_ALL"))
                items.add(PublicFunctions.messageItems.get(i).getId());
        }
        // For matching IDs 4 and 9 this yields "[4,9]"; with no matches it yields "[]".
        return new Gson().toJson(items);
    }
}
