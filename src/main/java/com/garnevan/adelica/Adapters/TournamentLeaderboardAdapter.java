/*
 * Shows the players' ranking in one tournament; each row is numbered and styled by its position.
 * The caller supplies the row layout id. The tournament item passed in provides the step prize
 * list, which maps a position to its gem reward. Tapping a player's avatar opens that player's
 * profile through PublicFunctions.DisplayProfile.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.DrawableTextView;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.TornamentDetail;
import com.garnevan.adelica.Models.TournamentItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TournamentLeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source of the step prize list read in SetBindData; it and its challenge data must be present
     * before any row binds.
     */
    TournamentItem tournamentItem;
    /**
     * Layout resource inflated for every row; it must contain all the tri_ views looked up in
     * ItemView.
     */
    private int mLayoutID;
    private Activity mActivity;
    /**
     * Rows in rank order: position 0 is shown as first place and gets the first prize entry.
     */
    private List<TornamentDetail> data = new ArrayList<>();

    public TournamentLeaderboardAdapter(Activity mActivity, TournamentItem tournamentItem, List<TornamentDetail> list, int layout_id) {
        this.data.addAll(list);
        this.mLayoutID = layout_id;
        this.mActivity = mActivity;
        this.tournamentItem = tournamentItem;
    }

    public void Refresh(List<TornamentDetail> list) {
        this.data.clear();
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    public void AddData(List<TornamentDetail> list) {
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
        AutoResizeTextView tri_txt_row, tri_txt_username;
        PushImageView tri_img_avatar;
        DrawableTextView tri_txt_gem, tri_txt_score, tri_txt_time;
        RelativeLayout tri_lay_back;

        ItemView(View itemView) {
            super(itemView);

            tri_txt_row = itemView.findViewById(R.id.tri_txt_row);
            tri_img_avatar = itemView.findViewById(R.id.tri_img_avatar);
            tri_txt_username = itemView.findViewById(R.id.tri_txt_username);
            tri_txt_gem = itemView.findViewById(R.id.tri_txt_gem);
            tri_txt_score = itemView.findViewById(R.id.tri_txt_score);
            tri_txt_time = itemView.findViewById(R.id.tri_txt_time);
            tri_lay_back = itemView.findViewById(R.id.tri_lay_back);
            // Only the avatar is clickable, and the player id is looked up when the click happens.
            tri_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getPlayer_id());
                }
            });
            MyView = itemView;
        }

        void SetBindData(TornamentDetail item) {

            // Rank is the position plus one, so position 0 shows "1". It uses the holder's adapter
            // position, not the position handed to onBindViewHolder.
            tri_txt_row.setText(String.valueOf(getAdapterPosition() + 1));
            Picasso.get().load(PublicFunctions.avatar + item.getAvatar()).into(tri_img_avatar);
            tri_txt_username.setText(item.getUsername());
            tri_txt_score.setText(String.valueOf(item.getScore()));
            tri_txt_time.setText(String.valueOf(item.getTime()));
            // Positions past the end of the prize list earn nothing: with three prizes, positions
            // 0 to 2 show their gems and position 3 onward shows 0.
            if (getAdapterPosition() < tournamentItem.getChallenge_data().getStep_prize().size()) {
                tri_txt_gem.setText(String.valueOf(tournamentItem.getChallenge_data().getStep_prize().get(getAdapterPosition()).getGem()));
            } else {
                tri_txt_gem.setText("0");
            }
            // Position 0 is gold, 1 silver and 2 bronze. Positions 6 and 7 (ranks 7 and 8) are
            // red, and every other position gets the plain box.
            switch (getAdapterPosition()) {
                case 0:
                    tri_lay_back.setBackgroundResource(R.drawable.gold_box_background);
                    break;
                case 1:
                    tri_lay_back.setBackgroundResource(R.drawable.silver_box_background);
                    break;
                case 2:
                    tri_lay_back.setBackgroundResource(R.drawable.boronz_box_background);
                    break;
                case 6:
                case 7:
                    tri_lay_back.setBackgroundResource(R.drawable.red_background);
                    break;
                default:
                    tri_lay_back.setBackgroundResource(R.drawable.box_background);
                    break;
            }

        }

    }
}
