/*
 * Shows clan war members in a RecyclerView, one war_member_item row per MembersItem with avatar,
 * badge, name, role title, one-based rank, war score and war time. The adapter keeps its own list,
 * which Refresh replaces and AddData extends, and both redraw every row. onCreateViewHolder
 * inflates a row and caches its views in a holder, and onBindViewHolder passes the item at that
 * position to the holder's SetBindData. Rows have no click handling.
 */
package com.garnevan.adelica.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.MembersItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WarMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds its own list: the constructor and update methods copy the elements in, so later
     * changes to a caller's list are not seen until that list is passed in again.
     */
    private List<MembersItem> data = new ArrayList<>();

    public WarMemberListAdapter(List<MembersItem> member) {
        data.addAll(member);
    }

    public void Refresh(List<MembersItem> member) {
        data.clear();
        data.addAll(member);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows without filtering duplicates, so passing the same members
     * twice shows them twice.
     */
    public void AddData(List<MembersItem> member) {
        data.addAll(member);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.war_member_item, parent, false);
        return new lbiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((lbiViewHolder) holder).SetBindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Child views are looked up once per inflated row. Rows are recycled, so SetBindData has to
     * reset every view it changes.
     */
    class lbiViewHolder extends RecyclerView.ViewHolder {

        PushImageView wmi_img_avatar, wmi_img_badge;
        AutoResizeTextView wmi_txt_username, wmi_txt_clan_roll, wmi_txt_cup, wmi_txt_war_score, wmi_txt_war_time, wmi_txt_row;
        RelativeLayout wmi_lay_back;
        LinearLayout wmi_lay_user_cup;

        View MyView;

        lbiViewHolder(View itemView) {
            super(itemView);

            wmi_img_avatar = itemView.findViewById(R.id.wmi_img_avatar);
            wmi_txt_username = itemView.findViewById(R.id.wmi_txt_username);
            wmi_txt_clan_roll = itemView.findViewById(R.id.wmi_txt_clan_roll);
            wmi_img_badge = itemView.findViewById(R.id.wmi_img_badge);
            wmi_txt_cup = itemView.findViewById(R.id.wmi_txt_user_cup);
            wmi_txt_war_score = itemView.findViewById(R.id.wmi_txt_war_score);
            wmi_txt_war_time = itemView.findViewById(R.id.wmi_txt_war_time);
            wmi_txt_row = itemView.findViewById(R.id.wmi_txt_row);
            wmi_lay_back = itemView.findViewById(R.id.wmi_lay_back);
            wmi_lay_user_cup = itemView.findViewById(R.id.wmi_lay_user_cup);

            MyView = itemView;
        }

        void SetBindData(MembersItem data) {
            Picasso.get().load(PublicFunctions.avatar + data.getAvatar()).into(wmi_img_avatar);
            Picasso.get().load(PublicFunctions.badge + data.getBadge_name()).resize(100, 100).into(wmi_img_badge);
            wmi_txt_username.setText(data.getUsername());
            wmi_txt_clan_roll.setText(data.getRoll_title());
            // Rank is one-based: the holder at adapter position 0 shows 1.
            wmi_txt_row.setText(String.valueOf(getAdapterPosition() + 1));
            // The cup block is hidden, although the cup text below is still filled in.
            wmi_lay_user_cup.setVisibility(View.GONE);
            // Both branches set a background because a recycled row may still carry the highlight
            // from the signed-in user's row.
            if (data.getUser_id() == PublicFunctions.user_info.getId()) {
                wmi_lay_back.setBackgroundResource(R.drawable.my_box_background);
            } else {
                wmi_lay_back.setBackgroundResource(R.drawable.box_background);
            }
            wmi_txt_cup.setText(String.valueOf(data.getCups()));
            // War time gets a plus sign, so a user time of 12 shows as +12.
            wmi_txt_war_time.setText("+" + data.getUser_time());
            wmi_txt_war_score.setText(String.valueOf(data.getUser_point()));

        }
    }


}
