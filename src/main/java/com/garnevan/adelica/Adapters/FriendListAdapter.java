/*
 * Shows friends in a RecyclerView, one row per FriendItem with avatar, badge, username and cup
 * count. Tapping the avatar or the username opens that friend's profile through
 * PublicFunctions.DisplayProfile. The adapter holds its own copy of the items, which Refresh
 * replaces and AddData extends.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.FriendItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list; later edits to the list a caller passed in do not change the rows.
     */
    private List<FriendItem> data = new ArrayList<>();
    private Activity mActivity;
    /**
     * Row layout resource; it must contain the four view ids ItemView looks up.
     */
    private int mLayoutID;

    public FriendListAdapter(Activity mActivity, List<FriendItem> data, int mLayoutID) {
        this.data.addAll(data);
        this.mLayoutID = mLayoutID;
        this.mActivity = mActivity;
    }

    /**
     * Clears and refills the list, then redraws every row; an empty list leaves no rows.
     */
    public void Refresh(List<FriendItem> data) {
        this.data.clear();
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, keeping duplicates, and redraws the whole list.
     */
    public void AddData(List<FriendItem> data) {
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
        return new ItemView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemView) holder).SetBindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The holder looks up its views once when it is created and reuses them on every bind.
     */
    class ItemView extends RecyclerView.ViewHolder {
        PushImageView fli_img_avatar;
        AutoResizeTextView fli_txt_username;
        PushImageView fli_img_badge;
        AutoResizeTextView ai_txt_cup;
        View MyView;

        ItemView(View itemView) {
            super(itemView);
            fli_img_avatar = itemView.findViewById(R.id.fli_img_avatar);
            fli_txt_username = itemView.findViewById(R.id.fli_txt_username);
            fli_img_badge = itemView.findViewById(R.id.fli_img_badge);
            ai_txt_cup = itemView.findViewById(R.id.ai_txt_cup);

            fli_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks while the row has no adapter position, such as during
                    // removal, where indexing data would fail.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getFriend_id());
                }
            });//end set onClickLisentener

            fli_txt_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Same action as the avatar, so either target opens the profile.
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getFriend_id());
                }
            });//end set onClickLisentener
            MyView = itemView;
        }//end constructor

        /**
         * Image URLs are the shared avatar and badge base paths with the item's file names
         * appended. Cups are turned into a string so setText treats the value as text rather than
         * a resource id.
         */
        void SetBindData(FriendItem fi) {
            Picasso.get().load(PublicFunctions.avatar+fi.getAvatar()).into(fli_img_avatar);
            Picasso.get().load(PublicFunctions.badge+fi.getBadge_name()).into(fli_img_badge);
            fli_txt_username.setText(fi.getUsername());
            ai_txt_cup.setText(String.valueOf(fi.getCups()));
        }
    }
}
