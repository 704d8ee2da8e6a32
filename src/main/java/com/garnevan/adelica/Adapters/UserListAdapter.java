/*
 * Lists users with their avatar, badge, username and cup count in a row layout the caller chooses.
 * Avatar and badge images are loaded with Picasso from URLs formed by joining shared
 * PublicFunctions prefixes to each item's file names. Tapping an avatar opens that user's profile
 * through PublicFunctions.DisplayProfile with the item's id.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.userListItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Layout inflated for every row; it must contain fli_img_avatar, fli_img_badge,
     * fli_txt_username and ai_txt_cup.
     */
    private int mLayoutID;
    private Activity mActivity;
    /**
     * The adapter's own copy of the users, filled by the constructor, Refresh and AddData.
     */
    private List<userListItem> data = new ArrayList<>();

    public UserListAdapter(Activity mActivity, List<userListItem> list, int layout_id) {
        this.data.addAll(list);
        this.mLayoutID = layout_id;
        this.mActivity = mActivity;
    }

    public void Refresh(List<userListItem> list) {
        this.data.clear();
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends the users after the current ones, so 20 shown plus 10 added gives 30, then rebinds
     * every row.
     */
    public void AddData(List<userListItem> list) {
        this.data.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemView) holder).SetBindData(this.data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class ItemView extends RecyclerView.ViewHolder {

        View MyView;
        PushImageView fli_img_avatar, fli_img_badge;
        AutoResizeTextView fli_txt_username, ai_txt_cup;

        ItemView(View itemView) {
            super(itemView);

            fli_img_avatar = itemView.findViewById(R.id.fli_img_avatar);
            fli_txt_username = itemView.findViewById(R.id.fli_txt_username);
            fli_img_badge = itemView.findViewById(R.id.fli_img_badge);
            ai_txt_cup = itemView.findViewById(R.id.ai_txt_cup);
            // Only the avatar is clickable. The user id is read at click time and nothing happens
            // while the row has no adapter position.
            fli_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getId());
                }
            });
            MyView = itemView;
        }

        void SetBindData(userListItem item) {
            // Each URL is the matching shared prefix followed by the item's avatar or badge name.
            Picasso.get().load(PublicFunctions.avatar+item.getAvatar()).into(fli_img_avatar);
            Picasso.get().load(PublicFunctions.badge+item.getBadge_name()).into(fli_img_badge);
            fli_txt_username.setText(item.getUsername());
            // Cups are converted to text first, because an int passed to setText would be taken as
            // a string resource id.
            ai_txt_cup.setText(String.valueOf(item.getCups()));
        }

    }
}
