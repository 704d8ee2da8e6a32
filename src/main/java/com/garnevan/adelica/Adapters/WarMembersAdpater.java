/*
 * Lists clan war members in a RecyclerView using the war member row, and lets the viewer act on a
 * member's clan role. Tapping a row opens a ProfileDialog for that member, given the viewer's role
 * from getMyClanRoll and the member's own role. The dialog's promote, demote and kick callbacks
 * each log a Firebase event and go through a confirmation dialog before posting the roll change to
 * the server. The adapter owns its member list, which Refresh replaces and AddData extends, and
 * keeps the Activity for its dialogs and progress indicator.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.ProfileDialog;
import com.garnevan.adelica.Models.MembersItem;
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

public class WarMembersAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MembersItem> data = new ArrayList<>();
    /**
     * Host activity, used as the context for the profile, confirm, progress and connection
     * dialogs.
     */
    private Activity mActivity;

    public WarMembersAdpater(Activity activity, List<MembersItem> member) {
        data.addAll(member);
        mActivity = activity;
    }

    /**
     * Swaps the whole list and redraws every row. Click listeners read the position at tap time,
     * so they follow the new list.
     */
    public void Refresh(List<MembersItem> member) {
        data.clear();
        data.addAll(member);
        notifyDataSetChanged();
    }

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

    class lbiViewHolder extends RecyclerView.ViewHolder {

        PushImageView wmi_img_avatar, wmi_img_badge;
        AutoResizeTextView wmi_txt_username, wmi_txt_clan_roll, wmi_txt_cup, wmi_txt_war_score, wmi_txt_row;
        RelativeLayout wmi_lay_back;

        View MyView;

        lbiViewHolder(View itemView) {
            super(itemView);

            wmi_img_avatar = itemView.findViewById(R.id.wmi_img_avatar);
            wmi_txt_username = itemView.findViewById(R.id.wmi_txt_username);
            wmi_txt_clan_roll = itemView.findViewById(R.id.wmi_txt_clan_roll);
            wmi_img_badge = itemView.findViewById(R.id.wmi_img_badge);
            wmi_txt_cup = itemView.findViewById(R.id.wmi_txt_user_cup);
            wmi_txt_war_score = itemView.findViewById(R.id.wmi_txt_war_score);
            wmi_txt_row = itemView.findViewById(R.id.wmi_txt_row);
            wmi_lay_back = itemView.findViewById(R.id.wmi_lay_back);

            // The listener is attached once per holder, not on each bind. It resolves the member
            // from getAdapterPosition when tapped, so a recycled row acts on the item it shows
            // now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION comes back for a row that was removed or whose position is not
                    // yet settled after a data change, and the tap is then ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The member's user id goes in together with both roles: the viewer's own role
                    // and the tapped member's role.
                    ProfileDialog dialog = new ProfileDialog(mActivity, data.get(getAdapterPosition()).getUser_id(), true)
                            .setMyRoll(getMyClanRoll()).setUserRoll(data.get(getAdapterPosition()).getMember_roll()).setOnOpration(new ProfileDialog.IOpration() {
                                @Override
                                public void onPromote() {
                                    // The position is read again when the action fires, not when
                                    // the dialog opened. The confirmation step runs before any
                                    // request is sent.
                                    updtUserRoll("PROMOTE", data.get(getAdapterPosition()).getUser_id());
                                    // The logged id belongs to the acting user, not to the member
                                    // being changed.
                                    PublicFunctions.sendFirebaseLogEvent("clan_promote", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                }

                                @Override
                                public void onDemote() {
                                    updtUserRoll("DEMOTE", data.get(getAdapterPosition()).getUser_id());
                                    PublicFunctions.sendFirebaseLogEvent("clan_deomote", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});

                                }

                                @Override
                                public void onKick() {
                                    updtUserRoll("KICK", data.get(getAdapterPosition()).getUser_id());
                                    PublicFunctions.sendFirebaseLogEvent("clan_kick", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});

                                }
                            });
                    dialog.show();
                    // The dialog is made non-cancelable right after it is shown.
                    dialog.setCancelable(false);
                }
            });


            MyView = itemView;
        }

        void SetBindData(MembersItem data) {
            Picasso.get().load(PublicFunctions.avatar + data.getAvatar()).into(wmi_img_avatar);
            Picasso.get().load(PublicFunctions.badge + data.getBadge_name()).resize(100, 100).into(wmi_img_badge);
            wmi_txt_username.setText(data.getUsername());
            wmi_txt_clan_roll.setText(data.getRoll_title());
            wmi_txt_row.setText(String.valueOf(getAdapterPosition() + 1));
            // Both branches set a background because a recycled row may still carry the signed-in
            // user's highlight.
            if (data.getUser_id() == PublicFunctions.user_info.getId()) {
                wmi_lay_back.setBackgroundResource(R.drawable.my_box_background);
            } else {
                wmi_lay_back.setBackgroundResource(R.drawable.box_background);
            }
            wmi_txt_cup.setText(String.valueOf(data.getCups()));
            wmi_txt_war_score.setText(String.valueOf(data.getUser_point()));

        }
    }


    /**
     * Sends the change without asking. The JSON body holds the mode (PROMOTE, DEMOTE or KICK from
     * the dialog callbacks), the viewer's clan id, the viewer's user id and the target as
     * dest_user_id, for example mode KICK with dest_user_id 42. It is posted through updtClanChat.
     */
    private void updtUserRoll(final String mode, final long userid, final Runnable runnable) {
        String Json_inp = HandleUnit.HandleString.CreateInputJSON(new String[]{"mode", "clan_id", "user_id", "dest_user_id"}
                , new String[]{mode, String.valueOf(PublicFunctions.user.getResponse().getCalnData().getClanid()),
                        String.valueOf(PublicFunctions.user_info.getId()), String.valueOf(userid)});

        // The progress indicator is shown before enqueueing, and the response callback closes it.
        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface.updtClanChat(Json_inp).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any response, even an error status, means the server was reached, so the shared
                // retry counter starts over.
                NoInternetDialog.retry_count = 0;
                HandleUnit.HandleApplication.CloseProgressDialog();

                // A null body means an error status or an empty reply. The connection dialog
                // receives the error body, and its retry resends the same mode and target
                // directly, without the confirmation.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updtUserRoll(mode, userid, null);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure, the retry resends the same mode and target.
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updtUserRoll(mode, userid, null);
                    }
                });
            }
        });
    }

    // Asks for confirmation before sending the roll change.
    private void updtUserRoll(final String mode, final long userid) {
        new ConfirmDialog(mActivity).setMessage(R.string.messAreYouSure).setOnClickBtns(new ConfirmDialog.IYesOpration() {
            @Override
            public void onBtnYesClick() {
                updtUserRoll(mode, userid, null);
            }
        }).show();
    }

    /**
     * Maps the signed-in user's numeric member_roll to ClanRolls: 1 is LEADER, 2 is CO_LEADER and
     * 3 is MEMBER. Any other value, such as 0, keeps the initial MEMBER.
     */
    private PublicFunctions.ClanRolls getMyClanRoll() {
        PublicFunctions.ClanRolls roll = PublicFunctions.ClanRolls.MEMBER;
        switch (PublicFunctions.user.getResponse().getCalnData().getMember_roll()) {
            case 1:
                roll = PublicFunctions.ClanRolls.LEADER;
                break;
            case 2:
                roll = PublicFunctions.ClanRolls.CO_LEADER;
                break;
            case 3:
                roll = PublicFunctions.ClanRolls.MEMBER;
                break;
        }
        return roll;
    }


}
