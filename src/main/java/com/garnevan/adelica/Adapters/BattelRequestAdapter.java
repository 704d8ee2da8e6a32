/*
 * Lists friendly-battle requests, each showing the sender's avatar, name, time and buttons to
 * accept or reject. Reject calls PublicFunctions.rejectFriend, reloads messages and refreshes the
 * rows. Accept asks for confirmation, then calls createFriendlyGame, which stores the server's
 * match id in MatchID. If that id is positive, UpdateMessages marks the message read, the messages
 * are reloaded and MatchSheet opens with that id. Each network step shows a progress dialog and
 * closes it on a response. A null body or a failure shows the connection dialog, whose retry
 * repeats the same step.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.MatchSheet;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.GameChargeDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.MessageItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BattelRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    /**
     * UserID is used to reload messages; MatchID starts from the constructor and is overwritten
     * with the server's match id before MatchSheet is started.
     */
    private long UserID, MatchID;
    /**
     * Type codes as returned by MessageItem.getType; only BATTEL_REQUEST rows survive Refresh.
     */
    private final int TYPE_FRIEND_REQUEST = 1;
    private final int TYPE_NEWS = 2;
    private final int BATTEL_REQUEST = 3;

    private List<MessageItem> data = new ArrayList<>();

    /**
     * Unlike Refresh, the constructor keeps items of every type.
     */
    public BattelRequestAdapter(Activity mActivity, long MatchID, Long UserID, List<MessageItem> data) {
        this.data.addAll(data);
        this.UserID = UserID;
        this.MatchID = MatchID;
        this.mActivity = mActivity;
    }

    /**
     * Keeps only type-3 items, so a full message list from PublicFunctions.messageItems can be
     * passed in directly.
     */
    public void Refresh(List<MessageItem> messageItems) {
        data.clear();
        for (MessageItem item : messageItems)
            if (item.getType() == BATTEL_REQUEST) data.add(item);
        notifyDataSetChanged();
    }

    /**
     * Appends without filtering by type.
     */
    public void AddData(List<MessageItem> questions) {
        data.addAll(questions);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every row uses the battle-request layout and a brViewHolder, whatever view type
        // getItemViewType reports.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.battel_request_item, viewGroup, false);

        return new brViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder view_holder, final int position) {
        if (view_holder instanceof brViewHolder) {
            brViewHolder rq = (brViewHolder) view_holder;
            rq.SetBindData(data.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Known types map to themselves and anything else to 0; for example, type 5 gives 0.
        switch (data.get(position).getType()) {
            case TYPE_FRIEND_REQUEST:
                return TYPE_FRIEND_REQUEST;
            case TYPE_NEWS:
                return TYPE_NEWS;
            case BATTEL_REQUEST:
                return BATTEL_REQUEST;
            default:
                return 0;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class brViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        PushImageView bri_img_avatar;
        AppCompatTextView bri_txt_title, bri_txt_message, bri_txt_time;
        StrokeTextView bri_btn_reject, bri_btn_accept;

        brViewHolder(@NonNull View itemView) {
            super(itemView);

            bri_img_avatar = itemView.findViewById(R.id.bri_img_avatar);
            bri_txt_title = itemView.findViewById(R.id.bri_txt_title);
            bri_txt_message = itemView.findViewById(R.id.bri_txt_message);
            bri_txt_time = itemView.findViewById(R.id.bri_txt_time);
            bri_btn_accept = itemView.findViewById(R.id.bri_btn_accept);
            bri_btn_reject = itemView.findViewById(R.id.bri_btn_reject);

            // Tapping the avatar opens the profile of the user who sent the request.
            bri_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getSender_id());
                }
            });

            bri_btn_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Rejects using the sender id and the message id, then reloads all messages so
                    // Refresh can drop the handled request.
                    PublicFunctions.rejectFriend(data.get(getAdapterPosition()).getSender_id(), data.get(getAdapterPosition()).getId(), new Runnable() {
                        @Override
                        public void run() {
                            PublicFunctions.getMessages(UserID, new Runnable() {
                                @Override
                                public void run() {
                                    Refresh(PublicFunctions.messageItems);
                                }
                            });
                        }
                    });
                }
            });

            bri_btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirm dialog's yes action drives the chain: create the game, mark the
                    // message read, reload messages, then open the match.
                    new ConfirmDialog(mActivity)
                            .setMessage(R.string.messAreYouSureForStartingGame)
                            .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                                @Override
                                public void onBtnYesClick() {
                                    HandleApplication.ShowProgressDialog(mActivity);
                                    createFriendlyGame(data.get(getAdapterPosition()).getSender_id(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // MatchID is positive only after createFriendlyGame
                                            // has parsed a match id from the server, unless the
                                            // constructor passed a positive value; otherwise an
                                            // error dialog is shown.
                                            if (MatchID > 0) {
                                                UpdateMessages("SET_READ", data.get(getAdapterPosition()).getId(), new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        PublicFunctions.getMessages(UserID, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Refresh(PublicFunctions.messageItems);

                                                                // The progress dialog is closed only here, after the
                                                                // reloaded messages are applied and just before the
                                                                // match screen opens.
                                                                HandleApplication.CloseProgressDialog();
                                                                Intent matchIntent = new Intent(mActivity, MatchSheet.class);
                                                                matchIntent.putExtra("MatchID", MatchID);
                                                                mActivity.startActivity(matchIntent);
                                                            }
                                                        });
                                                    }
                                                });
                                            } else {
                                                new MessageDialog(mActivity)
                                                        .setMessageType(2)
                                                        .setMessage(R.string.messServerConnectionError)
                                                        .show();
                                            }
                                        }
                                    });
                                }
                            })
                            .show();
                }
            });

            MyView = itemView;
        }

        void SetBindData(MessageItem data) {
            // Avatar URL is the PublicFunctions.avatar prefix followed by the sender's avatar
            // name.
            String dir = PublicFunctions.avatar + data.getAvatar();
            Picasso.get().load(dir).into(bri_img_avatar);
            bri_txt_title.setText(data.getUsername());
            // The message line always shows the fixed battle-request text, not the stored message
            // body.
            bri_txt_message.setText(R.string.messBattelRequest);
            bri_txt_time.setText(data.getP_message_date());
        }
    }

    /**
     * Asks the server to start a friendly game between the current user and friend_id, sent
     * through the UpdateGameResult endpoint with mode START_FRIENDLY_GAME.
     */
    private void createFriendlyGame(Long friend_id, Runnable afterRun) {
        HandleApplication.ShowProgressDialog(mActivity);

        String __info = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "userid", "friendid"},
                new String[]{"START_FRIENDLY_GAME",
                        String.valueOf(PublicFunctions.user_info.getId()),
                        String.valueOf(friend_id)});

        PublicFunctions.retroInterface.UpdateGameResult(__info).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createFriendlyGame(friend_id, afterRun);
                        }
                    });
                } else {
                    NoInternetDialog.retry_count = 0;
                    // The body is trimmed and checked for two status words before being treated as
                    // a match id; the second check also upper-cases it, so a lower-case reply
                    // still matches; in both cases afterRun is not run.
                    if (response.body().trim().equals("UNFINISHED_MATCH")) {
                        new MessageDialog(mActivity)
                                .setMessageType(2)
                                .setMessage(R.string.messYouHaveUnfinishedGame)
                                .show();
                    } else if (response.body().trim().toUpperCase().equals("GAME_NOT_AVAILABILE")) {
                        new MessageDialog(mActivity)
                                .setMessageType(2)
                                .setMessage(R.string.messExtraGameNotExists)
                                .setBtnCaption(mActivity.getString(R.string.lblOk))
                                .setAltKey(mActivity.getString(R.string.chargeGame), new MessageDialog.OnBtnClick() {
                                    @Override
                                    public void onBtnClick() {
                                        new GameChargeDialog(mActivity).show();
                                    }
                                }).show();
                    } else {
                        // Any other body is parsed as the new match id; for example, " 42 "
                        // becomes 42. A non-numeric body throws NumberFormatException.
                        MatchID = Long.parseLong(response.body().trim());
                        afterRun.run();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        createFriendlyGame(friend_id, afterRun);
                    }
                });
            }
        });
    }

    /**
     * Sends the mode and message id as JSON, for example mode SET_READ, and runs afterRun only
     * when a body comes back.
     */
    private void UpdateMessages(String mode, long message_id, Runnable afterRun) {
        HandleApplication.ShowProgressDialog(mActivity);

        String Input = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "message_id"}, new String[]{mode, String.valueOf(message_id)});
        PublicFunctions.retroInterface.UpdateMessages(Input).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UpdateMessages(mode, message_id, afterRun);
                        }
                    });
                } else {
                    // A successful reply resets the shared retry counter used by the connection
                    // dialog.
                    NoInternetDialog.retry_count = 0;
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UpdateMessages(mode, message_id, afterRun);
                    }
                });
            }
        });
    }
}
