/*
 * Renders a mixed list of FriendItem rows in one of five row layouts: main leaderboard, challenge,
 * tournament, prediction or clan. getItemViewType reads each item's view_type, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder passes the item at that position
 * to the holder's SetBindData. Every holder reads the adapter's shared data list and finds its row
 * by adapter position when tapped, instead of keeping the item it was bound with. Player rows open
 * a profile when the avatar is tapped and ask before sending a friend request when the name is
 * tapped. Clan rows open a clan info dialog.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Dialogs.ClanInfoDialog;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Fragments.GroupFragment;
import com.garnevan.adelica.Models.FriendItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holder types returned by getItemViewType and switched on in onCreateViewHolder. Both clan
     * types build the same lbiclViewHolder, and its SetBindData picks the cup icon from the item's
     * raw view_type, not from these constants.
     */
    private final int TYPE_MAIN_LEADERBOARD = 0;
    private final int TYPE_CHALLENGE = 1;

    private final int TYPE_TOURNAMENT = 2;
    private final int TYPE_PREDICTION = 3;
    private final int TYPE_CLANSCORES = 4;
    private final int TYPE_CLANCUPS=5;


    /**
     * The adapter's own list. The constructor, Refresh and AddData copy entries into it, so adding
     * to or removing from a caller's list has no effect until one of those is called again. Every
     * holder reads its row from here by adapter position.
     */
    private List<FriendItem> data = new ArrayList<>();
    /**
     * Context for the confirm, progress and clan info dialogs that the holders open.
     */
    private Activity mActivity;
    /**
     * Used only when a clan logo dialog closes: if this is a GroupFragment, its
     * resetFragments(null) is called.
     */
    private Fragment mParentFragmnt;

    public LeaderboardAdapter(Activity activity, Fragment parentFragment, List<FriendItem> data) {
        this.data.addAll(data);
        mParentFragmnt = parentFragment;
        mActivity = activity;
    }

    /**
     * Replaces every row with the given list and redraws the whole list. An empty list leaves the
     * leaderboard empty.
     */
    public void Refresh(List<FriendItem> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends rows after the current ones and does not filter duplicates, so adding the same page
     * twice shows its rows twice. Rank numbers continue from the existing rows because they come
     * from adapter position.
     */
    public void AddData(List<FriendItem> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Inflates the layout for the type that getItemViewType chose, without attaching it to the
     * parent, because RecyclerView adds the row itself. Both clan types share clan_list_item.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_MAIN_LEADERBOARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leader_board_item, parent, false);
                return new lbiViewHolder(view);
            case TYPE_CHALLENGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leader_board_item_challenge, parent, false);
                return new lbicViewHolder(view);
            case TYPE_TOURNAMENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leader_board_item_tournament, parent, false);
                return new lbitViewHolder(view);
            case TYPE_PREDICTION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prediction_leaderboard_item, parent, false);
                return new lbipViewHolder(view);

            case TYPE_CLANSCORES:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clan_list_item, parent, false);
                return new lbiclViewHolder(view);
            case TYPE_CLANCUPS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clan_list_item, parent, false);
                return new lbiclViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the view type. Each holder class matches
        // exactly one instanceof test, so one SetBindData runs per call, with the item at this
        // position.
        if (holder instanceof LeaderboardAdapter.lbiViewHolder) {
            ((LeaderboardAdapter.lbiViewHolder) holder).SetBindData(data.get(position));
        }
        if (holder instanceof LeaderboardAdapter.lbicViewHolder) {
            ((LeaderboardAdapter.lbicViewHolder) holder).SetBindData(data.get(position));
        }

        if (holder instanceof LeaderboardAdapter.lbitViewHolder) {
            ((LeaderboardAdapter.lbitViewHolder) holder).SetBindData(data.get(position));
        }

        if (holder instanceof LeaderboardAdapter.lbipViewHolder) {
            ((LeaderboardAdapter.lbipViewHolder) holder).SetBindData(data.get(position));
        }
        if (holder instanceof LeaderboardAdapter.lbiclViewHolder) {
            ((LeaderboardAdapter.lbiclViewHolder) holder).SetBindData(data.get(position));
        }

    }

    /**
     * Converts the item's view_type into a holder type. Values 0 to 3 pass through unchanged. Any
     * unknown value, such as -1 or 7, falls back to the main leaderboard row, so every item still
     * gets a layout.
     */
    @Override
    public int getItemViewType(int position) {
        switch (data.get(position).getView_type()) {
            case 0:
                return TYPE_MAIN_LEADERBOARD;
            case 1:
                return TYPE_CHALLENGE;
            case 2:
                return TYPE_TOURNAMENT;
            case 3:
                return TYPE_PREDICTION;
            // item view types 4 and 5 map crosswise to the clan view types
            case 4:
                // So an item with view_type 4 gets holder type 5, while
                // lbiclViewHolder.SetBindData still picks its icon from the raw value 4.
                return TYPE_CLANCUPS;
            case 5:
                return TYPE_CLANSCORES;
            default:
                return TYPE_MAIN_LEADERBOARD;

        }
    }

    /**
     * Counts the adapter's copy, so the count changes only through Refresh or AddData.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Main leaderboard row: avatar, name, badge, cup count and rank, with the row of the user held
     * in PublicFunctions.user_info highlighted.
     */
    class lbiViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        PushImageView lbi_img_avatar;
        AutoResizeTextView lbi_txt_username;
        PushImageView lbi_img_badge;
        AutoResizeTextView lbi_txt_cup;
        AutoResizeTextView lbi_txt_row;
        RelativeLayout lbi_lay_back;

        /**
         * Looks up the child views and sets the click listeners once per holder. The listeners
         * find the row when tapped, so they stay correct after the holder is rebound to another
         * item.
         */
        lbiViewHolder(View itemView) {
            super(itemView);
            lbi_img_avatar = itemView.findViewById(R.id.lbi_img_avatar);
            lbi_txt_username = itemView.findViewById(R.id.lbi_txt_username);
            lbi_img_badge = itemView.findViewById(R.id.lbi_img_badge);
            lbi_txt_cup = itemView.findViewById(R.id.lbi_txt_cup);
            lbi_txt_row = itemView.findViewById(R.id.lbi_txt_row);
            lbi_lay_back = itemView.findViewById(R.id.lbi_lay_back);
            lbi_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap can arrive while the row is being removed or the list is being laid
                    // out again. getAdapterPosition then returns NO_POSITION (-1) and data.get
                    // would throw, so the click is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getFriend_id());
                }
            });
            lbi_txt_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Only other players' rows offer a friend request. Tapping your own name does
                    // nothing, because its friend_id equals user_info's id.
                    if (data.get(getAdapterPosition()).getFriend_id() != PublicFunctions.user_info.getId()) {
                        ShowRequestDialog();
                    }

                }
            });
            MyView = itemView;
        }

        void SetBindData(FriendItem item) {
            // Each image URL is a base path from PublicFunctions plus the item's file name. The
            // badge is scaled to 100 by 100 pixels before it is shown.
            Picasso.get().load(PublicFunctions.avatar + item.getAvatar()).into(lbi_img_avatar);
            Picasso.get().load(PublicFunctions.badge + item.getBadge_name())
                    .resize(100, 100)
                    .into(lbi_img_badge);

            lbi_txt_username.setText(item.getUsername());
            // Rank is the adapter position plus one: the first row shows 1 and the eleventh shows
            // 11. It follows list order, not any rank field on the item.
            lbi_txt_row.setText(String.valueOf(getAdapterPosition() + 1));
            // Both branches set a background because holders are recycled. Without the else, a
            // reused row that once held the user would keep the highlight.
            if (item.getFriend_id() == PublicFunctions.user_info.getId()) {
                lbi_lay_back.setBackgroundResource(R.drawable.my_box_background);
            } else {
                lbi_lay_back.setBackgroundResource(R.drawable.box_background);
            }
            lbi_txt_cup.setText(String.valueOf(item.getCups()));
        }

        /**
         * Asks for confirmation first. On yes it shows a progress dialog and sends the request for
         * the row at the adapter position read when yes is pressed, not when the dialog opened.
         */
        private void ShowRequestDialog() {
            ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
            confirmDialog.setMessage(R.string.messAreYouSureForFriendRequest)
                    .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                        @Override
                        public void onBtnYesClick() {
                            HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                            PublicFunctions.sendFriendRequest(data.get(getAdapterPosition()).getFriend_id());
                        }
                    });
            confirmDialog.show();
        }

    }

    /**
     * Challenge row: the same binding and clicks as the main row, but it shows coin and cash
     * prizes instead of cups.
     */
    class lbicViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        PushImageView lbi_img_avatar;
        AutoResizeTextView lbi_txt_username;
        PushImageView lbi_img_badge;
        AutoResizeTextView lbi_txt_prize_1;
        AutoResizeTextView lbi_txt_prize_2;
        RelativeLayout lbi_lay_back;
        AutoResizeTextView lbi_txt_row;
        LinearLayout lbi_lay_prize_1;
        LinearLayout lbi_lay_prize_2;

        lbicViewHolder(View itemView) {
            super(itemView);
            lbi_img_avatar = itemView.findViewById(R.id.lbi_img_avatar);
            lbi_txt_username = itemView.findViewById(R.id.lbi_txt_username);
            lbi_img_badge = itemView.findViewById(R.id.lbi_img_badge);
            lbi_txt_row = itemView.findViewById(R.id.lbi_txt_row);
            lbi_lay_back = itemView.findViewById(R.id.lbi_lay_back);
            lbi_txt_prize_1 = itemView.findViewById(R.id.lbi_txt_prize_1);
            lbi_txt_prize_2 = itemView.findViewById(R.id.lbi_txt_prize_2);
            lbi_lay_prize_1 = itemView.findViewById(R.id.lbi_lay_prize_1);
            lbi_lay_prize_2 = itemView.findViewById(R.id.lbi_lay_prize_2);
            lbi_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getFriend_id());
                }
            });
            lbi_txt_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (data.get(getAdapterPosition()).getFriend_id() != PublicFunctions.user_info.getId()) {
                        ShowRequestDialog();
                    }

                }
            });
            MyView = itemView;
        }

        void SetBindData(FriendItem item) {
            Picasso.get().load(PublicFunctions.avatar + item.getAvatar()).into(lbi_img_avatar);
            Picasso.get().load(PublicFunctions.badge + item.getBadge_name())
                    .resize(100, 100)
                    .into(lbi_img_badge);
            lbi_txt_username.setText(item.getUsername());
            lbi_txt_row.setText(String.valueOf(getAdapterPosition() + 1));
            if (item.getFriend_id() == PublicFunctions.user_info.getId()) {
                lbi_lay_back.setBackgroundResource(R.drawable.my_box_background);
            } else {
                lbi_lay_back.setBackgroundResource(R.drawable.box_background);
            }
            // Each prize block is hidden when its amount is zero: 50 coins and 0 cash shows only
            // the coin block, reading 50. Visibility is set in both branches so that a recycled
            // row does not keep an earlier row's state.
            if (item.getCoins() != 0) {
                lbi_lay_prize_1.setVisibility(View.VISIBLE);
            } else {
                lbi_lay_prize_1.setVisibility(View.GONE);
            }
            if (item.getCashs() != 0) {
                lbi_lay_prize_2.setVisibility(View.VISIBLE);
            } else {
                lbi_lay_prize_2.setVisibility(View.GONE);
            }
            lbi_txt_prize_1.setText(String.valueOf(item.getCoins()));
            lbi_txt_prize_2.setText(String.valueOf(item.getCashs()));
        }

        /**
         * Same confirm-then-send flow as the main row; the friend_id is read when yes is pressed.
         */
        private void ShowRequestDialog() {
            ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
            confirmDialog.setMessage(R.string.messAreYouSureForFriendRequest)
                    .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                        @Override
                        public void onBtnYesClick() {
                            HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                            PublicFunctions.sendFriendRequest(data.get(getAdapterPosition()).getFriend_id());
                        }
                    });
            confirmDialog.show();
        }

    }

    /**
     * Tournament row: the same as the challenge row, except that the two prize blocks hold the gem
     * and score amounts.
     */
    class lbitViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        PushImageView lbi_img_avatar;
        AutoResizeTextView lbi_txt_username;
        PushImageView lbi_img_badge;
        AutoResizeTextView lbi_txt_prize_1;
        AutoResizeTextView lbi_txt_prize_2;
        RelativeLayout lbi_lay_back;
        AutoResizeTextView lbi_txt_row;
        LinearLayout lbi_lay_prize_1;
        LinearLayout lbi_lay_prize_2;

        lbitViewHolder(View itemView) {
            super(itemView);
            lbi_img_avatar = itemView.findViewById(R.id.lbi_img_avatar);
            lbi_txt_username = itemView.findViewById(R.id.lbi_txt_username);
            lbi_img_badge = itemView.findViewById(R.id.lbi_img_badge);
            lbi_txt_row = itemView.findViewById(R.id.lbi_txt_row);
            lbi_lay_back = itemView.findViewById(R.id.lbi_lay_back);
            lbi_txt_prize_1 = itemView.findViewById(R.id.lbi_txt_prize_1);
            lbi_txt_prize_2 = itemView.findViewById(R.id.lbi_txt_prize_2);
            lbi_lay_prize_1 = itemView.findViewById(R.id.lbi_lay_prize_1);
            lbi_lay_prize_2 = itemView.findViewById(R.id.lbi_lay_prize_2);


            lbi_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getFriend_id());
                }
            });
            lbi_txt_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (data.get(getAdapterPosition()).getFriend_id() != PublicFunctions.user_info.getId()) {
                        ShowRequestDialog();
                    }
                }
            });
            MyView = itemView;
        }

        void SetBindData(FriendItem item) {
            Picasso.get().load(PublicFunctions.avatar + item.getAvatar()).into(lbi_img_avatar);
            Picasso.get().load(PublicFunctions.badge + item.getBadge_name())
                    .resize(100, 100)
                    .into(lbi_img_badge);
            lbi_txt_username.setText(item.getUsername());
            lbi_txt_row.setText(String.valueOf(getAdapterPosition() + 1));
            if (item.getFriend_id() == PublicFunctions.user_info.getId()) {
                lbi_lay_back.setBackgroundResource(R.drawable.my_box_background);
            } else {
                lbi_lay_back.setBackgroundResource(R.drawable.box_background);
            }
            // Zero gems or zero score hides that block: 3 gems and 0 score shows one block,
            // reading 3.
            if (item.getGem() != 0) {
                lbi_lay_prize_1.setVisibility(View.VISIBLE);
            } else {
                lbi_lay_prize_1.setVisibility(View.GONE);
            }
            if (item.getScore() != 0) {
                lbi_lay_prize_2.setVisibility(View.VISIBLE);
            } else {
                lbi_lay_prize_2.setVisibility(View.GONE);
            }
            lbi_txt_prize_1.setText(String.valueOf(item.getGem()));
            lbi_txt_prize_2.setText(String.valueOf(item.getScore()));
        }

        private void ShowRequestDialog() {
            ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
            confirmDialog.setMessage(R.string.messAreYouSureForFriendRequest)
                    .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                        @Override
                        public void onBtnYesClick() {
                            HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                            PublicFunctions.sendFriendRequest(data.get(getAdapterPosition()).getFriend_id());
                        }
                    });
            confirmDialog.show();
        }

    }

    /**
     * Prediction row: avatar, name, points and rank, with no badge. The row is highlighted when
     * its friend_id matches the current user.
     */
    class lbipViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        PushImageView plbi_img_avatar;
        AutoResizeTextView plbi_txt_username;
        AutoResizeTextView plbi_txt_pts;
        RelativeLayout plbd_lay_back;
        AutoResizeTextView plbi_txt_row;

        lbipViewHolder(View itemView) {
            super(itemView);
            plbi_img_avatar = itemView.findViewById(R.id.plbi_img_avatar);
            plbi_txt_username = itemView.findViewById(R.id.plbi_txt_username);
            plbi_txt_pts = itemView.findViewById(R.id.plbi_txt_pts);
            plbi_txt_row = itemView.findViewById(R.id.plbi_txt_row);
            plbd_lay_back = itemView.findViewById(R.id.plbd_lay_back);
            plbi_img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The profile opened here uses the item's id, while the name check and the
                    // friend request below use friend_id.
                    PublicFunctions.DisplayProfile(data.get(getAdapterPosition()).getId());
                }
            });
            plbi_txt_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (data.get(getAdapterPosition()).getFriend_id() != PublicFunctions.user_info.getId()) {
                        ShowRequestDialog();
                    }
                }
            });
            MyView = itemView;
        }

        void SetBindData(FriendItem item) {
            Picasso.get().load(PublicFunctions.avatar + item.getAvatar()).into(plbi_img_avatar);
            plbi_txt_username.setText(item.getUsername());
            // The points come from getCups, the same field that the main row shows as cups.
            plbi_txt_pts.setText(String.valueOf(item.getCups()));
            plbi_txt_row.setText(String.valueOf(getAdapterPosition() + 1));
            if (item.getFriend_id() == PublicFunctions.user_info.getId()) {
                plbd_lay_back.setBackgroundResource(R.drawable.my_box_background);
            } else {
                plbd_lay_back.setBackgroundResource(R.drawable.box_background);
            }

        }

        private void ShowRequestDialog() {
            ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
            confirmDialog.setMessage(R.string.messAreYouSureForFriendRequest)
                    .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                        @Override
                        public void onBtnYesClick() {
                            HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                            PublicFunctions.sendFriendRequest(data.get(getAdapterPosition()).getFriend_id());

                        }
                    });
            confirmDialog.show();
        }

    }

    /**
     * Clan row for both clan view types: logo, clan name taken from the item's username, cup total
     * and member text. Taps open the clan info dialog for the item's id.
     */
    class lbiclViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        PushImageView cli_img_clan_logo;
        AutoResizeTextView cli_txt_clan_title;
        AutoResizeTextView cli_txt_cup;
        AutoResizeTextView cli_txt_clan_member;
        AppCompatImageView cli_img_cup;

        lbiclViewHolder(View itemView) {
            super(itemView);
            cli_img_clan_logo = itemView.findViewById(R.id.cli_img_clan_logo);
            cli_txt_clan_title = itemView.findViewById(R.id.cli_txt_clan_title);
            cli_txt_cup = itemView.findViewById(R.id.cli_txt_cup);
            cli_txt_clan_member = itemView.findViewById(R.id.cli_txt_clan_member);
            cli_img_cup=itemView.findViewById(R.id.cli_img_cup);
            // The logo's own listener receives taps on the logo, so only those taps attach the
            // dismiss callback. Tapping elsewhere on the row opens the same dialog without it.
            cli_img_clan_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ClanInfoDialog dialog = new ClanInfoDialog(mActivity, data.get(getAdapterPosition()).getId());
                    dialog.show();
                    // Set after show(), because it only needs to be in place by the time the
                    // dialog closes. Only a GroupFragment parent is reset; other parents are not
                    // refreshed.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(mParentFragmnt instanceof GroupFragment)
                                ((GroupFragment) mParentFragmnt).resetFragments(null);
                        }
                    });
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ClanInfoDialog dialog = new ClanInfoDialog(mActivity, data.get(getAdapterPosition()).getId());
                    dialog.show();
                }
            });

            MyView = itemView;
        }

        void SetBindData(FriendItem item) {
            // Clan logos use the PublicFunctions.clan base path, with the item's avatar field as
            // the file name.
            Picasso.get().load(PublicFunctions.clan + item.getAvatar()).into(cli_img_clan_logo);

            cli_txt_clan_title.setText(item.getUsername());
            // Compares the item's raw view_type with TYPE_CLANSCORES (4). An item with view_type 4
            // gets clan_cup, and any other value, including 5, gets ic_cup.
            if(item.getView_type()==TYPE_CLANSCORES) {
                cli_img_cup.setImageResource(R.drawable.clan_cup);
            }else{    
                cli_img_cup.setImageResource(R.drawable.ic_cup);
            }
            cli_txt_cup.setText(""+item.getCups());
            // The member text is the fixed "11", then "/ ", then the item's score: a score of 20
            // gives "11/ 20".
            cli_txt_clan_member.setText("11"+"/ "+item.getScore());
        }

    }


}
