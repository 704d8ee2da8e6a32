/*
 * Shows the user's battle requests in a list and marks them all read on the server when closed.
 * onCreate sets the list width to 90% of HandleUnit.xdpi. getMessages then posts a READ_BATTELS
 * request through retroInterface.getNews and stores the reply in messageItems. Its callback
 * attaches a BattelRequestAdapter. The close button and the back key both send
 * SET_READ_ALL_BATTELS through UpdateMessages and dismiss at once, without waiting for the reply.
 * Each network call shows a progress dialog. On a null body or a failure, each offers a retry
 * through PublicFunctions.ShowCheckConnection that repeats the same call with the same arguments.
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

import com.garnevan.adelica.Adapters.BattelRequestAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.MessageItem;
import com.garnevan.adelica.Models.MessageModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.garnevan.adelica.Units.PublicFunctions.retroInterface;
import static com.garnevan.dpakit.Units.HandleUnit.HandleApplication.CloseProgressDialog;
import static com.garnevan.dpakit.Units.HandleUnit.HandleApplication.ShowProgressDialog;
import static com.garnevan.dpakit.Units.HandleUnit.HandleString.CreateInputJSON;

public class BattelRequsetDialog extends MasterDialog {
    private Activity mActivity;
    private RecyclerView md_rcv_main;
    private CardView md_cdv_main;
    private PushImageView md_btn_close;
    private StrokeTextView md_txt_title;
    /**
     * Null until the first READ_BATTELS reply with a body; the adapter reads it in onCreate's
     * callback.
     */
    private ArrayList<MessageItem> messageItems;
    private long MatchID, UserID;

    public BattelRequsetDialog(Activity mActivity, long UserID) {
        super(mActivity);
        this.mActivity = mActivity;
        this.UserID = UserID;

    }

    /**
     * Sends the key names and their values as two parallel arrays, with the user id as a string;
     * afterRun runs only after a reply with a body.
     */
    private void getMessages(long UserID, Runnable afterRun) {
        ShowProgressDialog(mActivity);
        String strJSON = CreateInputJSON(new String[]{"mode", "userid"}, new String[]{"READ_BATTELS", String.valueOf(UserID)});
        Call<MessageModel> getNews = retroInterface.getNews(strJSON);
        getNews.enqueue(new Callback<MessageModel>() {
            @Override
            public void onResponse(Call<MessageModel> call, Response<MessageModel> response) {
                CloseProgressDialog();
                // Retrofit leaves the body null on a non-success status, so the error body goes to
                // the connection prompt, whose retry repeats this request.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getMessages(UserID, afterRun);
                                }
                            });
                } else {
                    // Resets the retry counter shared through NoInternetDialog on any reply with a
                    // body.
                    NoInternetDialog.retry_count = 0;
                    messageItems = response.body().getResponse();
                    // With no requests the dialog dismisses, but afterRun still runs and attaches
                    // an adapter over the empty list.
                    if (messageItems.size() == 0) {
                        dismiss();
                    }
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<MessageModel> call, Throwable t) {
                // Transport failures use the overload without an error body; its retry calls
                // getMessages again with the same user and callback.
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getMessages(UserID, afterRun);
                    }
                });
            }
        });
    }

    private void initViews() {
        md_rcv_main = findViewById(R.id.md_rcv_main);
        md_cdv_main = findViewById(R.id.md_cdv_main);
        md_btn_close = findViewById(R.id.md_btn_close);
        md_txt_title = findViewById(R.id.md_txt_title);
    }

    @Override
    public void onBackPressed() {
        // The empty callback means nothing waits for the reply; the signed-in user's id is sent in
        // the message_id field, and the dialog dismisses right away.
        UpdateMessages("SET_READ_ALL_BATTELS", PublicFunctions.user_info.getId(), new Runnable() {
            @Override
            public void run() {

            }
        });
        dismiss();

    }

    /**
     * Posts mode and message_id to retroInterface.UpdateMessages and runs afterRun only on a reply
     * with a body; null bodies and failures get the same retry prompt as getMessages.
     */
    private void UpdateMessages(String mode, long message_id, Runnable afterRun) {
        ShowProgressDialog(mActivity);
        String strJSON = CreateInputJSON(new String[]{"mode", "message_id"}, new String[]{mode, String.valueOf(message_id)});
        Call<String> UpdateMessages = retroInterface.UpdateMessages(strJSON);
        UpdateMessages.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    UpdateMessages(mode, message_id, afterRun);
                                }
                            });
                } else {
                    NoInternetDialog.retry_count = 0;
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UpdateMessages(mode, message_id, afterRun);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initViews();
        // The cast holds only while the RecyclerView's parent in news_dialog is a LinearLayout.
        // The width is multiplied before dividing, so an xdpi of 720 gives 648.
        LinearLayout.LayoutParams md_rcv_mainLayoutParams = (LinearLayout.LayoutParams) md_rcv_main.getLayoutParams();
        md_rcv_mainLayoutParams.width = HandleUnit.xdpi * 90 / 100;
        md_rcv_main.setLayoutParams(md_rcv_mainLayoutParams);

        md_txt_title.setText(mActivity.getString(R.string.lblBattelRequests));

        // The adapter and layout manager are set only once the reply arrives, so the list stays
        // blank while it loads.
        getMessages(UserID, new Runnable() {
            @Override
            public void run() {
                md_rcv_main.setAdapter(new BattelRequestAdapter(mActivity, MatchID, UserID, messageItems));
                md_rcv_main.setLayoutManager(new GridLayoutManager(mActivity, 1));
            }
        });

        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mark-all-read request as onBackPressed; the dialog dismisses before the
                // request completes.
                UpdateMessages("SET_READ_ALL_BATTELS", PublicFunctions.user_info.getId(), new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                dismiss();
            }
        });
    }


}
