/*
 * Lists leaderboard entries in a RecyclerView, each row showing avatar, username, cups as points
 * and a 1-based rank, with the current user's own row on a distinct background. The adapter keeps
 * its own list, replaced by Refresh or extended by AddData. Tapping the avatar opens the profile
 * for the entry's id. Tapping another user's name asks for confirmation, then shows a progress
 * dialog and sends a friend request for the entry's friend id.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Models.FriendItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PredictionLeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Private list filled with the caller's elements by the constructor, Refresh and AddData.
     */
    private List<FriendItem> data = new ArrayList<>();
    /**
     * Layout inflated for every row; it must contain the plbi_ and plbd_ ids that ItemView looks
     * up.
     */
    private int mLayoutID;
    private Activity mActivity;

    public PredictionLeaderboardAdapter(Activity activity, List<FriendItem> data, int LayoutID) {
        this.data.addAll(data);
        mLayoutID = LayoutID;
        mActivity = activity;
    }

    public void Refresh(List<FriendItem> newData) {
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public void AddData(List<FriendItem> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemView) holder).SetBindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemView extends RecyclerView.ViewHolder {
        PushImageView plbi_img_avatar;
        AutoResizeTextView plbi_txt_username, plbi_txt_pts, plbi_txt_row;
        RelativeLayout plbd_lay_back;

        View MyView;
        ItemView(View itemView) {
            super(itemView);
            plbi_img_avatar = itemView.findViewById(R.id.plbi_img_avatar);
            plbi_txt_username = itemView.findViewById(R.id.plbi_txt_username);
            plbi_txt_pts = itemView.findViewById(R.id.plbi_txt_pts);
            plbi_txt_row = itemView.findViewById(R.id.plbi_txt_row);
            plbd_lay_back = itemView.findViewById(R.id.plbd_lay_back);

            plbi_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps while the holder has no adapter position, which would otherwise
                    // index the list with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getId());
                }
            });

            plbi_txt_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The entry's friend id is compared with the logged-in user's id, so tapping
                    // one's own name opens no request dialog.
                    if (data.get(getAdapterPosition()).getFriend_id() != PublicFunctions.user_info.getId()) {
                        ShowRequestDialog();
                    }
                }
            });
            MyView = itemView;
        }

        void SetBindData(FriendItem item) {
            // The avatar URL is built by appending the item's avatar value to the
            // PublicFunctions.avatar prefix.
            Picasso.get().load(PublicFunctions.avatar + item.getAvatar()).into(plbi_img_avatar);
            plbi_txt_username.setText(item.getUsername());
            plbi_txt_pts.setText(String.valueOf(item.getCups()));
            // Rank follows list order: position 0 shows "1" and position 4 shows "5", so the order
            // of the supplied list decides the ranks.
            plbi_txt_row.setText(String.valueOf(getAdapterPosition() + 1));
            // Both branches set the background so a recycled holder never keeps the highlight from
            // the user's own row.
            if (item.getFriend_id() == PublicFunctions.user_info.getId()) {
                plbd_lay_back.setBackgroundResource(R.drawable.my_box_background);
            } else {
                plbd_lay_back.setBackgroundResource(R.drawable.box_background);
            }
        }

        /**
         * The position is read when Yes is pressed, not when the dialog opens, so the request goes
         * to whatever row the holder shows at that moment.
         */
        private void ShowRequestDialog() {
            final ConfirmDialog mDialog = new ConfirmDialog(mActivity)
                    .setMessage(R.string.messAreYouSureForFriendRequest)
                    .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                        @Override
                        public void onBtnYesClick() {
                            HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                            PublicFunctions.sendFriendRequest(data.get(getAdapterPosition()).getFriend_id());
                        }
                    });
            mDialog.show();
        }
    }
}
