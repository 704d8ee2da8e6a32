/*
 * Shows one clan's details and member list in a full-screen dialog and lets the current user join,
 * request to join, leave, edit the clan or change members' roles. Each server action is a Retrofit
 * call enqueued behind a progress dialog, and on success it runs a Runnable that usually re-reads
 * the clan via getClanData, reloads the user via PublicFunctions.LoadUser, then redraws through
 * setPageData and refreshes the member adapter. clanData is assigned only by getClanData and is
 * read by setPageData, getMyClanRoll, findMyPos and the click handlers, so those must not run
 * before the first read succeeds. Empty bodies and transport failures go to ShowCheckConnection,
 * whose retry repeats the same call with the same continuation.
 */
package com.garnevan.adelica.Dialogs;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnevan.adelica.Adapters.ClanMemberAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.ClanItemModel;
import com.garnevan.adelica.Models.ClanMemberItem;
import com.garnevan.adelica.Models.ClanModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleString;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dialog is built from clan_id alone; the clan itself is fetched in onCreate, and the action
 * buttons stay hidden until setPageData decides which ones fit the user's role.
 */
public class ClanInfoDialog extends MasterDialog {
    private StrokeTextView cid_btn_clan_settings;
    private StrokeTextView cid_btn_join_request;
    private StrokeTextView cid_btn_clan_leave;
    private RecyclerView cis_rcv_members;
    private CardView md_cdv_main;
    private PushImageView cid_img_clan_icon;
    private AutoResizeTextView cid_txt_clan_title;
    private AutoResizeTextView cid_txt_clan_status;
    private StrokeTextView cid_clan_score;
    private StrokeTextView cid_clan_members;
    private StrokeTextView cid_clan_requie_trophy;
    private StrokeTextView cid_clan_tag;
    private StrokeTextView cid_clan_type;
    private AutoResizeTextView cid_txt_cup_count;
    /**
     * Sent as clan_id in every request this class makes; it never changes for the life of the
     * dialog.
     */
    private Long clan_id;
    private SwipeRefreshLayout cid_srl_members;
    /**
     * Current user's role in this clan, recomputed on every setPageData and read by the member
     * list's click handler when a profile is opened.
     */
    private PublicFunctions.ClanRolls myRoll;
    private PushImageView md_btn_close;
    /**
     * Latest server snapshot of the clan; null until the first READ_CLAN reply and replaced as a
     * whole on each reload.
     */
    private ClanItemModel clanData;
    /**
     * Host activity, used for progress dialogs, child dialogs, string lookups and the member
     * adapter.
     */
    Activity mActivity;

    /**
     * Reads the clan with mode READ_CLAN and stores the reply's getResponse() in clanData before
     * running afterRun, so afterRun always sees fresh data. A null body, which Retrofit also
     * yields for non-2xx replies, shows the connection prompt with the error body, and its retry
     * button calls this method again with the same afterRun, so the caller's continuation survives
     * any number of retries.
     */
    private void getClanData(Runnable afterRun) {
        // Keys and values are paired by index, so both arrays must stay the same length and order.
        String input = HandleString.CreateInputJSON(
                new String[]{"mode", "clan_id"},
                new String[]{"READ_CLAN", String.valueOf(clan_id)});
        HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface
                .handleClan(input)
                .enqueue(new Callback<ClanModel>() {
                    @Override
                    public void onResponse(Call<ClanModel> call, Response<ClanModel> response) {
                        // The spinner is closed before the body is checked, so it is gone whether
                        // the retry prompt or the continuation follows.
                        HandleApplication.CloseProgressDialog();
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getClanData(afterRun);
                                }
                            });
                        else {
                            // Only a non-null reply resets the shared retry counter of
                            // NoInternetDialog in this method.
                            NoInternetDialog.retry_count = 0;
                            clanData = response.body().getResponse();
                            afterRun.run();
                        }

                    }

