/*
 * Lists friends as RecyclerView rows and, given a clan id, makes each row an invitation target for
 * that clan; with a clan id of 0 the rows offer a battle request instead. Items are copied into
 * the adapter, replaced by Refresh and appended by AddData, and ItemView reads the item at its
 * current position when clicked. A confirmed invite goes to sendInventation, which posts a JSON
 * body and runs the supplied callback when the response has a body. On an error response or a
 * network failure it shows a connection dialog whose button repeats the request.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.FriendItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class FriendsDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter-owned list; the constructor copies the given items, so the caller's list can change
     * without affecting the rows.
     */
    private List<FriendItem> data = new ArrayList<>();
    private Activity mActivity;
    /**
     * Layout for each row; it has to define the avatar, username, badge and cup views that
     * ItemView looks up.
     */
    private int mLayoutID;
    /**
     * Target clan for invites; 0 selects battle requests. It is unboxed for each 0L comparison, so
     * it has to be non-null.
     */
    private Long clanid;

    public FriendsDialogAdapter(Activity mActivity, Long clanid, List<FriendItem> data, int mLayoutID) {
        this.data.addAll(data);
        this.mLayoutID = mLayoutID;
        this.mActivity = mActivity;
        this.clanid=clanid;
    }

    /**
     * Replaces every row and redraws; passing an empty list empties the view.
     */
    public void Refresh(List<FriendItem> data) {
        this.data.clear();
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * Appends rows after the current ones and redraws the whole list; a friend passed twice
     * appears twice.
     */
    public void AddData(List<FriendItem> data) {
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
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
     * Sends one invite from the current user to userid for this adapter's clan. The body has mode
     * SEND_INVENTATION plus sender_id, reciver_id and clan_id, each value converted to a string.
     * For example, user 5 inviting user 9 to clan 3 sends "5", "9" and "3". afterRun is called
     * only after a successful response.
     */
    private void sendInventation(Long userid,Runnable afterRun) {

        String json = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "sender_id", "reciver_id","clan_id"},
                new String[]{"SEND_INVENTATION",
                        String.valueOf(PublicFunctions.user_info.getId()),
                        String.valueOf(userid),String.valueOf(clanid) });

        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);

        PublicFunctions.retroInterface.sendInventation(json).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A response of any kind resets the static retry count kept by NoInternetDialog.
                NoInternetDialog.retry_count = 0;
                HandleUnit.HandleApplication.CloseProgressDialog();
                // No body: the error body is passed to the connection dialog, and its button calls
                // this method again with the same user and callback.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendInventation(userid,afterRun);
                        }
                    });
                    return;
                }
                // The callback runs before the analytics event, which logs the sender's id under
                // the clan_invaite event.
                afterRun.run();
                PublicFunctions.sendFirebaseLogEvent("clan_invaite"
                        , new String[]{"user_id"}
                        , new String[]{String.valueOf(PublicFunctions.user_info.getId())});
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failure: takes the same retry path but has no error body to pass on.
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendInventation(userid,afterRun);
                    }
                });
            }
        });
    }


    /**
     * Row holder; its listeners are created once per holder and find the item through
     * getAdapterPosition on each click.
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
                    // Skips clicks on rows with no position, for example a row that is being
                    // removed.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The avatar opens the profile when no clan is set and the invite confirmation
                    // otherwise.
                    if(clanid==0L)
                        PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getFriend_id());
                    else
                        ShowRequestDialog();
                }
            });//end set onClickLisentener


            // The username always opens the confirmation dialog, in both modes.
            fli_txt_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowRequestDialog();
                }
            });//end set onClickLisentener

            MyView = itemView;
        }

        /**
         * Chooses the dialog by clanid: 0 confirms a battle request, and any other value confirms
         * an invitation. The request goes out only when the Yes button is pressed.
         */
        private void ShowRequestDialog() {
            if(clanid==0L)
                new ConfirmDialog(mActivity).setMessage(R.string.messAreYouSureForBattel)
                        .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                            @Override
                            public void onBtnYesClick() {
                                HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                                PublicFunctions.sendBattelRequest(data.get(getAdapterPosition()).getFriend_id());
                            }
                        }).show();
            else
                new ConfirmDialog(mActivity)
                        .setMessage(R.string.messAreYouSurToInvite)
                        .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                            @Override
                            public void onBtnYesClick() {
                                HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                                // The friend id is read from the adapter position at the moment
                                // Yes is pressed.
                                sendInventation(data.get(getAdapterPosition()).getFriend_id()
                                        , new Runnable() {
                                            @Override
                                            public void run() {
                                                // Shown only from afterRun, that is once the server
                                                // has answered the invite with a body.
                                                new MessageDialog(mActivity)
                                                        .setMessageType(1)
                                                        .setMessage(R.string.messInventationSent).show();
                                            }
                                        });
                            }
                        }).show();
        }//end make methode ShowRequestDialog

        /**
         * Picasso loads the avatar and badge from the shared base paths plus the item's file names
         * and replaces any pending load when the holder is rebound. Cups are passed as a string so
         * setText does not look the number up as a resource.
         */
        void SetBindData(FriendItem fi) {
            Picasso.get().load(PublicFunctions.avatar+fi.getAvatar()).into(fli_img_avatar);
            Picasso.get().load(PublicFunctions.badge+fi.getBadge_name()).into(fli_img_badge);
            fli_txt_username.setText(fi.getUsername());
            ai_txt_cup.setText(String.valueOf(fi.getCups()));
        }
    }
}
