/*
 * Shows a player's profile in a dialog. onCreate inflates the layout, sizes the card and wires
 * every button, then picks a data source from UserID: the signed-in user's cached model, a model
 * passed to the constructor, or a fetch by id. setUserData fills the views from a UserModel and
 * decides which clan buttons appear, and setFriendLayout toggles the friend and match buttons once
 * the friend list is refreshed. Button handlers read PublicFunctions.displayed_user, so that
 * shared field must point at the shown profile before any click. Clan actions are handed to the
 * caller through IOpration.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.PushRelativeLayout;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.UserModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

public class ProfileDialog extends MasterDialog {

    /**
     * Context for child dialogs, for Picasso-free view lookup by name and for the progress dialog.
     */
    Activity mActivity;
    /**
     * When left null, promote, demote and kick only dismiss the dialog.
     */
    private IOpration onOpration = null;
    /**
     * Read only in clan mode under a LEADER or CO_LEADER role; only the values 2 and 3 reveal any
     * buttons.
     */
    private int userRoll;
    /**
     * Read only in clan mode, and setUserData may overwrite it with VIEWER, so the value set by
     * the caller does not always survive.
     */
    private PublicFunctions.ClanRolls myRoll;

    /**
     * Profile loaded by id with isClan left false, so the clan button is shown instead of the
     * management buttons.
     */
    public ProfileDialog(Activity activity, long userID) {
        super(activity);
        UserID = userID;
        mActivity = activity;
    }

    /**
     * Same as the id constructor, but isClan true hides the clan button and enables role-based
     * promote, demote and kick buttons.
     */
    public ProfileDialog(Activity activity, long userID, boolean isClan) {
        super(activity);
        UserID = userID;
        this.isClan = isClan;
        mActivity = activity;
    }

    public ProfileDialog(Activity activity, UserModel usr) {
        super(activity);
        // -1 marks a profile that is shown from the given model instead of being loaded by id
        UserID = -1;
        this.usr = usr;
        mActivity = activity;
    }

    /**
     * Setters return this so they can be chained; they must run before show, since onCreate reads
     * the roles when it calls setUserData.
     */
    public ProfileDialog setOnOpration(IOpration iOpration) {
        onOpration = iOpration;
        return this;
    }

    public ProfileDialog setMyRoll(PublicFunctions.ClanRolls myRoll) {
        this.myRoll = myRoll;
        return this;
    }

    public ProfileDialog setUserRoll(int clan_rollOfUser) {
        userRoll = clan_rollOfUser;
        return this;
    }

    private PushRelativeLayout pd_lay_report;
    private NestedScrollView pd_scv_main;
    private PushImageView pd_btn_close;
    private PushImageView pd_img_avatar;
    private PushImageView pd_img_badge;
    private PushImageView pd_img_stadium;
    private AppCompatTextView pd_txt_rank;
    private RelativeLayout pd_lay_maininfo;
    private CardView pd_cdv_main;
    private CardView pd_crd_stadium;
    private CardView pd_crd_achievments;
    private AppCompatTextView ps_txt_clean_sheet;
    private AppCompatTextView ps_txt_max_score;
    private AppCompatTextView ps_txt_six_at_row;
    private AppCompatTextView ps_txt_win_count;
    private AppCompatTextView ps_txt_lose_count;
    private AppCompatTextView ps_txt_draw_count;
    private AppCompatTextView pcs_txt_max_challange_point;
    private AppCompatTextView pcs_txt_max_win_count;
    private AutoResizeTextView pd_txt_cup_count;
    private AutoResizeTextView pc_txt_cup_count;
    private StrokeTextView pd_btn_friend_request;
    private StrokeTextView pd_btn_friend_cancel;
    private StrokeTextView pd_btn_match_request;
    private StrokeTextView pc_btn_clan;
    private StrokeTextView pc_btn_demote;
    private StrokeTextView pc_btn_promote;
    private StrokeTextView pc_btn_kick;
    private StrokeTextView pd_btn_signup;
    private StrokeTextView pd_txt_username;
    private StrokeTextView pd_txt_ref_id;
    private PushImageView pc_img_clan_icon;
    private LinearLayout pd_lay_friend;
    private RelativeLayout pd_lay_signup;
    private AutoResizeTextView pc_txt_clan_title;
    private AutoResizeTextView pc_txt_clan_position;

    /**
     * findViewById only finds views after setContentView has inflated profile_dialog, so onCreate
     * calls this right after it.
     */
    private void initViews() {
        pd_lay_report = findViewById(R.id.pd_lay_report);
        pd_scv_main = findViewById(R.id.pd_scv_main);
        pd_cdv_main = findViewById(R.id.pd_cdv_main);
        pd_btn_close = findViewById(R.id.pd_btn_close);
        pd_txt_username = findViewById(R.id.pd_txt_username);
        pd_txt_ref_id = findViewById(R.id.pd_txt_ref_id);
        pd_txt_rank = findViewById(R.id.pd_txt_rank);
        pd_img_avatar = findViewById(R.id.pd_img_avatar);
        pd_txt_cup_count = findViewById(R.id.pd_txt_cup_count);
        pd_img_badge = findViewById(R.id.pd_img_badge);
        pd_lay_maininfo = findViewById(R.id.pd_lay_maininfo);
        ps_txt_clean_sheet = findViewById(R.id.ps_txt_clean_sheet);
        ps_txt_max_score = findViewById(R.id.ps_txt_max_score);
        ps_txt_six_at_row = findViewById(R.id.ps_txt_six_at_row);
        ps_txt_win_count = findViewById(R.id.ps_txt_win_count);
        ps_txt_lose_count = findViewById(R.id.ps_txt_lose_count);
        ps_txt_draw_count = findViewById(R.id.ps_txt_draw_count);
        pcs_txt_max_challange_point = findViewById(R.id.pcs_txt_max_challange_point);
        pcs_txt_max_win_count = findViewById(R.id.pcs_txt_max_win_count);
        pd_img_stadium = findViewById(R.id.pd_img_stadium);
        pd_btn_friend_request = findViewById(R.id.pd_btn_friend_request);
        pd_btn_match_request = findViewById(R.id.pd_btn_match_request);
        pd_btn_friend_cancel = findViewById(R.id.pd_btn_friend_cancel);
        pd_lay_friend = findViewById(R.id.pd_lay_friend);
        pd_btn_signup = findViewById(R.id.pd_btn_signup);
        pd_lay_signup = findViewById(R.id.pd_lay_signup);
        pd_crd_stadium = findViewById(R.id.pd_crd_stadium);
        pd_crd_achievments = findViewById(R.id.pd_crd_achievments);
        pc_btn_clan = findViewById(R.id.pc_btn_clan);
        pc_btn_demote = findViewById(R.id.pc_btn_demote);
        pc_btn_promote = findViewById(R.id.pc_btn_promote);
        pc_btn_kick = findViewById(R.id.pc_btn_kick);
        pc_img_clan_icon = findViewById(R.id.pc_img_clan_icon);
        pc_txt_clan_position = findViewById(R.id.pc_txt_clan_position);
        pc_txt_clan_title = findViewById(R.id.pc_txt_clan_title);
        pc_txt_cup_count = findViewById(R.id.pc_txt_cup_count);
        pd_cdv_clan = findViewById(R.id.pd_cdv_clan);
    }

    /**
     * Equal to the signed-in user's id selects the own-profile path, -1 the passed-model path, and
     * any other value a fetch by id.
     */
    private long UserID;
    private boolean isClan = false;
    /**
     * Used only on the UserID == -1 path.
     */
    private UserModel usr;

    /**
     * Looks up the Shop table for a row whose image_path contains imageName and returns its
     * img_base64 from the first row. Single quotes are doubled so a name such as O'Neil becomes
     * O''Neil inside the SQL literal. An empty name or no matching row gives "".
     */
    private String getBase64Image(String imageName) {
        if (imageName.equals("")) return "";
        Cursor c = HandleUnit.HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, "SELECT * FROM " + "Shop" + " WHERE image_path like '%" + imageName.replace("'", "''") + "%'");
        if (!HandleUnit.HandleDataBase.isCurEmpty(c)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex("img_base64"));
        }
        return "";
    }

    private void setUserData(final UserModel usrM) {
        // The signup area appears only for the signed-in user's own profile and only while its
        // status is 1.
        if (usrM.getResponse().getMainInfo().getStatus() == 1 && usrM.getResponse().getMainInfo().getId() == PublicFunctions.user_info.getId()) {
            pd_lay_signup.setVisibility(View.VISIBLE);
        } else {
            pd_lay_signup.setVisibility(View.GONE);
        }
        // After signup completes, setUserData reruns with PublicFunctions.user, so the whole card
        // repaints and the signup area hides once the status is no longer 1.
        pd_btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpDialog signUpDialog = new SignUpDialog(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        setUserData(PublicFunctions.user);
                    }
                });
                signUpDialog.show();
            }
        });
        pd_txt_username.setText(usrM.getResponse().getMainInfo().getUsername());
        pd_txt_ref_id.setText(usrM.getResponse().getMainInfo().getRef_id());
        pd_txt_rank.setText(String.valueOf(usrM.getResponse().getMainInfo().getLevel()));
        // Image URLs are built by prefixing the file name with a base path from PublicFunctions;
        // Picasso loads them asynchronously, so images may appear after the text.
        Picasso.get().load(PublicFunctions.avatar + usrM.getResponse().getMainInfo().getAvatar()).into(pd_img_avatar);
        // An empty badge name leaves the badge view as the layout defines it instead of querying
        // the Shop table.
        if (!usrM.getResponse().getMainInfo().getBadge_name().equals("")) {
            HandleUnit.HandleImages.LoadBase64InImageView(pd_img_badge, getBase64Image(usrM.getResponse().getMainInfo().getBadge_name()));
        }
        Picasso.get().load(PublicFunctions.stadium + usrM.getResponse().getMainInfo().getStadium()).into(pd_img_stadium);
        pd_txt_cup_count.setText(String.valueOf(usrM.getResponse().getMainInfo().getCups()));
        ps_txt_clean_sheet.setText(String.valueOf(usrM.getResponse().getMainInfo().getClean_sheet_count()));
        ps_txt_max_score.setText(String.valueOf(usrM.getResponse().getMainInfo().getMax_point()));
        ps_txt_six_at_row.setText(String.valueOf(usrM.getResponse().getMainInfo().getSix_on_row_count()));
        ps_txt_win_count.setText(String.valueOf(usrM.getResponse().getMainInfo().getWin_count()));
        ps_txt_lose_count.setText(String.valueOf(usrM.getResponse().getMainInfo().getLose_count()));
        ps_txt_draw_count.setText(String.valueOf(usrM.getResponse().getMainInfo().getDraw_count()));
        pcs_txt_max_challange_point.setText(String.valueOf(usrM.getResponse().getMainInfo().getMax_points_gain()));
        pcs_txt_max_win_count.setText(String.valueOf(usrM.getResponse().getMainInfo().getMax_wins_count()));
        // Team i goes into the view named pd_img_fav_team_(i+1), found inside pd_lay_maininfo;
        // index 0 fills pd_img_fav_team_1. The layout therefore needs one such view per favorite
        // team.
        for (int i = 0; i < usrM.getResponse().getFavoriteteams().size(); i++) {
            AppCompatImageView aci_img = (AppCompatImageView) HandleUnit.HandleApplication.FindViewByName(mActivity, "pd_img_fav_team_" + String.valueOf(i + 1), pd_lay_maininfo);
            Picasso.get().load(PublicFunctions.badge + usrM.getResponse().getFavoriteteams().get(i).getLogo()).into(aci_img);
        }
        // The stadium card is hidden when the name is empty or equals the placeholder
        // empty_std.jpg. Nothing here makes it visible again, so a later repaint keeps it hidden.
        if (HandleUnit.HandleString.ifNull(usrM.getResponse().getMainInfo().getStadium(), "").equals("") || HandleUnit.HandleString.ifNull(usrM.getResponse().getMainInfo().getStadium(), "").equals("empty_std.jpg")) {
            pd_crd_stadium.setVisibility(View.GONE);
        }
        // The achievements card is hidden on every call, whatever the model holds.
        pd_crd_achievments.setVisibility(View.GONE);
        // A clan id of 0 means no clan, and the clan card is hidden.
        if (usrM.getResponse().getCalnData().getClanid() != 0) {
            pd_cdv_clan.setVisibility(View.VISIBLE);
            Picasso.get().load(PublicFunctions.clan + usrM.getResponse().getCalnData().getCaln_logo()).into(pc_img_clan_icon);
            pc_txt_clan_title.setText(usrM.getResponse().getCalnData().getClan_title());
            pc_txt_cup_count.setText(String.valueOf(usrM.getResponse().getCalnData().getClan_point()));
            pc_txt_clan_position.setText(usrM.getResponse().getCalnData().getClan_roll());
        } else {
            pd_cdv_clan.setVisibility(View.GONE);
        }
        if (isClan) {
            pc_btn_clan.setVisibility(View.GONE);
            // The signed-in user can act only on members of their own clan and never on
            // themselves. For example, when the shown player's clan id differs from the signed-in
            // user's, or the profile ids match, myRoll becomes VIEWER whatever the caller set.
            if ((usrM.getResponse().getCalnData().getClanid() != PublicFunctions.user.getResponse().getCalnData().getClanid()) || usrM.getResponse().getMainInfo().getId() == PublicFunctions.user_info.getId()) {
                myRoll = PublicFunctions.ClanRolls.VIEWER;
            }
            // LEADER with userRoll 2 shows promote and demote, and with 3 shows promote and kick.
            // CO_LEADER only acts on 3, showing promote and kick. VIEWER uses INVISIBLE, which
            // hides promote and demote but keeps their space in the layout.
            switch (myRoll) {
                case LEADER: {
                    switch (userRoll) {
                        case 2: {
                            pc_btn_promote.setVisibility(View.VISIBLE);
                            pc_btn_demote.setVisibility(View.VISIBLE);
                        }
                        break;
                        case 3: {
                            pc_btn_promote.setVisibility(View.VISIBLE);
                            pc_btn_kick.setVisibility(View.VISIBLE);
                        }
                        break;
                        default: {
                        }
                        break;
                    }
                }
                break;
                case CO_LEADER: {
                    switch (userRoll) {
                        case 3: {
                            pc_btn_promote.setVisibility(View.VISIBLE);
                            pc_btn_kick.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
                break;
                case VIEWER: {
                    pc_btn_promote.setVisibility(View.INVISIBLE);
                    pc_btn_demote.setVisibility(View.INVISIBLE);
                }
                break;
            }
        } else {
            // Outside clan mode the clan button opens the shown player's clan details.
            pc_btn_clan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides from the signed-in user's friend list, so callers run it in the getFriendList
     * callback. A friend gets cancel and match buttons; anyone else gets only the request button.
     */
    private void setFriendLayout() {
        pd_lay_friend.setVisibility(View.VISIBLE);
        if (PublicFunctions.isMyFriend(PublicFunctions.displayed_user.getResponse().getMainInfo().getId())) {
            pd_btn_friend_cancel.setVisibility(View.VISIBLE);
            pd_btn_match_request.setVisibility(View.VISIBLE);
            pd_btn_friend_request.setVisibility(View.GONE);
        } else {
            pd_btn_friend_cancel.setVisibility(View.GONE);
            pd_btn_match_request.setVisibility(View.GONE);
            pd_btn_friend_request.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back closes the dialog directly instead of going through any parent handling.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    private CardView pd_cdv_clan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this has to stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_dialog);
        // A transparent window background lets only the card's own shape and corners show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();

        // The cast needs the card's parent in profile_dialog to be a LinearLayout. The card size
        // is computed with integer math, multiplying before dividing: an xdpi of 1080 gives 1080 *
        // 95 / 100 = 1026 wide.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pd_cdv_main.getLayoutParams();
        params.width = HandleUnit.xdpi * 95 / 100;
        params.height = HandleUnit.ydpi * 85 / 100;
        pd_cdv_main.setLayoutParams(params);

        pd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileDialog.this.dismiss();
            }
        });

        // Promote, demote and kick each notify the listener if one is set, then dismiss the dialog
        // either way.
        pc_btn_promote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOpration != null) {
                    onOpration.onPromote();
                }
                ProfileDialog.this.dismiss();
            }
        });

        pc_btn_demote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOpration != null) {
                    onOpration.onDemote();
                }
                ProfileDialog.this.dismiss();
            }
        });

        pc_btn_kick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOpration != null) {
                    onOpration.onKick();
                }
                ProfileDialog.this.dismiss();
            }
        });

        // The clan id comes from displayed_user, the shared model this dialog last assigned or
        // fetched, not from usr.
        pc_btn_clan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClanInfoDialog clanInfoDialog = new ClanInfoDialog(mActivity, PublicFunctions.displayed_user.getResponse().getCalnData().getClanid());
                clanInfoDialog.show();
            }
        });

        // After confirmation, a progress dialog is shown and the request is sent. The friend
        // buttons are not refreshed here.
        pd_btn_friend_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
                confirmDialog.setMessage(R.string.messAreYouSureForFriendRequest).setOnClickBtns(new ConfirmDialog.IYesOpration() {
                    @Override
                    public void onBtnYesClick() {
                        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                        PublicFunctions.sendFriendRequest(PublicFunctions.displayed_user.getResponse().getMainInfo().getId());
                    }
                });
                confirmDialog.show();
            }
        });

        // Cancelling a friend reloads the friend list in the cancel callback, and then
        // setFriendLayout repaints the buttons from the new list.
        pd_btn_friend_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
                confirmDialog.setMessage(R.string.messAreYouSureForCancelFriend).setOnClickBtns(new ConfirmDialog.IYesOpration() {
                    @Override
                    public void onBtnYesClick() {
                        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                        PublicFunctions.cancelFriend(PublicFunctions.displayed_user.getResponse().getMainInfo().getId(), 0L, new Runnable() {
                            @Override
                            public void run() {
                                PublicFunctions.getFriendList(new Runnable() {
                                    @Override
                                    public void run() {
                                        setFriendLayout();
                                    }
                                });
                            }
                        });
                    }
                });
                confirmDialog.show();
            }
        });

        // Same confirm-then-send flow as the friend request, aimed at the shown player's id.
        pd_btn_match_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
                confirmDialog.setMessage(R.string.messAreYouSureForBattel).setOnClickBtns(new ConfirmDialog.IYesOpration() {
                    @Override
                    public void onBtnYesClick() {
                        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
                        PublicFunctions.sendBattelRequest(PublicFunctions.displayed_user.getResponse().getMainInfo().getId());
                    }
                });
                confirmDialog.show();
            }
        });

        // Opens an error-report dialog whose title text includes the shown player's username.
        pd_lay_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendErrorDialog sed = new SendErrorDialog(mActivity, 3, "گزارش " + PublicFunctions.displayed_user.getResponse().getMainInfo().getUsername());
                sed.show();
            }
        });

        // Own profile: the cached PublicFunctions.user is shown and becomes displayed_user. Friend
        // and report controls are hidden because they make no sense for oneself.
        if (UserID == PublicFunctions.user_info.getId()) {
            setUserData(PublicFunctions.user);
            PublicFunctions.displayed_user = PublicFunctions.user;
            pd_lay_friend.setVisibility(View.GONE);
            pd_lay_report.setVisibility(View.GONE);
        } else if (UserID == -1) {
            PublicFunctions.displayed_user = usr;
            setUserData(PublicFunctions.displayed_user);
            PublicFunctions.getFriendList(new Runnable() {
                @Override
                public void run() {
                    setFriendLayout();
                }
            });
        } else {
            // The callback reads PublicFunctions.displayed_user, so this path relies on getUser
            // having filled it before running the Runnable. The friend list is fetched only after
            // the user data arrives.
            PublicFunctions.getUser(UserID, false, new Runnable() {
                @Override
                public void run() {
                    setUserData(PublicFunctions.displayed_user);
                    PublicFunctions.getFriendList(new Runnable() {
                        @Override
                        public void run() {
                            setFriendLayout();
                        }
                    });
                }
            });
        }
    }

    /**
     * Callbacks for the clan management buttons. The dialog dismisses itself right after each
     * call, so implementations should not touch its views.
     */
    public interface IOpration {
        void onPromote();

        void onDemote();

        void onKick();
    }
}
