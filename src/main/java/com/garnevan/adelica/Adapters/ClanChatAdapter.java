/*
 * Feeds a RecyclerView with clan chat entries: getItemViewType maps each item's numeric type to a
 * view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the item
 * to the holder class built for that layout. The adapter keeps its own list, filled by copying;
 * Refresh replaces its contents and AddData appends, and both redraw everything. Holders read that
 * shared list when clicked, using the holder's current adapter position, so a tap acts on the item
 * shown at that moment. Clicks use the stored activity for dialogs and the stored fragment to
 * reach the clan war button.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.DrawableTextView;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.WarResultDialog;
import com.garnevan.adelica.Fragments.GroupFragment;
import com.garnevan.adelica.Models.ClanChatItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClanChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view-type codes are internal to the adapter and differ from the item_type codes the
     * server items carry: the values skip 4, so item_type 4 maps to TYPE_PROMOTE (5) and item_type
     * 8 maps to TYPE_WAR_CANCELED (9).
     */
    private final int TYPE_MY_CHAT = 0;
    private final int TYPE_OTHER_CHAT = 1;
    private final int TYPE_JOIN = 2;
    private final int TYPE_LEFT = 3;
    private final int TYPE_PROMOTE = 5;
    private final int TYPE_DEMOTE = 6;
    private final int TYPE_CLAN_WAR = 7;
    private final int TYPE_WAR_RESULT = 8;
    private final int TYPE_WAR_CANCELED = 9;
    /**
     * Elements are copied in with addAll, so adding to or removing from a caller's list later does
     * not change what the adapter shows until Refresh or AddData is called.
     */
    private List<ClanChatItem> data = new ArrayList<>();
    private Activity mActivity;
    /**
     * Used only by startWarHolder, which needs this fragment's own parent to be a GroupFragment.
     */
    private Fragment mParentFragmnt;

    public ClanChatAdapter(Activity activity, Fragment parentFragment, List<ClanChatItem> data) {
        this.data.addAll(data);
        this.mActivity = activity;
        this.mParentFragmnt = parentFragment;
    }

    /**
     * Clears and refills the same list object, then notifies a full data change, so every visible
     * row is rebound and no per-item animations run.
     */
    public void Refresh(List<ClanChatItem> newList) {
        this.data.clear();
        this.data.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * New entries go after the existing ones, but the whole list is still reported as changed
     * rather than just the inserted range.
     */
    public void AddData(List<ClanChatItem> newestList) {
        this.data.addAll(newestList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Join and promote share the positive layout, and left and demote share the negative one;
        // all four use noticeHolder and differ only in layout. getItemViewType only ever returns
        // one of the constants, so the null default is never reached through it.
        switch (viewType) {
            case TYPE_MY_CHAT:
                View View_OutgoingTicket = LayoutInflater.from(parent.getContext()).inflate(R.layout.clan_chat_outgoing_item, parent, false);
                return new ChatHolder(View_OutgoingTicket);
            case TYPE_OTHER_CHAT:
                View View_IncomingTicket = LayoutInflater.from(parent.getContext()).inflate(R.layout.clan_chat_incoming_item, parent, false);
                return new ChatHolder(View_IncomingTicket);
            case TYPE_JOIN:
                View View_join_member = LayoutInflater.from(parent.getContext()).inflate(R.layout.clan_chat_posetive_item, parent, false);
                return new noticeHolder(View_join_member);
            case TYPE_LEFT:
                View View_left_member = LayoutInflater.from(parent.getContext()).inflate(R.layout.clan_chat_negative_item, parent, false);
                return new noticeHolder(View_left_member);
            case TYPE_PROMOTE:
                View View_promote_member = LayoutInflater.from(parent.getContext()).inflate(R.layout.clan_chat_posetive_item, parent, false);
                return new noticeHolder(View_promote_member);
            case TYPE_DEMOTE:
                View View_demote_member = LayoutInflater.from(parent.getContext()).inflate(R.layout.clan_chat_negative_item, parent, false);
                return new noticeHolder(View_demote_member);
            case TYPE_CLAN_WAR:
                View View_start_war = LayoutInflater.from(parent.getContext()).inflate(R.layout.clan_chat_start_war, parent, false);
                return new startWarHolder(View_start_war);
            case TYPE_WAR_RESULT:
                View View_finish_war = LayoutInflater.from(parent.getContext()).inflate(R.layout.clan_chat_finished_war_item, parent, false);
                return new finishWarHolder(View_finish_war);
            case TYPE_WAR_CANCELED:
                View View_canceled_war = LayoutInflater.from(parent.getContext()).inflate(R.layout.clan_chat_canceled_war, parent, false);
                return new cancelWarHolder(View_canceled_war);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder classes are unrelated to each other, so exactly one of these instanceof
        // checks matches for any holder built by onCreateViewHolder.
        if (holder instanceof ChatHolder) {
            ((ChatHolder) holder).SetBindData(data.get(position));
        }

        if (holder instanceof noticeHolder) {
            ((noticeHolder) holder).SetBindData(data.get(position));
        }

        if (holder instanceof startWarHolder) {
            ((startWarHolder) holder).SetBindData(data.get(position));
        }

        if (holder instanceof finishWarHolder) {
            ((finishWarHolder) holder).SetBindData(data.get(position));
        }

        if (holder instanceof cancelWarHolder) {
            ((cancelWarHolder) holder).SetBindData(data.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an item with item_type 7 gives TYPE_WAR_RESULT (8), which builds a
        // finishWarHolder. An item_type outside 1 to 8 falls back to TYPE_MY_CHAT and is drawn
        // with the outgoing chat layout.
        switch (data.get(position).getItem_type()) {
            case 1:
                // Plain chat (type 1) is split by author: messages whose user_id equals the
                // signed-in user's id use the outgoing layout, and all others use the incoming
                // one.
                if (data.get(position).getUser_id() == PublicFunctions.user_info.getId())
                    return TYPE_MY_CHAT;
                else
                    return TYPE_OTHER_CHAT;
            case 2:
                return TYPE_JOIN;
            case 3:
                return TYPE_LEFT;
            case 4:
                return TYPE_PROMOTE;
            case 5:
                return TYPE_DEMOTE;
            case 6:
                return TYPE_CLAN_WAR;
            case 7:
                return TYPE_WAR_RESULT;
            case 8:
                return TYPE_WAR_CANCELED;
            default:
                return TYPE_MY_CHAT;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Serves both the outgoing and the incoming chat layouts; only the views that both layouts
     * share are used without a null check.
     */
    class ChatHolder extends RecyclerView.ViewHolder {

        View MyView;

        PushImageView cci_img_user;

        AppCompatTextView cci_txt_time;
        AppCompatTextView cci_txt_message;
        AppCompatTextView cci_txt_username;

        AppCompatImageView cci_btn_report;

        ChatHolder(@NonNull final View itemView) {
            super(itemView);

            cci_img_user = itemView.findViewById(R.id.cci_img_user);

            cci_txt_time = itemView.findViewById(R.id.cci_txt_time);
            cci_txt_message = itemView.findViewById(R.id.cci_txt_message);
            cci_txt_username = itemView.findViewById(R.id.cci_txt_username);

            // Only the incoming layout has a report button
            cci_btn_report = itemView.findViewById(R.id.cci_btn_report);
            if (cci_btn_report != null)
                cci_btn_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // While the list is changing, the position can be NO_POSITION (-1), and
                        // data.get(-1) would throw, so the click is ignored.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        // The confirmation text is built from two string resources with the
                        // reported username between them. The yes handler only shows a type 2
                        // message dialog with the report-received text.
                        new ConfirmDialog(mActivity)
                                .setMessage(mActivity.getString(R.string.messIsQuestionContains) +
                                        data.get(getAdapterPosition()).getUsername() +
                                        mActivity.getString(R.string.lblNoneLaw))
                                .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                                    @Override
                                    public void onBtnYesClick() {
                                        new MessageDialog(mActivity)
                                                .setMessageType(2)
                                                .setMessage(R.string.messUserReportRecived)
                                                .show();
                                    }
                                })
                                .show();
                    }
                });

            cci_img_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Opens the profile of the user who wrote the tapped message.
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getUser_id());
                }
            });

            this.MyView = itemView;
        }

        void SetBindData(ClanChatItem item) {
            // The image URL is the avatar base path from PublicFunctions with the item's avatar
            // name appended.
            Picasso.get()
                    .load(PublicFunctions.avatar + item.getAvatar())
                    .into(cci_img_user);
            cci_txt_username.setText(item.getUsername());
            cci_txt_message.setText(item.getChat_text());
            cci_txt_time.setText(item.getP_due_date());
        }
    }

    /**
     * Used for join, leave, promote and demote notices. It shows only the notice text, and tapping
     * anywhere on the row opens the profile of the item's user.
     */
    class noticeHolder extends RecyclerView.ViewHolder {

        View MyView;

        AutoResizeTextView ccni_txt_message;

        noticeHolder(@NonNull final View itemView) {
            super(itemView);
            ccni_txt_message = itemView.findViewById(R.id.ccni_txt_message);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getUser_id());
                }
            });

            this.MyView = itemView;
        }

        void SetBindData(ClanChatItem item) {
            ccni_txt_message.setText(item.getChat_text());
        }
    }

    class startWarHolder extends RecyclerView.ViewHolder {

        View MyView;

        AutoResizeTextView ccsw_txt_caln_war;
        AppCompatTextView ccsw_txt_time;

        startWarHolder(@NonNull final View itemView) {
            super(itemView);

            ccsw_txt_caln_war = itemView.findViewById(R.id.ccsw_txt_caln_war);
            ccsw_txt_time = itemView.findViewById(R.id.ccsw_txt_time);

            // No position guard is needed because no item is read. The cast assumes the adapter's
            // fragment is nested inside a GroupFragment; otherwise this throws. The click is
            // forwarded to that fragment's clan war button, so it behaves exactly like pressing
            // the button.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GroupFragment) mParentFragmnt.getParentFragment()).ff_btn_clan_war.callOnClick();
                }
            });

            this.MyView = itemView;
        }

        void SetBindData(ClanChatItem item) {
            ccsw_txt_caln_war.setText(item.getChat_text());
            ccsw_txt_time.setText(item.getP_due_date());
        }
    }

    /**
     * Shows a finished war's cup text and time; tapping the row opens the detailed result.
     */
    class finishWarHolder extends RecyclerView.ViewHolder {

        View MyView;

        DrawableTextView ccfw_txt_cup;
        AppCompatTextView ccfw_txt_time;
        DrawableTextView ccfw_txt_rank;

        finishWarHolder(@NonNull final View itemView) {
            super(itemView);

            ccfw_txt_cup = itemView.findViewById(R.id.ccfw_txt_cup);
            ccfw_txt_time = itemView.findViewById(R.id.ccfw_txt_time);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The item's ref_id identifies the war whose results the dialog loads.
                    new WarResultDialog(mActivity, data.get(getAdapterPosition()).getRef_id()).show();
                }
            });

            this.MyView = itemView;
        }

        void SetBindData(ClanChatItem item) {
            ccfw_txt_cup.setText(String.valueOf(item.getChat_text()));
            ccfw_txt_time.setText(item.getP_due_date());
        }
    }

    /**
     * Canceled-war rows have no click handling, unlike the start and finish rows.
     */
    class cancelWarHolder extends RecyclerView.ViewHolder {

        View MyView;

        AutoResizeTextView ccfw_txt_cup;
        AppCompatTextView ccfw_txt_time;

        cancelWarHolder(@NonNull final View itemView) {
            super(itemView);

            ccfw_txt_cup = itemView.findViewById(R.id.ccfw_txt_cup);
            ccfw_txt_time = itemView.findViewById(R.id.ccfw_txt_time);

            this.MyView = itemView;
        }

        void SetBindData(ClanChatItem item) {
            // Only the time is bound from the item; everything else comes from the layout.
            ccfw_txt_time.setText(item.getP_due_date());
        }
    }
}
