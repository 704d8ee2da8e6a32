/*
 * Lists a user's matches, with each row showing both players, their cups, levels and avatars, the
 * score, the last play time and a coloured status. Tapping a row opens MatchSheet for that match
 * with request code 100, and tapping an avatar opens that player's profile. Finished WIN or DRAW
 * rows whose gift is not yet achieved show a gift icon. Confirming the gift runs
 * showWinDrawRewardAd, which requests and plays a Tapsell video; if the reward flag is set when
 * the ad closes, handleWinDrawReward claims the prize from the server, then the row shows the
 * prize dialog and is marked achieved. State is shared through static PublicFunctions fields such
 * as user, user_info and TapsellResult.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.MatchSheet;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.WinCoinAndMoneyDialog;
import com.garnevan.adelica.Fragments.MatchHistoryFragment;
import com.garnevan.adelica.Models.MatchListItem;
import com.garnevan.adelica.Models.UserModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellShowOptions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private MatchHistoryFragment matchHistoryFragment;

    private List<MatchListItem> data = new ArrayList<>();

    /**
     * Copies the element references into the adapter's own list; the fragment reference is stored
     * but not read in this class.
     */
    public MatchHistoryAdapter(Activity activity, MatchHistoryFragment matchHistoryFragment, List<MatchListItem> data) {
        this.data.addAll(data);
        this.mActivity = activity;
        this.matchHistoryFragment = matchHistoryFragment;
    }
    
    /**
     * Replaces all rows and rebinds every visible one.
     */
    public void Refresh(List<MatchListItem> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends rows and announces them with a full refresh.
     */
    public void AddData(List<MatchListItem> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every row uses one layout, so there are no view types and onBindViewHolder can cast
        // unconditionally.
        View item_view = mActivity.getLayoutInflater().inflate(R.layout.play_list_items, parent, false);
        return new ItemView(item_view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ((ItemView)holder).SetBindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Listeners are attached once per holder in the constructor and look up the row with
     * getAdapterPosition at click time, so they follow the holder as it is recycled between items.
     */
    class ItemView extends RecyclerView.ViewHolder {

        View MyView;

        AutoResizeTextView gli_txt_player_1_username, gli_txt_player_2_username, gli_txt_lst_play_time, gli_txt_player_1_rank, gli_txt_player_2_rank, gli_txt_final_result;
        AppCompatTextView gli_txt_match_result, gli_txt_player_1_cup_count, gli_txt_player_2_cup_count;
        PushImageView gli_img_player_1_avatar, gli_img_player_2_avatar, gli_img_extra_gift;

        ///// init holder
        ItemView(View view) {
            super(view);

            gli_txt_final_result = view.findViewById(R.id.gli_txt_final_result);
            gli_txt_lst_play_time = view.findViewById(R.id.gli_txt_lst_play_time);
            gli_txt_match_result = view.findViewById(R.id.gli_txt_match_result);

            gli_txt_player_1_username = view.findViewById(R.id.gli_txt_player_1_username);
            gli_txt_player_2_username = view.findViewById(R.id.gli_txt_player_2_username);

            gli_txt_player_1_cup_count = view.findViewById(R.id.gli_txt_player_1_cup_count);
            gli_txt_player_2_cup_count = view.findViewById(R.id.gli_txt_player_2_cup_count);

            gli_img_player_1_avatar = view.findViewById(R.id.gli_img_player_1_avatar);
            gli_img_player_2_avatar = view.findViewById(R.id.gli_img_player_2_avatar);

            gli_txt_player_1_rank = view.findViewById(R.id.gli_txt_player_1_rank);
            gli_txt_player_2_rank = view.findViewById(R.id.gli_txt_player_2_rank);

            gli_img_extra_gift = view.findViewById(R.id.gli_img_extra_gift);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION (-1) is returned while the holder is detached from the data or
                    // the layout is pending, and data.get would throw on it.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.mStopMusic = false;
                    Intent intent = new Intent(mActivity, MatchSheet.class);
                    intent.putExtra("MatchID", data.get(getAdapterPosition()).getId());
                    // The result for request code 100 is delivered to mActivity's
                    // onActivityResult, not to this adapter.
                    mActivity.startActivityForResult(intent, 100);
                }
            });

            // Each avatar opens the profile of its own player id from the current row.
            gli_img_player_1_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getPlayer1_id());
                }
            });

            gli_img_player_2_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getPlayer2_id());
                }
            });

            gli_img_extra_gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On Yes, the row's match id and position are read at that moment and handed
                    // to the ad flow; Cancel does nothing here.
                    new ConfirmDialog(mActivity)
                            .setMessage(R.string.messWinDrawGift)
                            .setCaptions(mActivity.getString(R.string.lblWatchVideo), mActivity.getString(R.string.lblCancel))
                            .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                                @Override
                                public void onBtnYesClick() {

                                    // The match id is sent as a string. The position passed here
                                    // is used after the server reply to mark this row, so later
                                    // inserts or removals before that reply would shift which row
                                    // it points to.
                                    showWinDrawRewardAd(String.valueOf(data.get(getAdapterPosition()).getId()), getAdapterPosition(), new Runnable() {
                                        @Override
                                        public void run() {

                                            // Runs only when the prize dialog's button is pressed.
                                            // It zeroes the money and gold in the shared reward
                                            // data and logs an analytics event carrying the user
                                            // id.
                                            PublicFunctions.user.getResponse().getReward_data().setMoney(0);
                                            PublicFunctions.user.getResponse().getReward_data().setGold(0);

                                            PublicFunctions.sendFirebaseLogEvent("video_win_draw_reward", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                        }
                                    });

                                }
                            })
                            .show();

                }
            });

            MyView = view;
        }

        /**
         * The gift icon is hidden first because holders are reused; only the WIN and DRAW cases
         * show it again, and only when the gift has not been achieved.
         */
        void SetBindData(MatchListItem item) {

            gli_txt_player_1_username.setText(item.getPlayer1_username());
            gli_txt_player_1_cup_count.setText(String.valueOf(item.getPlayer1_cup()));
            gli_txt_player_1_rank.setText(String.valueOf(item.getPlayer1_level()));
            // The avatar URL is the PublicFunctions.avatar prefix concatenated with the item's
            // avatar value.
            Picasso.get().load(PublicFunctions.avatar + item.getPlayer1_avatar()).into(gli_img_player_1_avatar);

            gli_txt_player_2_username.setText(item.getPlayer2_username());
            gli_txt_player_2_cup_count.setText(String.valueOf(item.getPlayer2_cup()));
            gli_txt_player_2_rank.setText(String.valueOf(item.getPlayer2_level()));
            Picasso.get().load(PublicFunctions.avatar + item.getPlayer2_avatar()).into(gli_img_player_2_avatar);

            gli_txt_lst_play_time.setText(item.getP_game_start());
            gli_img_extra_gift.setVisibility(View.GONE);

            // A switch on a String compares with equals, so the status must match these exact
            // uppercase values.
            switch (item.getStatus_result()) {

                case "MY_TURN" :
                    gli_txt_final_result.setText(R.string.txtYourTurn);
                    gli_txt_final_result.setTextColor(ContextCompat.getColor(mActivity, R.color.win_color));
                    break;

                case "OTHER_TURN" :
                    gli_txt_final_result.setText(R.string.txtOpTurn);
                    gli_txt_final_result.setTextColor(ContextCompat.getColor(mActivity, R.color.light_text));
                    break;

                case "WIN" :

                    if(!item.isGift_achieved())
                        gli_img_extra_gift.setVisibility(View.VISIBLE);

                    gli_txt_final_result.setText(R.string.txtYouWin);
                    gli_txt_final_result.setTextColor(ContextCompat.getColor(mActivity, R.color.win_color));

                    break;

                case "LOSE" :

                    gli_txt_final_result.setText(R.string.txtYouLose);
                    gli_txt_final_result.setTextColor(ContextCompat.getColor(mActivity, R.color.lose_color));

                    break;

                case "DRAW" :

                    if(!item.isGift_achieved())
                        gli_img_extra_gift.setVisibility(View.VISIBLE);

                    gli_txt_final_result.setText(R.string.txtYouDraw);
                    gli_txt_final_result.setTextColor(ContextCompat.getColor(mActivity, R.color.draw_color));

                    break;

                case "TIME_OUT" :
                    gli_txt_final_result.setText(R.string.txtTimesRuns);
                    gli_txt_final_result.setTextColor(ContextCompat.getColor(mActivity, R.color.defer_color));
                    break;

                case "DEFER" :
                    gli_txt_final_result.setText(R.string.txtDefer);
                    gli_txt_final_result.setTextColor(ContextCompat.getColor(mActivity, R.color.defer_color));
                    break;

            }

            // Player 2's result comes first, joined by a spaced U+0640 character; for example
            // results 1 and 3 give "3 ـ 1".
            gli_txt_match_result.setText(item.getPlayer2_result() + " \u0640 " + item.getPlayer1_result());
        }
    }
    
    /**
     * A progress dialog is shown before the request and closed when the ad opens or when either
     * step reports an error. The back button is disabled during playback, and the rotation mode
     * value is passed to the SDK as is. The ad is requested with HandleUnit.currentActivity but
     * shown in mActivity.
     */
    private void showWinDrawRewardAd(String match_id, int item_index, Runnable onRewardCompelete) {

        final TapsellShowOptions showOptions = new TapsellShowOptions();
        showOptions.setBackDisabled(true);
        showOptions.setShowDialog(true);
        showOptions.setRotationMode(3);

        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);

        Tapsell.requestAd(HandleUnit.currentActivity, PublicFunctions.WIN_DRAW_GAME_ZONE_ID, new TapsellAdRequestOptions(), new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(final String adId) {

                Tapsell.showAd(mActivity, PublicFunctions.WIN_DRAW_GAME_ZONE_ID, adId, showOptions, new TapsellAdShowListener() {
                    @Override
                    public void onOpened() {
                        HandleUnit.HandleApplication.CloseProgressDialog();
                    }

                    @Override
                    public void onClosed() {

                        // The claim happens only if onRewarded(true) ran before the ad closed;
                        // closing without a reward leaves the flag false and does nothing.
                        if(PublicFunctions.TapsellResult) {

                            // The flag is cleared before the request so a later ad cannot reuse
                            // this reward.
                            PublicFunctions.TapsellResult = false;

                            handleWinDrawReward("PRIZE_WINDRAW", match_id, new Runnable() {
                                @Override
                                public void run() {

                                    new WinCoinAndMoneyDialog(mActivity).setSound(R.raw.win).setPrize(PublicFunctions.user.getResponse().getReward_data()).setOnPrizeBtnClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View w) {
                                            onRewardCompelete.run();
                                        }
                                    }).show();

                                    // Marks the gift achieved (1) and rebinds just this row
                                    // through SetBindData, after the server has accepted the
                                    // claim.
                                    data.get(item_index).setGift_achieved(1);
                                    notifyItemChanged(item_index);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String e) {
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messNoVideoToShow).show();
                    }

                    @Override
                    public void onRewarded(boolean b) {
                        // Records the SDK's reward verdict in a shared static field so that
                        // onClosed can read it.
                        PublicFunctions.TapsellResult = b;
                    }
                });
            }

            @Override
            public void onError(String e) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messNoVideoToShow).show();
            }
        });

    }

    /**
     * Builds the request JSON from parallel key and value arrays, which must stay in the same
     * order, and posts it through handleDailyReward with mode GetWinDrawGift. Retrofit runs the
     * callback asynchronously. On success the shared user objects are replaced and afterRun runs;
     * otherwise a connection dialog offers a retry that calls this method again with the same
     * arguments, with no limit on the number of retries.
     */
    private void handleWinDrawReward(final String type, final String math_id, final Runnable afterRun) {

        String inputJSON = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "type", "userid", "match_id"},
                new String[]{"GetWinDrawGift", type, String.valueOf(PublicFunctions.user_info.getId()), math_id}
        );

        PublicFunctions.retroInterface.handleDailyReward(inputJSON).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // Reset whenever the server answered at all, including replies that carry an error
                // body.
                NoInternetDialog.retry_count = 0;

                // A null body means an unsuccessful or empty reply; the error body is passed to
                // the dialog.
                if(response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleWinDrawReward(type, math_id, afterRun);
                        }
                    });
                }
                else {
                    // Both statics are replaced before afterRun, so the prize dialog reads the
                    // reward data from this response.
                    PublicFunctions.user = response.body();
                    PublicFunctions.user_info = response.body().getResponse().getMainInfo();
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                // This is a transport failure with no response, so no error body is available and
                // only the retry action is given.
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleWinDrawReward(type, math_id, afterRun);
                    }
                });
            }
        });
    }
}
