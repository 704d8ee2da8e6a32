/*
 * Shows a list of achievements, each with a progress bar, up to two reward slots and a claim
 * button that appears once progress reaches the target. The adapter keeps its own list of
 * AchievementItem rows; Refresh replaces that list and AddData extends it. A claim runs as a chain
 * of calls: UpdateAchievements posts the claim, then PublicFunctions.getAchievement reloads the
 * list for UserID. Its callback reloads the user, plays a sound, refreshes this adapter from
 * PublicFunctions.achievementItems and logs an analytics event. Failed requests show the
 * connection dialog, and its retry repeats the same request.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.AchievementItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleSounds;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AchievmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int mLayoutID;
    private Activity mActivity;
    /**
     * User id sent with every claim request and used to reload the achievement list after a
     * successful claim.
     */
    private Long UserID;
    private List<AchievementItem> data = new ArrayList<>();

    /**
     * Clears before adding, so the reload after a claim replaces the rows instead of appending
     * them again; an empty list leaves the adapter empty.
     */
    public void Refresh(List<AchievementItem> dataList) {
        data.clear();
        data.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Appends without checking for duplicates, so an item already present is shown twice.
     */
    public void AddData(List<AchievementItem> dataList) {
        data.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Items are added to the adapter's own list, so later additions or removals on the caller's
     * list do not change the rows.
     */
    public AchievmentsAdapter(Activity mActivity, Long UserID, List<AchievementItem> data, int layoutID) {
        this.data.addAll(data);
        this.mLayoutID = layoutID;
        this.mActivity = mActivity;
        this.UserID = UserID;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ItemView holders.
        ItemView itemView = (ItemView) holder;
        itemView.SetBindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemView extends RecyclerView.ViewHolder {
        View MyView;
        AppCompatImageView ai_img_logo, ai_img_reward_1, ai_img_reward_2;
        StrokeTextView ai_txt_title, ai_txt_progress, ai_btn_claim;
        ProgressBar ai_prb_progress;
        AutoResizeTextView ai_txt_description, ai_txt_reward_1, ai_txt_reward_2;

        ItemView(View itemView) {
            super(itemView);
            ai_img_logo = itemView.findViewById(R.id.ai_img_logo);
            ai_txt_title = itemView.findViewById(R.id.ai_txt_title);
            ai_txt_description = itemView.findViewById(R.id.ai_txt_description);
            ai_prb_progress = itemView.findViewById(R.id.ai_prb_progress);
            ai_txt_progress = itemView.findViewById(R.id.ai_txt_progress);
            ai_txt_reward_1 = itemView.findViewById(R.id.ai_txt_reward_1);
            ai_txt_reward_2 = itemView.findViewById(R.id.ai_txt_reward_2);
            ai_img_reward_1 = itemView.findViewById(R.id.ai_img_reward_1);
            ai_img_reward_2 = itemView.findViewById(R.id.ai_img_reward_2);
            ai_btn_claim = itemView.findViewById(R.id.ai_btn_claim);
            ai_btn_claim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips clicks on a row that has no adapter position, such as one being
                    // removed, since data.get(-1) would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    UpdateAchievements(data.get(getAdapterPosition()).getId(), new Runnable() {
                        @Override
                        public void run() {
                            PublicFunctions.getAchievement(UserID, new Runnable() {
                                @Override
                                public void run() {
                                    MainPageActivity.mainPageHandler.reloadUser();
                                    HandleSounds.playSound(mActivity, R.raw.achivment_collect, HandleSounds.SoundType.SOUND);
                                    Refresh(PublicFunctions.achievementItems);
                                    PublicFunctions.sendFirebaseLogEvent("claim_achievments", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                }
                            });
                        }
                    });
                }
            });
            MyView = itemView;
        }

        void SetBindData(AchievementItem data) {
            // Logo URL is the PublicFunctions.Icons prefix followed by the item's image name.
            Picasso.get().load(PublicFunctions.Icons + data.getImg_logo()).into(ai_img_logo);
            ai_txt_title.setText(data.getTitle());
            ai_txt_description.setText(data.getDescription());
            ai_txt_progress.setText(data.getProgress() + "/" + data.getMax_point());

            // Integer percentage: progress 3 of max 4 gives 300/4 = 75; progress 2 of 3 gives
            // 200/3 = 66, truncated.
            ai_prb_progress.setProgress((data.getProgress() * 100) / data.getMax_point());
            // Both branches set a value because recycled holders would otherwise keep the previous
            // row's reward icon and text.
            if (data.getCoin_reward() != 0) {
                ai_img_reward_1.setImageResource(R.drawable.ic_coin);
                ai_txt_reward_1.setText(String.valueOf(data.getCoin_reward()));
            } else {
                ai_img_reward_1.setImageDrawable(null);
                ai_txt_reward_1.setText("");
            }
            if (data.getCash_reward() != 0) {
                ai_img_reward_2.setImageResource(R.drawable.money);
                ai_txt_reward_2.setText(String.valueOf(data.getCash_reward()));
            } else {
                ai_img_reward_2.setImageDrawable(null);
                ai_txt_reward_2.setText("");
            }
            // A nonzero level-gain reward uses the second slot too and overwrites any cash reward
            // just written there.
            if (data.getLevel_gain_reward() != 0) {
                ai_img_reward_2.setImageResource(R.drawable.ic_grade_badge);
                ai_txt_reward_2.setText(String.valueOf(data.getLevel_gain_reward()));
            }

            // Progress at or above the target, for example 5 of 5 or 6 of 5, swaps the progress
            // text and bar for the claim button.
            if (data.getMax_point() <= data.getProgress()) {
                ai_btn_claim.setVisibility(View.VISIBLE);
                ai_txt_progress.setVisibility(View.GONE);
                ai_prb_progress.setVisibility(View.GONE);
            } else {
                ai_btn_claim.setVisibility(View.GONE);
                ai_txt_progress.setVisibility(View.VISIBLE);
                ai_prb_progress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the user id and achievement id as JSON and runs afterRun only when the server returns
     * a body.
     */
    private void UpdateAchievements(long achievement_id, Runnable afterRun) {
        String Input = HandleUnit.HandleString.CreateInputJSON(new String[]{"userid", "achievement_id"}, new String[]{
                String.valueOf(UserID), String.valueOf(achievement_id)});

        HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions
                .retroInterface
                .UpdateAchievements(Input)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        HandleApplication.CloseProgressDialog();
                        // A null body means an error response; the dialog gets the error body and
                        // its retry calls this method again with the same arguments.
                        if (response.body() == null) {
                            PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    UpdateAchievements(achievement_id, afterRun);
                                }
                            });
                        } else {
                            // A successful reply resets the shared retry counter used by the
                            // connection dialog.
                            NoInternetDialog.retry_count = 0;
                            afterRun.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Transport failures also offer a retry, but no error body is passed.
                        PublicFunctions.ShowCheckConnection(mActivity ,new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UpdateAchievements(achievement_id, afterRun);
                            }
                        });
                    }
                });
    }
}
