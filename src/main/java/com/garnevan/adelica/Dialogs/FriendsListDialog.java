/*
 * Shows the user's friend list in a one-column list sized from HandleUnit's dimensions, with a
 * close button. The list is filled only when PublicFunctions.getFriendList runs its callback,
 * which reads the shared PublicFunctions.MyFriendLsit. An empty list instead shows a no-data
 * message and a button that closes the dialog and asks the main page to start a friend search. The
 * optional clan id is passed through to the adapter unchanged.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Adapters.FriendsDialogAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

public class FriendsListDialog extends MasterDialog {

    private Activity mActivity;
    private PushImageView md_btn_close;
    private RecyclerView flf_rcv_main;
    private StrokeTextView flf_btn_search_friends;
    private StrokeTextView flf_txt_no_data;

    /**
     * Stays 0 when the single-argument constructor is used; the two-argument constructor supplies
     * a clan id for the adapter.
     */
    private Long clanid = 0L;

    public FriendsListDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public FriendsListDialog(Activity activity , Long clanid) {
        super(activity);
        this.clanid = clanid;
        mActivity = activity;
    }

    private void initViews() {
        flf_rcv_main = findViewById(R.id.flf_rcv_main);
        flf_btn_search_friends = findViewById(R.id.flf_btn_search_friends);
        flf_txt_no_data = findViewById(R.id.flf_txt_no_data);
        md_btn_close = findViewById(R.id.md_btn_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friend_list_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        // The cast needs a RelativeLayout parent. The list is sized with integer math to 95
        // percent of HandleUnit.xdpi wide and 75 percent of HandleUnit.ydpi tall, so values of
        // 1080 and 1920 give 1026 by 1440.
        RelativeLayout.LayoutParams glf_rcv_main_params = (RelativeLayout.LayoutParams) flf_rcv_main.getLayoutParams();
        glf_rcv_main_params.width = HandleUnit.xdpi * 95 / 100;
        glf_rcv_main_params.height = HandleUnit.ydpi * 75 / 100;
        flf_rcv_main.setLayoutParams(glf_rcv_main_params);

        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The adapter and layout manager are set inside the callback, so the list stays empty
        // until the callback runs. Both the adapter and the emptiness check read the shared list
        // at that moment.
        PublicFunctions.getFriendList(new Runnable() {
            @Override
            public void run() {
                flf_rcv_main.setAdapter(new FriendsDialogAdapter(mActivity, clanid, PublicFunctions.MyFriendLsit , R.layout.friend_list_item));
                flf_rcv_main.setLayoutManager(new GridLayoutManager(mActivity, 1));

                if (PublicFunctions.MyFriendLsit.size() == 0) {
                    flf_txt_no_data.setVisibility(View.VISIBLE);
                    flf_btn_search_friends.setVisibility(View.VISIBLE);
                    flf_btn_search_friends.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses this dialog first, then calls the main page handler, a
                            // static field on MainPageActivity that must already be set at that
                            // point.
                            dismiss();
                            MainPageActivity.mainPageHandler.readyToSearchFriends();
                        }
                    });
                } else {
                    flf_txt_no_data.setVisibility(View.GONE);
                    flf_btn_search_friends.setVisibility(View.GONE);
                }
            }
        });

    }

}
