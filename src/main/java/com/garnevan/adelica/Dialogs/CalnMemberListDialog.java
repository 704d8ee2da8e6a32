/*
 * Shows the user's friend list through a clan-member adapter, sized from HandleUnit's xdpi and
 * ydpi, with a close button. When getFriendList runs its callback, the shared
 * PublicFunctions.MyFriendLsit is passed to ClanMemberListAdapter along with clanid. An empty list
 * shows a no-data label and a search button that only dismisses the dialog.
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

import com.garnevan.adelica.Adapters.ClanMemberListAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import static com.garnevan.adelica.Units.PublicFunctions.getFriendList;

public class CalnMemberListDialog extends MasterDialog {

    Activity mActivity;
    StrokeTextView flf_btn_search_friends, flf_txt_no_data;
    RecyclerView flf_rcv_main;
    PushImageView md_btn_close;

    /**
     * Stays 0 when the one-argument constructor is used; the two-argument form replaces it with
     * whatever is passed, null included.
     */
    Long clanid = Long.valueOf(0);

    public CalnMemberListDialog(Activity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
    }

    public CalnMemberListDialog(Activity mActivity,Long clanid ) {
        super(mActivity);
        this.clanid=clanid;
        this.mActivity = mActivity;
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
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friend_list_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        initViews();
        // The cast requires the RecyclerView's parent in friend_list_dialog to be a
        // RelativeLayout. Each size is multiplied before dividing: xdpi 720 and ydpi 1280 give a
        // list of 684 by 960.
        RelativeLayout.LayoutParams flf_rcv_mainLayoutParams = (RelativeLayout.LayoutParams) flf_rcv_main.getLayoutParams();
        flf_rcv_mainLayoutParams.width = HandleUnit.xdpi * 95 / 100;
        flf_rcv_mainLayoutParams.height = HandleUnit.ydpi * 75 / 100;
        flf_rcv_main.setLayoutParams(flf_rcv_mainLayoutParams);

        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter is built inside the callback, so it gets the shared list as it stands when
        // the callback runs.
        getFriendList(new Runnable() {
            @Override
            public void run() {
                flf_rcv_main.setAdapter(new ClanMemberListAdapter(mActivity, PublicFunctions.MyFriendLsit, R.layout.friend_list_item,clanid));
                flf_rcv_main.setLayoutManager(new GridLayoutManager(mActivity, 1));
                // The adapter is attached even when the list is empty; only the label and button
                // visibility change.
                if (PublicFunctions.MyFriendLsit.size() == 0) {
                    flf_txt_no_data.setVisibility(View.VISIBLE);
                    flf_btn_search_friends.setVisibility(View.VISIBLE);
                    flf_btn_search_friends.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });
                } else {
                    // Hides both views again, so what is shown depends only on the list size at
                    // the time of this callback.
                    flf_txt_no_data.setVisibility(View.GONE);
                    flf_btn_search_friends.setVisibility(View.GONE);
                }

            }
        });

    }


}
