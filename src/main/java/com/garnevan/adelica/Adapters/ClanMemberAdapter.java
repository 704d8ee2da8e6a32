/*
 * Lists clan members in one row layout showing avatar, badge, name, role, cups, clan score and a
 * 1-based row number. The current user's row gets a different background. Tapping the row or the
 * avatar passes that member's item to an optional listener. The list is copied in; Refresh
 * replaces it and AddData appends, and each redraws all rows.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.ClanMemberItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClanMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setOnItemClick is called; taps do nothing while it is null.
     */
    private IOpration onItemClick = null;
    private List<ClanMemberItem> data = new ArrayList<>();
    private Activity mActivity;

    public ClanMemberAdapter(Activity activity, List<ClanMemberItem> data) {
        this.data.addAll(data);
        this.mActivity = activity;
    }

    public ClanMemberAdapter setOnItemClick(IOpration onItemClick) {
        this.onItemClick = onItemClick;
        return this;
    }

    public void Refresh(List<ClanMemberItem> newList) {
        this.data.clear();
        this.data.addAll(newList);
        notifyDataSetChanged();
    }

    public void AddData(List<ClanMemberItem> newestList) {
        this.data.addAll(newestList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clan_member_item, parent, false);
        return new lbiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((lbiViewHolder) holder).SetBindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class lbiViewHolder extends RecyclerView.ViewHolder {

        View MyView;

        PushImageView cmi_img_avatar;
        AutoResizeTextView cmi_txt_username;
        AutoResizeTextView cmi_txt_clan_roll;
        PushImageView cmi_img_badge;
        AutoResizeTextView cmi_txt_cup;
        AutoResizeTextView cmi_txt_clan_score;
        AutoResizeTextView cmi_txt_row;
        RelativeLayout cmi_lay_back;

        lbiViewHolder(@NonNull final View itemView) {
            super(itemView);
            cmi_img_avatar = itemView.findViewById(R.id.cmi_img_avatar);
            cmi_txt_username = itemView.findViewById(R.id.cmi_txt_username);
            cmi_txt_clan_roll = itemView.findViewById(R.id.cmi_txt_clan_roll);
            cmi_img_badge = itemView.findViewById(R.id.cmi_img_badge);
            cmi_txt_cup = itemView.findViewById(R.id.cmi_txt_user_cup);
            cmi_txt_clan_score = itemView.findViewById(R.id.cmi_txt_clan_score);
            cmi_txt_row = itemView.findViewById(R.id.cmi_txt_row);
            cmi_lay_back = itemView.findViewById(R.id.cmi_lay_back);

            // Setting a listener on the avatar makes it consume its own taps, so it forwards them
            // to the row through callOnClick. That way avatar and row taps both reach the same
            // handler.
            cmi_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemView.callOnClick();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION (-1) appears while the list is changing, and data.get(-1) would
                    // throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (onItemClick != null)
                        onItemClick.onItemClick(data.get(getAdapterPosition()));
                }
            });

            this.MyView = itemView;
        }

        void SetBindData(ClanMemberItem item) {

            Picasso.get()
                    .load(PublicFunctions.avatar + item.avatar)
                    .into(cmi_img_avatar);
            // The badge is scaled to 100 by 100 pixels before it is shown; the avatar is loaded at
            // its own size.
            Picasso.get()
                    .load(PublicFunctions.badge + item.badge_name)
                    .resize(100, 100)
                    .into(cmi_img_badge);
            cmi_txt_username.setText(item.username);
            cmi_txt_clan_roll.setText(item.roll_title);
            // The row number is the list position plus one, so the third member shows "3". The
            // ranking therefore follows whatever order the caller's list has. Because every change
            // notifies the full data set, all visible numbers are rebound together.
            cmi_txt_row.setText(String.valueOf(getAdapterPosition() + 1));
            // Both branches set a background because holders are recycled: without the else, a row
            // that once showed the current user would keep the highlight when reused for someone
            // else.
            if (item.user_id == PublicFunctions.user_info.getId())
                cmi_lay_back.setBackgroundResource(R.drawable.my_box_background);
            else
                cmi_lay_back.setBackgroundResource(R.drawable.box_background);
            // The numbers are converted to strings because TextView.setText with an int treats it
            // as a string resource id.
            cmi_txt_cup.setText(String.valueOf(item.cups));
            cmi_txt_clan_score.setText(String.valueOf(item.clan_score));
        }

    }

    /**
     * Receives the ClanMemberItem for the row or avatar that was tapped.
     */
    public interface IOpration {
        void onItemClick(ClanMemberItem itemInfo);
    }

}