                    @Override
                    public void onFailure(Call<ClanModel> call, Throwable t) {
                        // Transport errors such as no connection, a timeout or a body that cannot
                        // be converted take the same retry route, but without an error body to
                        // show.
                        PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getClanData(afterRun);
                            }
                        });
                    }
                });
    }

    /**
     * Only stores the arguments; no view exists until onCreate inflates the layout.
     */
    public ClanInfoDialog(@NonNull Activity mActivity, Long clan_id) {
        super(mActivity);
        this.clan_id = clan_id;
        this.mActivity = mActivity;
    }

    /**
     * Sends a role change for dest_user_id userid, with the acting user taken from
     * PublicFunctions.user_info; this class passes PROMOTE, DEMOTE, KICK or FORCED_KICK as mode.
     * The reply is a plain string tested by substring in a fixed order: an in-war answer to a KICK
     * is checked first, then ACTION_DONE runs afterRun, and any other non-null text shows the
     * not-permitted message.
     */
    private void updtUserRoll(final String mode, final long userid, final Runnable afterRun) {
        String input = HandleString.CreateInputJSON(
                new String[]{"mode", "clan_id", "user_id", "dest_user_id"},
                new String[]{mode, String.valueOf(clan_id), String.valueOf(PublicFunctions.user_info.getId()), String.valueOf(userid)});
        HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface
                .updtClanChat(input)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        NoInternetDialog.retry_count = 0;
                        HandleApplication.CloseProgressDialog();
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    updtUserRoll(mode, userid, afterRun);
                                }
                            });
                        else if (response.body().contains("USER_IN_AN_ACTIVE_WAR") && mode.equals("KICK")) {
                            // Only a KICK answered with USER_IN_AN_ACTIVE_WAR lands here: on
                            // confirmation the same target is resent as FORCED_KICK with the same
                            // afterRun, and both the clan_kick and clan_force_kick events are
                            // logged at once, before the resend returns.
                            new ConfirmDialog(mActivity).setMessage(R.string.messUserInWarAreYouSure).setOnClickBtns(new ConfirmDialog.IYesOpration() {
                                @Override
                                public void onBtnYesClick() {
                                    updtUserRoll("FORCED_KICK", userid,afterRun);
                                    PublicFunctions.sendFirebaseLogEvent("clan_kick", new String[]{"user_id"},
                                            new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                    PublicFunctions.sendFirebaseLogEvent("clan_force_kick", new String[]{"user_id"},
                                            new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                }
                            }).show();
                        } else if (response.body().contains("ACTION_DONE"))
                            afterRun.run();
                        else
                            new MessageDialog(mActivity).setMessage(R.string.messYouAreNotPermitted).setMessageType(2).show();

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updtUserRoll(mode, userid, afterRun);
                            }
                        });
                    }
                });
    }

    /**
     * Confirm-first overload used by the profile actions of the member list. After the user agrees
     * it runs the role change, then re-reads the clan, then reloads the current user, and only
     * when all three have finished does it close the spinner and redraw, so setPageData works on
     * both the new member list and the reloaded user.
     */
    private void updtUserRoll(final String mode, final long userid) {
        new ConfirmDialog(mActivity)
                .setMessage(R.string.messAreYouSure)
                .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                    @Override
                    public void onBtnYesClick() {
                        HandleApplication.ShowProgressDialog(mActivity);
                        updtUserRoll(mode, userid, new Runnable() {
                            @Override
                            public void run() {
                                getClanData(new Runnable() {
                                    @Override
                                    public void run() {
                                        PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                                            @Override
                                            public void run() {
                                                HandleApplication.CloseProgressDialog();
                                                setPageData();
                                                // The cast holds because setPageData is the only
                                                // place in this class that attaches an adapter, and
                                                // it always attaches a ClanMemberAdapter.
                                                if (cis_rcv_members.getAdapter() != null)
                                                    ((ClanMemberAdapter) cis_rcv_members.getAdapter()).Refresh(clanData.getClanMembers());
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                }).show();
    }

    /**
     * Sends a join with the given mode; the join button passes JOIN_CLAN for clans of type 1 and
     * JOIN_REQUEST_CLAN otherwise. Unlike updtUserRoll the reply is compared exactly:
     * CLAN_IS_FULL, USER_HAS_CLAN and NO_REQUIRE_TROPHY each show their own error, and any other
     * non-null text counts as success and runs afterRun.
     */
    private void joinClan(final String mode, final Runnable afterRun) {
        String input = HandleString.CreateInputJSON(
                new String[]{"mode", "clan_id", "user_id"},
                new String[]{mode, String.valueOf(clan_id), String.valueOf(PublicFunctions.user_info.getId())});
        HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface
                .joinClan(input)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        NoInternetDialog.retry_count = 0;
                        HandleApplication.CloseProgressDialog();
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    joinClan(mode, afterRun);
                                }
                            });
                        else if (response.body().equals("CLAN_IS_FULL"))
                            new MessageDialog(mActivity).setMessage(R.string.messGroupIsFull).setMessageType(2).show();
                        else if (response.body().equals("USER_HAS_CLAN"))
                            new MessageDialog(mActivity).setMessage(R.string.messUserHasClan).setMessageType(2).show();
                        else if (response.body().equals("NO_REQUIRE_TROPHY"))
                            new MessageDialog(mActivity).setMessage(R.string.messNoReqireTrophy).setMessageType(2).show();
                        else
                            afterRun.run();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                joinClan(mode, afterRun);
                            }
                        });
                    }
                });
    }

    /**
     * Sends LEAVE_CLAN for the current user. Only an exact USER_LEAVED reply runs afterRun, and
     * USER_IN_AN_ACTIVE_WAR shows the in-war message instead.
     */
    private void LeaveClan(final Runnable afterRun) {
        String input = HandleString.CreateInputJSON(
                new String[]{"mode", "clan_id", "user_id"},
                new String[]{"LEAVE_CLAN", String.valueOf(clan_id), String.valueOf(PublicFunctions.user_info.getId())});
        HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface
                .leaveClan(input)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        NoInternetDialog.retry_count = 0;
                        HandleApplication.CloseProgressDialog();
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LeaveClan(afterRun);
                                }
                            });
                        else if (response.body().equals("USER_IN_AN_ACTIVE_WAR"))
                            new MessageDialog(mActivity).setMessage(R.string.messYouAreInWar).setMessageType(2).show();
                        else if (response.body().equals("USER_LEAVED")) {
                            // The refresh chain is started before the clan_leave event is logged.
                            afterRun.run();
                            PublicFunctions.sendFirebaseLogEvent("clan_leave", new String[]{"user_id"},
                                    new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LeaveClan(afterRun);
                            }
                        });
                    }
                });
    }

    /**
     * Turns the user's stored clan membership into a role for this clan: when their clan id
     * matches clanData's id, member_roll 1, 2 and 3 give LEADER, CO_LEADER and MEMBER, and any
     * other roll value or any other clan gives VIEWER. For example, a user in clan 42 with roll 2
     * is CO_LEADER while viewing clan 42 but VIEWER while viewing clan 7.
     */
    private PublicFunctions.ClanRolls getMyClanRoll(){
        PublicFunctions.ClanRolls roll = PublicFunctions.ClanRolls.VIEWER;
        // Reads PublicFunctions.user, so the result follows whatever LoadUser last stored there;
        // this is why the action chains reload the user before redrawing.
        if(PublicFunctions.user.getResponse().getCalnData().getClanid() == clanData.getId())
            switch (PublicFunctions.user.getResponse().getCalnData().getMember_roll()){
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


    /**
     * Must run after setContentView, because findViewById searches the inflated layout; every
     * listener and setPageData use these references.
     */
    private void initViews() {
        md_cdv_main = findViewById(R.id.md_cdv_main);
        cid_img_clan_icon = findViewById(R.id.cid_img_clan_icon);
        cid_txt_clan_title = findViewById(R.id.cid_txt_clan_title);
        cid_txt_clan_status = findViewById(R.id.cid_txt_clan_status);
        cid_txt_cup_count = findViewById(R.id.cid_txt_cup_count);
        cid_clan_tag = findViewById(R.id.cid_clan_tag);
        cid_clan_requie_trophy = findViewById(R.id.cid_clan_requie_trophy);
        cid_clan_type = findViewById(R.id.cid_clan_type);
        cid_clan_members = findViewById(R.id.cid_clan_members);
        cid_clan_score = findViewById(R.id.cid_clan_score);
        cid_btn_clan_settings = findViewById(R.id.cid_btn_clan_settings);
        cid_btn_join_request = findViewById(R.id.cid_btn_join_request);
        cid_btn_clan_leave = findViewById(R.id.cid_btn_clan_leave);
        cid_srl_members = findViewById(R.id.cid_srl_members);
        cis_rcv_members = findViewById(R.id.cis_rcv_members);
        md_btn_close = findViewById(R.id.md_btn_close);
    }

    /**
     * Sets up the window, wires every button, hides the three action buttons and starts the first
     * clan read; setPageData runs only once that read succeeds, so until then the layout's
     * defaults are shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clan_info_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window fills the screen with a transparent background, so only the card and its
        // contents are drawn over the activity.
        getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        // On API 19 and above the status bar is made translucent as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Pull-to-refresh re-reads the clan and then redraws; the refresh spinner is stopped
        // inside the success continuation.
        cid_srl_members.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getClanData(new Runnable() {
                    @Override
                    public void run() {
                        cid_srl_members.setRefreshing(false);
                        setPageData();
                        if (cis_rcv_members.getAdapter() != null)
                            ((ClanMemberAdapter) cis_rcv_members.getAdapter()).Refresh(clanData.getClanMembers());
                    }
                });
            }
        });

        // Opens CreateClanDialog in EDIT_CLAN mode; whenever it is dismissed, the user is reloaded
        // first and the clan second, then the page is redrawn so edited fields show.
        cid_btn_clan_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateClanDialog dialog = new CreateClanDialog(mActivity, "EDIT_CLAN");
                dialog.show();
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        HandleApplication.ShowProgressDialog(mActivity);
                        PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                            @Override
                            public void run() {
                                HandleApplication.CloseProgressDialog();
                                getClanData(new Runnable() {
                                    @Override
                                    public void run() {
                                        cid_srl_members.setRefreshing(false);
                                        setPageData();
                                        if (cis_rcv_members.getAdapter() != null)
                                            ((ClanMemberAdapter) cis_rcv_members.getAdapter()).Refresh(clanData.getClanMembers());
                                    }
                                });
                            }
                        });

                    }
                });
            }
        });


        // Confirm, leave, re-read the clan, reload the user, then redraw. If the clan now has no
        // members the dialog is closed; otherwise the list scrolls via findMyPos, which returns 0
        // once the user is no longer listed, so the list goes to its top.
        cid_btn_clan_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ConfirmDialog(mActivity)
                        .setMessage(R.string.messAreYouSure)
                        .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                            @Override
                            public void onBtnYesClick() {

                                LeaveClan(new Runnable() {
                                    @Override
                                    public void run() {
                                        getClanData(new Runnable() {
                                            @Override
                                            public void run() {
                                                PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setPageData();
                                                        if (cis_rcv_members.getAdapter() != null && clanData.getClanMembers().size() > 0) {
                                                            ((ClanMemberAdapter) cis_rcv_members.getAdapter()).Refresh(clanData.getClanMembers());
                                                            cis_rcv_members.smoothScrollToPosition(findMyPos());
                                                        } else
                                                            dismiss();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        }).show();
            }
        });

        // Handles both uses of one button, told apart by the tag setPageData sets: "0" for
        // members, co-leaders and leaders opens CalnMemberListDialog, and "1" for viewers joins or
        // asks to join.
        cid_btn_join_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cup check runs before the tag is read, for every role: 900 cups against a
                // requirement of 1000 greys the button and shows the trophy message without any
                // request.
                if (PublicFunctions.user_info.getCups() < clanData.getRequire_trophy()) {
                    cid_btn_join_request.setBackgroundResource(R.drawable.disable_btn_large);
                    new MessageDialog(mActivity).setMessage(R.string.messNoReqireTrophy).setMessageType(2).show();
                } else if (view.getTag().toString().equals("0")) {
                    CalnMemberListDialog dialog = new CalnMemberListDialog(mActivity, clanData.getId());
                    dialog.show();
                } else
                    new ConfirmDialog(mActivity)
                            .setMessage(R.string.messAreYouSure)
                            .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                                @Override
                                public void onBtnYesClick() {

                                    // Clan type 1 joins at once, then re-reads the clan, logs
                                    // clan_join, reloads the user, redraws and scrolls to the
                                    // user's row; any other type only sends a request, logs
                                    // clan_join_request and shows a confirmation, with no reload.
                                    if (clanData.getClan_type() == 1)
                                        joinClan("JOIN_CLAN", new Runnable() {
                                            @Override
                                            public void run() {
                                                getClanData(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        PublicFunctions.sendFirebaseLogEvent("clan_join", new String[]{"user_id"},
                                                                new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                                        PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                setPageData();
                                                                if (cis_rcv_members.getAdapter() != null) {
                                                                    ((ClanMemberAdapter) cis_rcv_members.getAdapter()).Refresh(clanData.getClanMembers());
                                                                    cis_rcv_members.smoothScrollToPosition(findMyPos());
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    else
                                        joinClan("JOIN_REQUEST_CLAN", new Runnable() {
                                            @Override
                                            public void run() {
                                                PublicFunctions.sendFirebaseLogEvent("clan_join_request", new String[]{"user_id"},
                                                        new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                                new MessageDialog(mActivity).setMessage(R.string.messJoinRequestSent).setMessageType(1).show();
                                            }
                                        });

                                }
                            }).show();
            }
        });


        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Kept hidden until setPageData chooses which buttons apply to the user's role.
        cid_btn_clan_leave.setVisibility(View.GONE);
        cid_btn_join_request.setVisibility(View.GONE);
        cid_btn_clan_settings.setVisibility(View.GONE);
        getClanData(new Runnable() {
            @Override
            public void run() {
                setPageData();
            }
        });
    }

    /**
     * Linear search of the member list for the current user's id; it returns the first match, or 0
     * when the user is absent, so scrolling then goes to the top of the list.
     */
    private int findMyPos(){
        int pos = 0;
        for (int i = 0; i < clanData.getClanMembers().size(); i++)
            if(clanData.getClanMembers().get(i).user_id == PublicFunctions.user_info.getId()){
                pos = i;
                break;
            }
        return pos;
    }
    /**
     * Redraws everything from clanData and recomputes myRoll, so it may only run after clanData is
     * set. Every call first hides all three buttons and resets the join tag to "0", so a role
     * change between calls leaves no button from the earlier role visible. It ends by attaching a
     * fresh adapter, or by closing the dialog when the clan has no members.
     */
    private void setPageData(){
        myRoll = getMyClanRoll();
        cid_btn_clan_leave.setVisibility(View.GONE);
        cid_btn_join_request.setVisibility(View.GONE);
        cid_btn_clan_settings.setVisibility(View.GONE);
        // Tag "0" makes the join button open the invitation list; only the VIEWER branch switches
        // it to "1".
        cid_btn_join_request.setTag("0");
        switch (myRoll){
            // Members see the invite button only in clans of type 1, and can always leave.
            case MEMBER:
                if(clanData.getClan_type() == 1)
                    cid_btn_join_request.setVisibility(View.VISIBLE);
                cid_btn_join_request.setText(mActivity.getString(R.string.lblSendInvatation));
                cid_btn_clan_leave.setVisibility(View.VISIBLE);
                break;
            // A leader can edit and invite, but can leave only as the sole member: with 3 members
            // the leave button stays hidden.
            case LEADER:
                cid_btn_join_request.setVisibility(View.VISIBLE);
                cid_btn_clan_settings.setVisibility(View.VISIBLE);
                cid_btn_join_request.setText(mActivity.getString(R.string.lblSendInvatation));
                if (clanData.getClanMembers().size() == 1)
                    cid_btn_clan_leave.setVisibility(View.VISIBLE);
                else
                    cid_btn_clan_leave.setVisibility(View.GONE);
                break;
            // Co-leaders can always invite and leave, whatever the clan type.
            case CO_LEADER:
                cid_btn_clan_leave.setVisibility(View.VISIBLE);
                cid_btn_join_request.setVisibility(View.VISIBLE);
                cid_btn_join_request.setText(mActivity.getString(R.string.lblSendInvatation));
                break;
            // Viewers get a join button greyed below the trophy requirement and labelled by clan
            // type: direct join for type 1, request otherwise.
            case VIEWER:
                if(PublicFunctions.user_info.getCups() < clanData.getRequire_trophy())
                    cid_btn_join_request.setBackgroundResource(R.drawable.disable_btn_large);
                else
                    cid_btn_join_request.setBackgroundResource(R.drawable.action_back_large_btn);
                if(clanData.getClan_type() == 1)
                    cid_btn_join_request.setText(mActivity.getString(R.string.lblJoinGroup));
                else
                    cid_btn_join_request.setText(mActivity.getString(R.string.lblSendJoinRequest));
                cid_btn_clan_leave.setVisibility(View.GONE);
                // The join button shows only when the user's stored clan id is 0; tag "1" sends
                // its click to the join path.
                if(PublicFunctions.user.getResponse().getCalnData().getClanid() == 0l)
                    cid_btn_join_request.setVisibility(View.VISIBLE);
                else
                    cid_btn_join_request.setVisibility(View.GONE);
                cid_btn_join_request.setTag("1");
                break;
        }
        // Swallow clicks on the card so they do not reach the background
        md_cdv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The header fields below are refilled from clanData on every call.
        cid_txt_clan_title.setText(clanData.getTitle());
        cid_txt_cup_count.setText(String.valueOf(clanData.getClan_point()));
        // Picasso loads the logo asynchronously from PublicFunctions.clan joined with the logo
        // name.
        Picasso.get().load(PublicFunctions.clan + clanData.getCaln_logo()).into(cid_img_clan_icon);
        cid_txt_clan_status.setText(clanData.getClan_status());
        cid_clan_score.setText(String.valueOf(clanData.getClan_score()));
        cid_clan_members.setText(String.valueOf(clanData.getMember_count()));
        cid_clan_requie_trophy.setText(String.valueOf(clanData.getRequire_trophy()));
        // The clan tag is shown with a leading #.
        cid_clan_tag.setText("#" + clanData.getClan_tag());
        cid_clan_type.setText(clanData.getClan_type_title());
        // An empty member list closes the dialog, and no adapter is attached in that case.
        if (clanData.getClanMembers().size() == 0)
            dismiss();
        else {
            // A new adapter is attached on every redraw; its click handler reads myRoll when
            // tapped, so it uses the role from the latest setPageData.
            cis_rcv_members.setAdapter(new ClanMemberAdapter(mActivity, clanData.getClanMembers())
                    .setOnItemClick(new ClanMemberAdapter.IOpration() {
                        @Override
                        public void onItemClick(ClanMemberItem model) {
                            // Promote, demote and kick go through the confirm-first updtUserRoll,
                            // which redraws the page after success; the profile dialog is made
                            // non-cancelable right after it is shown.
                            ProfileDialog dialog = new ProfileDialog(mActivity, model.user_id, true)
                                    .setMyRoll(myRoll)
                                    .setUserRoll(model.member_roll)
                                    .setOnOpration(new ProfileDialog.IOpration() {
                                        @Override
                                        public void onPromote() {
                                            updtUserRoll("PROMOTE", model.user_id);
                                        }

                                        @Override
                                        public void onDemote() {
                                            updtUserRoll("DEMOTE", model.user_id);
                                        }

                                        @Override
                                        public void onKick() {
                                            updtUserRoll("KICK", model.user_id);
                                        }
                                    });
                            dialog.show();
                            dialog.setCancelable(false);

                        }
                    }));
            // A one-column grid lays the members out as a single vertical list.
            cis_rcv_members.setLayoutManager(new GridLayoutManager(mActivity, 1));
        }
    }

}
