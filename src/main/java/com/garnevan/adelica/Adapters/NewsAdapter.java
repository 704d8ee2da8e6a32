/*
 * Shows a user's message feed in a RecyclerView, picking one of six row layouts from each
 * MessageItem's type code and wiring each row's buttons to server calls. A click goes through a
 * private helper (joinClan, rejectClan, createFriendlyGame, UpdateMessages) or a PublicFunctions
 * helper (rejectFriend, confirmFriend). Each enqueues a Retrofit request and, on success, runs a
 * Runnable that calls getMessages and then reloads the adapter with Refresh(messageItems). A null
 * body or a network failure opens a connection dialog whose retry button calls the same helper
 * again with the same arguments. MatchID is shared state: createFriendlyGame writes it and the
 * battle-accept chain reads it.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.MatchSheet;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.ClanInfoDialog;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.GameChargeDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.MessageItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.garnevan.adelica.Units.PublicFunctions.NewsPath;
import static com.garnevan.adelica.Units.PublicFunctions.ShowCheckConnection;
import static com.garnevan.adelica.Units.PublicFunctions.avatar;
import static com.garnevan.adelica.Units.PublicFunctions.confirmFriend;
import static com.garnevan.adelica.Units.PublicFunctions.getMessages;
import static com.garnevan.adelica.Units.PublicFunctions.messageItems;
import static com.garnevan.adelica.Units.PublicFunctions.rejectFriend;
import static com.garnevan.adelica.Units.PublicFunctions.retroInterface;
import static com.garnevan.adelica.Units.PublicFunctions.sendFirebaseLogEvent;
import static com.garnevan.adelica.Units.PublicFunctions.user_info;
import static com.garnevan.dpakit.Units.HandleUnit.xdpi;

/**
 * getItemViewType maps each item's type code to one of the six constants below, and
 * onCreateViewHolder inflates the matching layout. Any code outside 1 to 6 is shown as a plain
 * news row.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the Context for every dialog and progress dialog, and to start MatchSheet, so it
     * must be an Activity and not only a Context.
     */
    private Activity mActivity;
    /**
     * Passed to getMessages after each successful action so the feed can be fetched again for this
     * user.
     */
    private Long UserID;
    /**
     * The adapter's own list. The constructor and Refresh copy items into it with addAll, so later
     * changes to the caller's list, including the shared messageItems, only show up after Refresh
     * or AddData.
     */
    private List<MessageItem> data;

    /**
     * These codes do two jobs. getItemViewType compares them with MessageItem.getType, and
     * RecyclerView passes them back to onCreateViewHolder. Changing one value changes which server
     * type code maps to which row.
     */
    private final int TYPE_FRIEND_REQUEST = 1;
    private final int TYPE_NEWS = 2;
    private final int BATTEL_REQUEST = 3;
    private final int CLAN_INVITE = 4;
    private final int CLAN_JOIN_REQUEST = 5;
    private final int FULL_IMAGE = 6;

    public NewsAdapter(Activity activity, Long user_id, List<MessageItem> list){
        data = new ArrayList<>();
        data.addAll(list);
        mActivity = activity;
        UserID = user_id;
    }

    /**
     * Replaces the whole list and redraws every row. For example, holding 5 items and refreshing
     * with 3 leaves getItemCount at 3. Every row action ends here with the shared messageItems.
     */
    public void Refresh(List<MessageItem> list){
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends without checking for duplicates, so an item passed twice is shown twice.
     * notifyDataSetChanged rebinds every row, not only the new ones.
     */
    public void AddData(List<MessageItem> list){
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Sends a JOIN_ON_REQUEST for user userid into clan clan_id. A progress dialog stays open
     * until the response arrives. afterRun runs only when the server answers with text other than
     * the three known refusal codes.
     */
    private void joinClan(String clan_id, long userid, Runnable afterRun) {
        String input = HandleUnit.HandleString.CreateInputJSON(new String[] {"mode", "clan_id", "user_id"},
                new String[] {"JOIN_ON_REQUEST", clan_id, String.valueOf(userid)});

        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);

        PublicFunctions.retroInterface.joinClan(input).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Resets the NoInternetDialog retry counter as soon as any response arrives,
                // including error responses, because the server was reachable.
                NoInternetDialog.retry_count=0;
                HandleUnit.HandleApplication.CloseProgressDialog();
                // Retrofit leaves body() null for a non-success HTTP status. The error body is
                // then handed to the connection dialog, and retrying repeats the same join.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            joinClan(clan_id, userid, afterRun);
                        }
                    });
                } else {
                    // Each of the three refusal codes must match exactly, with no trim. Each one
                    // shows a warning dialog (type 2) and skips afterRun. Any other non-null text
                    // counts as success.
                    if (response.body().equals("CLAN_IS_FULL"))
                        new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messGroupIsFull).show();
                    else if (response.body().equals("USER_HAS_CLAN"))
                        new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messUserHasClan).show();
                    else if (response.body().equals("REQUEST_EXPIRED"))
                        new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messMessageExpired).show();
                    else {
                        // afterRun runs before the analytics event, so the feed refresh starts
                        // first. The event logs the current user's id, not the joining user's.
                        afterRun.run();
                        sendFirebaseLogEvent("clan_accpet_join_request",
                                new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                    }
                }
            }

            // Transport failures, such as no connection or a timeout, get the connection dialog
            // without an error body. Retry calls joinClan again with the original arguments.
            @Override
            public void onFailure(Call<String> call, Throwable err) {
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        joinClan(clan_id, userid, afterRun);
                    }
                });
            }
        });
    }

    /**
     * Uses the same joinClan endpoint as joinClan but with mode REJECT_JOIN. Any non-null body
     * counts as success: the response text is never checked, so afterRun runs whatever the server
     * returns.
     */
    private void rejectClan(String clan_id, long userid, Runnable afterRun){
        String input = HandleUnit.HandleString.CreateInputJSON(new String[] {"mode", "clan_id", "user_id"},
                new String[] {"REJECT_JOIN", clan_id, String.valueOf(userid)});

        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);

        PublicFunctions.retroInterface.joinClan(input).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                NoInternetDialog.retry_count=0;
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rejectClan(clan_id, userid, afterRun);
                        }
                    });
                } else {
                    // The feed is refreshed before the rejection is logged. The event also carries
                    // the current user's id rather than the rejected user's.
                    afterRun.run();
                    PublicFunctions.sendFirebaseLogEvent("clan_reject_join_request",
                                new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable err) {
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rejectClan(clan_id, userid, afterRun);
                    }
                });
            }
        });
    }

    /**
     * The match id parsed by the last successful createFriendlyGame. It starts at 0, and the
     * battle-accept chain reads it to decide whether to open MatchSheet.
     */
    private long MatchID;

    /**
     * Asks the UpdateGameResult endpoint to START_FRIENDLY_GAME between the current user (userid)
     * and sender_id (friendid). The reply is either one of two refusal codes or a numeric match
     * id, which is stored in MatchID before afterRun runs.
     */
    private void createFriendlyGame(Long sender_id, Runnable afterRun){
        String input = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "userid","friendid"},
                new String[]{"START_FRIENDLY_GAME", String.valueOf(user_info.getId()),String.valueOf(sender_id)});

        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);

        retroInterface.UpdateGameResult(input).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createFriendlyGame(sender_id, afterRun);
                        }
                    });
                } else
                {
                    // Unlike joinClan and rejectClan, the retry counter is reset only when a body
                    // is present.
                    NoInternetDialog.retry_count=0;
                    // Both checks trim the reply. The second also uppercases it, so
                    // GAME_NOT_AVAILABILE matches in any letter case, while UNFINISHED_MATCH must
                    // match exactly in upper case.
                    if (response.body().trim().equals("UNFINISHED_MATCH")){
                        new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messYouHaveUnfinishedGame).show();
                    }else if (response.body().trim().toUpperCase().equals("GAME_NOT_AVAILABILE")){
                        // The refusal dialog has a second button that opens GameChargeDialog, so
                        // the user can get more games without leaving the feed.
                        new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messExtraGameNotExists).setBtnCaption(mActivity.getString(R.string.lblOk))
                                .setAltKey(mActivity.getString(R.string.chargeGame), new MessageDialog.OnBtnClick() {
                                    @Override
                                    public void onBtnClick() {
                                        new GameChargeDialog(mActivity).show();
                                    }
                                }).show();
                    } else {
                        // Any other reply must be a whole number once trimmed. For example, "
                        // 57\n" becomes MatchID 57. A non-numeric reply throws
                        // NumberFormatException here, so afterRun and the log event never run.
                        MatchID = Long.parseLong(response.body().trim());
                        afterRun.run();
                        sendFirebaseLogEvent("battel_request_accept",
                                new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable err) {
                ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        createFriendlyGame(sender_id, afterRun);
                    }
                });
            }
        });
    }

    /**
     * Sends a mode, for example SET_READ as the holders use it, for one message id. Any non-null
     * body counts as success and runs afterRun; the reply text is not read.
     */
    private void UpdateMessages(String mode, long message_id, Runnable afterRun){
        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);

        String input = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "message_id"},
                new String[]{mode, String.valueOf(message_id)});

        PublicFunctions.retroInterface.UpdateMessages(input).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null){
                    ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UpdateMessages(mode, message_id, afterRun);
                        }
                    });
                }
                else {
                    NoInternetDialog.retry_count=0;
                    afterRun.run();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable err) {
                ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UpdateMessages(mode, message_id, afterRun);
                    }
                });
            }
        });
    }

    /**
     * Each of the six view types gets its own holder class, but CLAN_INVITE and CLAN_JOIN_REQUEST
     * reuse the battel_request_item layout, so their holders look up the same bri_* ids.
     * getItemViewType only returns these six values, so holder is never left null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case TYPE_FRIEND_REQUEST:
                View mFriendRequest = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_request_item, parent, false);
                holder = new frViewHolder(mFriendRequest);
                break;
            case TYPE_NEWS:
                View mNews = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);
                holder = new newsViewHolder(mNews);
                break;
            case BATTEL_REQUEST:
                View mBattelRequest = LayoutInflater.from(parent.getContext()).inflate(R.layout.battel_request_item, parent, false);
                holder = new brViewHolder(mBattelRequest);
                break;
            case CLAN_INVITE:
                View mClanInvite = LayoutInflater.from(parent.getContext()).inflate(R.layout.battel_request_item, parent, false);
                holder = new ciViewHolder(mClanInvite);
                break;
            case CLAN_JOIN_REQUEST:
                View mClanRequest = LayoutInflater.from(parent.getContext()).inflate(R.layout.battel_request_item, parent, false);
                holder = new jrViewHolder(mClanRequest);
                break;
            case FULL_IMAGE:
                View mFullImage = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_full_image, parent , false);
                holder = new fullImageViewHolder(mFullImage);
                break;
        }

        return holder;
    }

    /**
     * The holder classes are distinct and none extends another, so exactly one instanceof check
     * matches. Each check passes the item at the bound position to that holder's SetBindData.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof frViewHolder)
            ((frViewHolder) holder).SetBindData(data.get(position));

        if (holder instanceof newsViewHolder)
            ((newsViewHolder) holder).SetBindData(data.get(position));

        if (holder instanceof brViewHolder)
            ((brViewHolder) holder).SetBindData(data.get(position));

        if (holder instanceof ciViewHolder)
            ((ciViewHolder) holder).SetBindData(data.get(position));

        if (holder instanceof jrViewHolder)
            ((jrViewHolder) holder).SetBindData(data.get(position));

        if (holder instanceof fullImageViewHolder)
            ((fullImageViewHolder) holder).SetBindData(data.get(position));
    }

    /**
     * Example: an item whose getType is 7 reaches the default branch and returns TYPE_NEWS (2). It
     * is then inflated with news_item and bound by newsViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        switch (data.get(position).getType()){
            case TYPE_FRIEND_REQUEST: return TYPE_FRIEND_REQUEST;
            case TYPE_NEWS: return TYPE_NEWS;
            case BATTEL_REQUEST: return BATTEL_REQUEST;
            case CLAN_INVITE: return CLAN_INVITE;
            case CLAN_JOIN_REQUEST: return CLAN_JOIN_REQUEST;
            case FULL_IMAGE: return FULL_IMAGE;
            default: return TYPE_NEWS;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holder for TYPE_FRIEND_REQUEST rows. Listeners are attached once, in the constructor, and
     * each click looks up its item by getAdapterPosition at click time. A recycled holder
     * therefore acts on the item it currently shows.
     */
    class frViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        PushImageView fri_img_avatar;
        AppCompatTextView fri_txt_title, fri_txt_message, fri_txt_time;
        StrokeTextView fri_btn_reject, fri_btn_accept;

        frViewHolder(View view){
            super(view);
            MyView = view;
            fri_img_avatar = view.findViewById(R.id.fri_img_avatar);
            fri_txt_title = view.findViewById(R.id.fri_txt_title);
            fri_txt_message = view.findViewById(R.id.fri_txt_message);
            fri_txt_time = view.findViewById(R.id.fri_txt_time);
            fri_btn_accept = view.findViewById(R.id.fri_btn_accept);
            fri_btn_reject = view.findViewById(R.id.fri_btn_reject);

            fri_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION (-1) while a data change is still
                    // pending, for example right after Refresh. Without this check, data.get(-1)
                    // would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getSender_id());
                }
            });

            fri_btn_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Passes the sender id and the message id to rejectFriend. Its callback
                    // fetches the feed again and reloads the adapter from the shared messageItems.
                    rejectFriend(data.get(getAdapterPosition()).getSender_id(), data.get(getAdapterPosition()).getId(), new Runnable() {
                        @Override
                        public void run() {
                            getMessages(UserID, new Runnable() {
                                @Override
                                public void run() {
                                    Refresh(messageItems);
                                }
                            });
                        }
                    });
                }
            });

            fri_btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Same flow as reject, but through confirmFriend. Both are only read from data
                    // while the position is known to be valid.
                    confirmFriend(data.get(getAdapterPosition()).getSender_id(), data.get(getAdapterPosition()).getId(), new Runnable() {
                        @Override
                        public void run() {
                            getMessages(UserID, new Runnable() {
                                @Override
                                public void run() {
                                    Refresh(messageItems);
                                }
                            });
                        }
                    });
                }
            });
        }

        /**
         * The avatar URL is the shared avatar prefix plus the item's avatar name. The message line
         * is a fixed string resource, not the item's contents.
         */
        void SetBindData(MessageItem item){
            Picasso.get().load(avatar + item.getAvatar()).into(fri_img_avatar);
            fri_txt_title.setText(item.getUsername());
            fri_txt_message.setText(R.string.messFriendRequest);
            fri_txt_time.setText(item.getP_message_date());
        }
    }


    /**
     * Holder for TYPE_NEWS rows and for any unknown type code. It shows an optional image, subject
     * and contents, each hidden when empty.
     */
    private class newsViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        AppCompatTextView ni_txt_subject, ni_txt_time, ni_txt_content;
        AppCompatImageView ni_img_image;
        newsViewHolder(View view) {
            super(view);
            MyView = view;
            ni_img_image = view.findViewById(R.id.ni_img_image);
            ni_txt_subject = view.findViewById(R.id.ni_txt_subject);
            ni_txt_content = view.findViewById(R.id.ni_txt_content);
            ni_txt_time = view.findViewById(R.id.ni_txt_time);
        }

        void SetBindData(MessageItem item){
            // The image is loaded even when image_path is empty. The visibility check below then
            // hides the view in that case.
            Picasso.get().load(NewsPath + item.getImage_path()).into(ni_img_image);
            ni_txt_subject.setText(item.getSubject());
            ni_txt_content.setText(item.getContents());
            ni_txt_time.setText(item.getP_message_date());

            // Recycled views may have been hidden by a previous item
            ni_img_image.setVisibility(item.getImage_path().equals("") ? View.GONE : View.VISIBLE);
            // Subject and contents are hidden independently, so a row can show only the image and
            // time.
            ni_txt_subject.setVisibility(item.getSubject().equals("") ? View.GONE : View.VISIBLE);
            ni_txt_content.setVisibility(item.getContents().equals("") ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * Holder for BATTEL_REQUEST rows. Rejecting reuses rejectFriend; accepting starts a friendly
     * game after the user confirms.
     */
    private class brViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        PushImageView bri_img_avatar;
        AppCompatTextView bri_txt_title, bri_txt_message, bri_txt_time;
        StrokeTextView bri_btn_reject, bri_btn_accept;
        brViewHolder(View view){
            super(view);
            MyView = view;
            bri_img_avatar = view.findViewById(R.id.bri_img_avatar);
            bri_txt_title = view.findViewById(R.id.bri_txt_title);
            bri_txt_message = view.findViewById(R.id.bri_txt_message);
            bri_txt_time = view.findViewById(R.id.bri_txt_time);
            bri_btn_accept = view.findViewById(R.id.bri_btn_accept);
            bri_btn_reject = view.findViewById(R.id.bri_btn_reject);

            bri_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getSender_id());
                }
            });

            // Declining uses the same rejectFriend call as friend-request rows, with the sender id
            // and message id.
            bri_btn_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    rejectFriend(data.get(getAdapterPosition()).getSender_id(), data.get(getAdapterPosition()).getId(), new Runnable() {
                        @Override
                        public void run() {
                            getMessages(UserID, new Runnable() {
                                @Override
                                public void run() {
                                    Refresh(messageItems);
                                }
                            });
                        }
                    });
                }
            });

            bri_btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Accepting needs a yes in ConfirmDialog first. Only then does the chain run:
                    // create the game, mark the message read, fetch the feed again, refresh, and
                    // open MatchSheet.
                    new ConfirmDialog(mActivity).setMessage(R.string.messAreYouSureForStartingGame).setOnClickBtns(new ConfirmDialog.IYesOpration() {
                        @Override
                        public void onBtnYesClick() {
                            // This progress dialog is closed at the end of the chain, after the
                            // feed has been reloaded, just before MatchSheet starts.
                            HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                            createFriendlyGame(data.get(getAdapterPosition()).getSender_id(), new Runnable() {
                                @Override
                                public void run() {

                                    // MatchID is compared only after createFriendlyGame has set
                                    // it. A parsed id of 0 or less is treated as a failed start
                                    // and shows the server-connection error instead.
                                    if (MatchID > 0) {
                                        sendFirebaseLogEvent("friendly_game_starts",
                                                new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                        // The message is marked read before the feed is fetched
                                        // again, so the reloaded list reflects the accepted
                                        // request. The message id is looked up by adapter position
                                        // when this callback runs.
                                        UpdateMessages("SET_READ", data.get(getAdapterPosition()).getId(), new Runnable() {
                                            @Override
                                            public void run() {
                                                getMessages(UserID, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Refresh(messageItems);
                                                        HandleUnit.HandleApplication.CloseProgressDialog();
                                                        Intent intent = new Intent(mActivity, MatchSheet.class);
                                                        // MatchSheet receives the id as a long extra under
                                                        // the key "MatchID".
                                                        intent.putExtra("MatchID", MatchID);
                                                        mActivity.startActivity(intent);
                                                    }
                                                });
                                            }
                                        });
                                    }else {
                                        new MessageDialog(mActivity).setMessageType(2).setMessage(R.string.messServerConnectionError).show();
                                    }
                                }
                            });
                        }
                    }).show();
                }
            });
        }

        /**
         * Same binding as friend-request rows, but with the battle-request string as the fixed
         * message.
         */
        void SetBindData(MessageItem item){
            Picasso.get().load(PublicFunctions.avatar + item.getAvatar()).into(bri_img_avatar);
            bri_txt_title.setText(item.getUsername());
            bri_txt_message.setText(R.string.messBattelRequest);
            bri_txt_time.setText(item.getP_message_date());
        }
    }

    /**
     * Holder for CLAN_INVITE rows. Neither button sends a clan request: both only mark the message
     * read. Accept then opens ClanInfoDialog for the clan named in the item's option field.
     */
    private class ciViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        PushImageView bri_img_avatar;
        AppCompatTextView bri_txt_title, bri_txt_message, bri_txt_time;
        StrokeTextView bri_btn_reject, bri_btn_accept;

        ciViewHolder(View view){
            super(view);
            MyView = view;
            bri_img_avatar = view.findViewById(R.id.bri_img_avatar);
            bri_txt_title = view.findViewById(R.id.bri_txt_title);
            bri_txt_message = view.findViewById(R.id.bri_txt_message);
            bri_txt_time = view.findViewById(R.id.bri_txt_time);
            bri_btn_accept = view.findViewById(R.id.bri_btn_accept);
            bri_btn_reject = view.findViewById(R.id.bri_btn_reject);

            bri_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getSender_id());
                }
            });

            bri_btn_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Declining an invite just marks it read. This holder itself opens no progress
                    // dialog, but it still closes one after the refresh.
                    UpdateMessages("SET_READ", data.get(getAdapterPosition()).getId(), new Runnable() {
                        @Override
                        public void run() {
                            getMessages(UserID, new Runnable() {
                                @Override
                                public void run() {
                                    Refresh(messageItems);
                                    HandleUnit.HandleApplication.CloseProgressDialog();
                                }
                            });
                        }
                    });
                }
            });

            bri_btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The item is looked up by adapter position when this callback runs, not when
                    // the button was pressed.
                    UpdateMessages("SET_READ", data.get(getAdapterPosition()).getId(), new Runnable() {
                        @Override
                        public void run() {
                           getMessages(UserID, new Runnable() {
                               @Override
                               public void run() {
                                   // The clan id is read from data before Refresh replaces the
                                   // list, so it comes from the invite that was clicked. The
                                   // option field must hold a whole number, or Long.valueOf
                                   // throws.
                                   new ClanInfoDialog(mActivity, Long.valueOf(data.get(getAdapterPosition()).getOption_field())).show();
                                   Refresh(messageItems);
                                   HandleUnit.HandleApplication.CloseProgressDialog();
                               }
                           });
                        }
                    });
                }
            });
        }

        void SetBindData(MessageItem item){
            Picasso.get().load(PublicFunctions.avatar + item.getAvatar()).into(bri_img_avatar);
            bri_txt_title.setText(item.getUsername());
            bri_txt_message.setText(item.getContents());
            bri_txt_time.setText(item.getP_message_date());
            // The accept button is relabelled with lblView, because accepting here shows clan
            // details rather than joining.
            bri_btn_accept.setText(mActivity.getString(R.string.lblView));
        }
    }

    /**
     * Holder for CLAN_JOIN_REQUEST rows. The item's option field is the clan id and its sender is
     * the user asking to join; both go to joinClan or rejectClan.
     */
    private class jrViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        PushImageView bri_img_avatar;
        AppCompatTextView bri_txt_title, bri_txt_message, bri_txt_time;
        StrokeTextView bri_btn_reject, bri_btn_accept;

        jrViewHolder(View view){
            super(view);
            MyView = view;
            bri_img_avatar = view.findViewById(R.id.bri_img_avatar);
            bri_txt_title = view.findViewById(R.id.bri_txt_title);
            bri_txt_message = view.findViewById(R.id.bri_txt_message);
            bri_txt_time = view.findViewById(R.id.bri_txt_time);
            bri_btn_accept = view.findViewById(R.id.bri_btn_accept);
            bri_btn_reject = view.findViewById(R.id.bri_btn_reject);

            bri_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getSender_id());
                }
            });

            bri_btn_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Argument order is clan id first, then the requesting user's id, matching the
                    // clan_id and user_id fields that rejectClan sends.
                    rejectClan(data.get(getAdapterPosition()).getOption_field(), data.get(getAdapterPosition()).getSender_id(), new Runnable() {
                        @Override
                        public void run() {
                            getMessages(UserID, new Runnable() {
                                @Override
                                public void run() {
                                    Refresh(messageItems);
                                    HandleUnit.HandleApplication.CloseProgressDialog();
                                }
                            });
                        }
                    });
                }
            });

            bri_btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // If the server answers with a refusal code, joinClan shows a dialog and this
                    // Runnable never runs, so the row stays until the feed is refreshed some other
                    // way.
                    joinClan(data.get(getAdapterPosition()).getOption_field(), data.get(getAdapterPosition()).getSender_id(), new Runnable() {
                        @Override
                        public void run() {
                            getMessages(UserID, new Runnable() {
                                @Override
                                public void run() {
                                    Refresh(messageItems);
                                    HandleUnit.HandleApplication.CloseProgressDialog();
                                }
                            });
                        }
                    });
                }
            });
        }

        /**
         * The message text comes from the item's contents here, not from a fixed string resource
         * as in friend and battle rows.
         */
        void SetBindData(MessageItem item){
            Picasso.get().load(PublicFunctions.avatar + item.getAvatar()).into(bri_img_avatar);
            bri_txt_title.setText(item.getUsername());
            bri_txt_message.setText(item.getContents());
            bri_txt_time.setText(item.getP_message_date());
        }
    }

    /**
     * Holder for FULL_IMAGE rows: a single image whose height is set per item.
     */
    private class fullImageViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        AppCompatImageView ni_img_image;
        fullImageViewHolder(View view) {
            super(view);
            MyView = view;
            ni_img_image = view.findViewById(R.id.ni_img_image);
        }

        void SetBindData(MessageItem item){
            // The cast needs the image's parent in news_item_full_image to be a LinearLayout; any
            // other parent would make it throw ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ni_img_image.getLayoutParams();
            // Height is xdpi times the option field, truncated to an int. For example, xdpi 2.5
            // and option field "121.5" give 303.75, which becomes 303 pixels. A non-numeric option
            // field makes Float.valueOf throw.
            params.height = (int) (xdpi * Float.valueOf(item.getOption_field()));
            ni_img_image.setLayoutParams(params);
            // The height is set before the image loads, so the row keeps its size whatever the
            // loaded bitmap's proportions.
            Picasso.get().load(NewsPath + item.getImage_path()).into(ni_img_image);
        }
    }
}
