/*
 * Lists tournament entries, one row each, and chooses the header text and background from each
 * entry's status and grade. Every row shows the name, cups, level and avatar from the shared
 * PublicFunctions.user_info. The title, start date, gem prize, score and time come from the entry
 * itself. Tapping a row sets the shared PublicFunctions.mStopMusic flag to false and opens
 * TournamentLeaderboardActivity with the entry's id. The adapter holds its own list, which the
 * constructor, Refresh and AddData fill.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.TournamentLeaderboardActivity;
import com.garnevan.adelica.CustomViews.DrawableTextView;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.TournamenlListItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TournamentHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    /**
     * The adapter's own copy of the entries; a row's position is its index in this list.
     */
    private List<TournamenlListItem> data = new ArrayList<>();

    public TournamentHistoryAdapter(Activity mActivity, List<TournamenlListItem> list) {
        this.data.addAll(list);
        this.mActivity = mActivity;
    }

    /**
     * Replaces all entries and rebinds every row.
     */
    public void Refresh(List<TournamenlListItem> list) {
        this.data.clear();
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends the entries after the existing ones and then rebinds every row.
     */
    public void AddData(List<TournamenlListItem> list) {
        this.data.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is only one view type, so every row inflates tournament_list_item through the
            // activity's inflater.
            View view = mActivity.getLayoutInflater().inflate(R.layout.tournament_list_item, parent, false);
            return new ItemView(view);

        }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemView)holder).SetBindData(this.data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemView extends RecyclerView.ViewHolder {

        View MyView;
        RelativeLayout gli_lay_result_layout;
        AutoResizeTextView gli_txt_final_result
                , gli_txt_lst_play_time,
                gli_txt_player_1_username, gli_txt_player_1_rank , gli_txt_lst_title;
        AppCompatTextView gli_txt_player_1_cup_count;
        PushImageView gli_img_player_1_avatar;
        DrawableTextView gli_txt_time, gli_txt_score, gli_txt_gem;

        ItemView(View itemView) {
            super(itemView);

            gli_lay_result_layout = itemView.findViewById(R.id.gli_lay_result_layout);
            gli_txt_final_result = itemView.findViewById(R.id.gli_txt_final_result);
            gli_txt_lst_play_time = itemView.findViewById(R.id.gli_txt_lst_play_time);
            gli_txt_player_1_username = itemView.findViewById(R.id.gli_txt_player_1_username);
            gli_txt_player_1_cup_count = itemView.findViewById(R.id.gli_txt_player_1_cup_count);
            gli_img_player_1_avatar = itemView.findViewById(R.id.gli_img_player_1_avatar);
            gli_txt_player_1_rank = itemView.findViewById(R.id.gli_txt_player_1_rank);
            gli_txt_time = itemView.findViewById(R.id.gli_txt_time);
            gli_txt_gem = itemView.findViewById(R.id.gli_txt_gem);
            gli_txt_score = itemView.findViewById(R.id.gli_txt_score);
            gli_txt_lst_title = itemView.findViewById(R.id.gli_txt_lst_title);
            // The whole row is the click target. The entry is read at click time from the current
            // position, so a recycled holder opens the tournament it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                    // Written to the shared flag before the new activity starts.
                    PublicFunctions.mStopMusic = false;
                    Intent intent = new Intent(mActivity, TournamentLeaderboardActivity.class);
                    // The entry's id travels as the extra under the key "TournamentId".
                    intent.putExtra("TournamentId", data.get(getAdapterPosition()).getId());
                    mActivity.startActivity(intent);

                }
            });
            MyView = itemView;
        }

        /**
         * Sets the header text as well as its background. For a grade above zero, the text is the
         * grade label plus the value from getAlpha. For zero or below, it reads the entry at the
         * holder's current position: finished equal to 1 gives the waiting-for-others text, and
         * any other value gives the game-starts text.
         */
        private void setHeaderColor(int grade) {
            if (grade > 0) {
                gli_txt_final_result.setText(mActivity.getString(R.string.lblGrade) + " " + HandleUnit.HandleString.getAlpha(grade));
            } else {
                if (data.get(getAdapterPosition()).getFinished() == 1) {
                    gli_txt_final_result.setText(R.string.lblWatingForOthersPlay);
                } else {
                    gli_txt_final_result.setText(R.string.lblGameStarts);
                }
            }
            // Background by grade: 1 gold, 2 silver, 3 bronze, 6 and 7 red. Any other grade,
            // including 4, 5 and zero, gets the plain shape.
            switch (grade) {
                case 1:
                    gli_lay_result_layout.setBackgroundResource(R.drawable.gold_shape_3d_upside);
                    break;
                case 2:
                    gli_lay_result_layout.setBackgroundResource(R.drawable.silver_shape_3d_upside);
                    break;
                case 3:
                    gli_lay_result_layout.setBackgroundResource(R.drawable.boronz_shape_3d_upside);
                    break;
                case 6:
                case 7:
                    gli_lay_result_layout.setBackgroundResource(R.drawable.red_shape_3d_upside);
                    break;
                default:
                    gli_lay_result_layout.setBackgroundResource(R.drawable.shape_3d_upside);
                    break;
            }
        }


        void SetBindData(TournamenlListItem item)
        {

            // These four views take their values from the shared user info, not from the entry, so
            // every row shows the same player.
            gli_txt_player_1_username.setText(PublicFunctions.user_info.getUsername());
            gli_txt_player_1_cup_count.setText(String.valueOf(PublicFunctions.user_info.getCups()));
            gli_txt_player_1_rank.setText(String.valueOf(PublicFunctions.user_info.getLevel()));
            Picasso.get().load(PublicFunctions.avatar + PublicFunctions.user_info.getAvatar()).into(gli_img_player_1_avatar);
            gli_txt_lst_play_time.setText(item.getP_start_date());

            // Status 1 shows waiting-for-others on the plain background, and 2 or 3 defer to the
            // grade. Any other status sets neither, so the header keeps what the holder last
            // showed.
            switch (item.getStatus()) {
                case 1:
                    gli_txt_final_result.setText(R.string.lblWatingForOthers);
                    gli_lay_result_layout.setBackgroundResource(R.drawable.shape_3d_upside);
                    break;
                case 3:
                case 2:
                    setHeaderColor(item.getGrade());
                    break;
            }
            gli_txt_lst_title.setText(item.getTitle());
            // Grades count from 1 and the prize list from 0, so grade 2 reads step_prize index 1.
            // A grade of zero or below shows 0 gems.
            if (item.getGrade() > 0) {
                gli_txt_gem.setText(String.valueOf(item.getStep_prize().get(item.getGrade() - 1).getGem()));
            } else {
                gli_txt_gem.setText("0");
            }
            gli_txt_score.setText(String.valueOf(item.getScore()));
            // Score and time are converted to text first, because an int passed to setText is
            // taken as a string resource id.
            gli_txt_time.setText(String.valueOf(item.getTime()));
        }

    }
}
