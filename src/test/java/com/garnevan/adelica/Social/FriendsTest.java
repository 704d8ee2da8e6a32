/*
 * Exercises the social screens from the home page: search by referral code, sending, accepting,
 * rejecting and cancelling friend requests, the leaderboards and a profile report. Its static
 * helpers are shared with PredictionsAndQuestionsTest. dialog reads ShadowDialog's shown list,
 * shown and find search fragment managers for dialog fragments, message and yes press the buttons
 * of message and confirm dialogs, and row waits until a list child is bound at its own position.
 * Tests switch accounts with AppStartTest.logInAgain, so a request made by one account is checked
 * in another's news dialog, and server records are read through Host.server.
 */
package com.garnevan.adelica.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.AppStartTest;
import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Dialogs.ClanInfoDialog;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.MainLeaderBoardDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NewsDialog;
import com.garnevan.adelica.Dialogs.ProfileDialog;
import com.garnevan.adelica.Dialogs.SendErrorDialog;
import com.garnevan.adelica.Fragments.GroupFragment;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 15: friends, profiles, leaderboards and the report, from the home page against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Runs after each test, even a failed one, so Host is always shut down before the next test.
     */
    @After
    public void tearDown() {
        Host.shutdown();
    }

    /** The newest showing dialog of this type (a progress dialog may be shown over it). */
    static <T extends Dialog> T dialog(Class<T> type) {
        // Each poll starts again from null, so only dialogs still showing count; the last showing
        // match in the list is returned.
        Object[] found = new Object[1];
        Host.await(type.getSimpleName(), () -> {
            found[0] = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found[0] = d;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** A dialog fragment shown on some fragment's child manager, once it has its view. */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // Dialog fragments are not in ShadowDialog's list, so they are found by walking the
        // fragment managers. A match also needs its view, so callers can search inside it at once.
        Object[] found = new Object[1];
        Host.await(type.getSimpleName(), () -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null);
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f;
            // Descends into the child manager of every added fragment, with or without a view.
            // This differs from ShopTest's search, which skips fragments that have no view.
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The message shown, read and closed with its button. */
    static String message() {
        // The text is read before OK is pressed because the click closes the dialog; callers
        // compare it with a string resource.
        MessageDialog shown = dialog(MessageDialog.class);
        String text = ((TextView) shown.findViewById(R.id.msd_txt_message)).getText().toString();
        shown.findViewById(R.id.msd_btn_ok).performClick();
        return text;
    }

    static void yes() {
        // Waits for a showing ConfirmDialog, then presses yes on the last one found.
        dialog(ConfirmDialog.class).findViewById(R.id.cfd_btn_yes).performClick();
    }

    static RecyclerView rows(View list) {
        // Waits until an adapter is set and at least one child is laid out; the cast fails at once
        // if the view is not a RecyclerView.
        RecyclerView rv = (RecyclerView) list;
        Host.await("rows", () -> rv.getAdapter() != null && rv.getChildCount() > 0);
        return rv;
    }

    /** Row k of a list once it is laid out, so that its holder knows its position. */
    static View row(RecyclerView rv, int k) {
        // After notifyDataSetChanged a child stays attached, but its adapter position is
        // NO_POSITION (-1) until the next layout. Requiring position k, no pending updates and no
        // requested layout therefore tells a bound row from one waiting to rebind.
        Host.await("row " + k, () -> rv.getChildCount() > k && rv.getChildAdapterPosition(rv.getChildAt(k)) == k
                && !rv.hasPendingAdapterUpdates() && !rv.isLayoutRequested());
        return rv.getChildAt(k);
    }

    static GroupFragment groupTab(MainPageActivity main) {
        // The fourth bottom-bar button shows the group tab, and Host.awaitFragment hands back its
        // GroupFragment.
        main.findViewById(R.id.cnb_btn_pos_4).performClick();
        return Host.awaitFragment(main, GroupFragment.class);
    }

    /** ali finds sara by her referral code, opens her profile from the row and asks her to be friends. */
    static MainPageActivity aliAsksSara() throws Exception {
        // Account 2's referral code is read from the server and typed into the search. The wait
        // requires exactly one result row with the expected username.
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        GroupFragment group = groupTab(main);
        group.ff_btn_search.performClick();
        View tab = group.getView();
        ((EditText) tab.findViewById(R.id.usf_edt_search)).setText(Host.server.user(2).get("ref_id").getAsString());
        tab.findViewById(R.id.usf_btn_search).performClick();
        Host.await("sara's row", () -> {
            RecyclerView rv = tab.findViewById(R.id.usf_rcv_main);
            return rv.getChildCount() == 1 && "sara".equals(((TextView) rv.getChildAt(0).findViewById(R.id.fli_txt_username)).getText().toString());
        });
        // The avatar is pressed only after row has confirmed the holder knows its position 0.
        row(tab.findViewById(R.id.usf_rcv_main), 0).findViewById(R.id.fli_img_avatar).performClick();
        ProfileDialog profile = dialog(ProfileDialog.class);
        // The profile counts as loaded when its username is set and the friend section is visible.
        // For a user who is not yet a friend, the request button must be visible.
        Host.await("sara's profile", () -> "sara".equals(((TextView) profile.findViewById(R.id.pd_txt_username)).getText().toString())
                && profile.findViewById(R.id.pd_lay_friend).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.pd_btn_friend_request).getVisibility());
        profile.findViewById(R.id.pd_btn_friend_request).performClick();
        // Confirms and checks the sent message, then returns the activity still logged in as
        // account 1 so the caller can log in again as another account.
        yes();
        assertEquals(main.getString(R.string.messFriendRequestSent), message());
        return main;
    }

    static RecyclerView openNews(MainPageActivity sara) {
        // Opens the news dialog from home and waits for a row carrying an accept button, which is
        // how these tests tell a friend request from other news.
        sara.findViewById(R.id.mck_img_news).performClick();
        NewsDialog news = dialog(NewsDialog.class);
        RecyclerView rv = news.findViewById(R.id.md_rcv_main);
        Host.await("ali's request", () -> {
            for (int k = 0; k < rv.getChildCount(); k++)
                if (rv.getChildAt(k).findViewById(R.id.fri_btn_accept) != null) return true;
            return false;
        });
        return rv;
    }

    /**
     * Returns the first child with an accept button, or null once none is left; tests wait for
     * null after accepting or rejecting.
     */
    static View requestRow(RecyclerView news) {
        for (int k = 0; k < news.getChildCount(); k++)
            if (news.getChildAt(k).findViewById(R.id.fri_btn_accept) != null) return news.getChildAt(k);
        return null;
    }

    /** Opens the friends tab (coming from the search tab, as it reloads when shown) and waits until it names exactly these users. */
    static void friendsAre(MainPageActivity main, String names) {
        // The wait needs every adapter item to have a laid-out child. It then joins the usernames
        // in child order with single spaces, so names must list the users in display order, such
        // as "reza ali" for two rows.
        GroupFragment group = groupTab(main);
        group.ff_btn_search.performClick();
        group.ff_btn_friends.performClick();
        RecyclerView rv = group.getView().findViewById(R.id.flf_rcv_main);
        Host.await("friends " + names, () -> {
            if (rv.getAdapter() == null || rv.getChildCount() != rv.getAdapter().getItemCount()) return false;
            StringBuilder shown = new StringBuilder();
            for (int k = 0; k < rv.getChildCount(); k++)
                shown.append(((TextView) rv.getChildAt(k).findViewById(R.id.fli_txt_username)).getText()).append(' ');
            return shown.toString().trim().equals(names);
        });
    }

    @Test
    public void aConfirmedRequestPutsThemInTheFriendListUntilRemoved() throws Exception {
        // The same activity logs in as account 2 after account 1 has sent the request.
        MainPageActivity sara = AppStartTest.logInAgain(aliAsksSara(), "sara", "sarapass123");
        RecyclerView news = openNews(sara);
        // The request row's index among the children is passed to row, which waits until that
        // child is bound at the same position before accept is pressed.
        row(news, news.indexOfChild(requestRow(news))).findViewById(R.id.fri_btn_accept).performClick();
        Host.await("request handled", () -> requestRow(news) == null);
        // Accepting adds the new friend after the existing one, giving "reza ali", so row 1 is the
        // new friend, whose profile must show the cancel button.
        friendsAre(sara, "reza ali");

        GroupFragment group = Host.awaitFragment(sara, GroupFragment.class);
        RecyclerView list = group.getView().findViewById(R.id.flf_rcv_main);
        row(list, 1).findViewById(R.id.fli_img_avatar).performClick();
        ProfileDialog profile = dialog(ProfileDialog.class);
        Host.await("ali's profile", () -> "ali".equals(((TextView) profile.findViewById(R.id.pd_txt_username)).getText().toString())
                && profile.findViewById(R.id.pd_lay_friend).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.pd_btn_friend_cancel).getVisibility());
        profile.findViewById(R.id.pd_btn_friend_cancel).performClick();
        yes();
        assertEquals(sara.getString(R.string.messFriendshipCanceled), message());
        // After the confirmed cancel, the list is back to the single friend it started with.
        friendsAre(sara, "reza");
    }

    @Test
    public void aRejectedRequestLeavesTheFriendListAsItWas() throws Exception {
        MainPageActivity sara = AppStartTest.logInAgain(aliAsksSara(), "sara", "sarapass123");
        RecyclerView news = openNews(sara);
        // Reject on the request row removes it like accept does, but the friend list must keep
        // only its original entry.
        row(news, news.indexOfChild(requestRow(news))).findViewById(R.id.fri_btn_reject).performClick();
        Host.await("request handled", () -> requestRow(news) == null);
        friendsAre(sara, "reza");
    }

    @Test
    public void anUnknownCodeFindsNobody() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        GroupFragment group = groupTab(main);
        group.ff_btn_search.performClick();
        View tab = group.getView();
        // The search tab's adapter must exist before typing, so the search runs on a fully set-up
        // tab. A code that matches no account must produce the no-user message.
        Host.await("search tab", () -> ((RecyclerView) tab.findViewById(R.id.usf_rcv_main)).getAdapter() != null);
        ((EditText) tab.findViewById(R.id.usf_edt_search)).setText("#ZZZZ9");
        tab.findViewById(R.id.usf_btn_search).performClick();
        assertEquals(main.getString(R.string.messNoUserFound), message());
    }

    @Test
    public void theLeaderboardsShowEachModeAndOpenProfilesAndClans() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        main.findViewById(R.id.mck_img_leader_board).performClick();
        MainLeaderBoardDialog board = shown(main, MainLeaderBoardDialog.class);
        View v = board.getView();
        // leagues: by cups, reza first; tournaments: by gems
        RecyclerView rv = rows(v.findViewById(R.id.lbd_rcv_main));
        assertEquals("reza", ((TextView) rv.getChildAt(0).findViewById(R.id.lbi_txt_username)).getText().toString());
        // a friend request from the row's name, before any profile is opened: it reaches reza's news (at the end)
        row(rv, 0).findViewById(R.id.lbi_txt_username).performClick();
        yes();
        assertEquals(main.getString(R.string.messFriendRequestSent), message());
        // Each tab swaps in a new RecyclerView, so the wait compares it by identity with the old
        // list to avoid reading stale rows.
        v.findViewById(R.id.mld_btn_tab_2).performClick();
        Host.await("tournament rows", () -> {
            RecyclerView t = board.getView().findViewById(R.id.lbd_rcv_main);
            return t != rv && t.getChildCount() > 0;
        });
        RecyclerView tour = v.findViewById(R.id.lbd_rcv_main);
        assertEquals("reza", ((TextView) tour.getChildAt(0).findViewById(R.id.lbi_txt_username)).getText().toString());
        row(tour, 0).findViewById(R.id.lbi_img_avatar).performClick();
        ProfileDialog profile = dialog(ProfileDialog.class);
        Host.await("reza's profile", () -> "reza".equals(((TextView) profile.findViewById(R.id.pd_txt_username)).getText().toString()));
        profile.dismiss();

        // clans by score then by cups
        v.findViewById(R.id.mld_btn_clans_leaderboard).performClick();
        // Clan rows are told apart by cli_txt_clan_title, because user rows could still match a
        // bare count of two.
        Host.await("clan rows", () -> ((RecyclerView) board.getView().findViewById(R.id.lbd_rcv_main)).getChildCount() == 2
                && board.getView().findViewById(R.id.lbd_rcv_main).findViewById(R.id.cli_txt_clan_title) != null);
        RecyclerView clans = v.findViewById(R.id.lbd_rcv_main);
        assertEquals("شیرها", ((TextView) clans.getChildAt(0).findViewById(R.id.cli_txt_clan_title)).getText().toString());
        v.findViewById(R.id.mld_btn_tab_2).performClick();
        Host.await("clan cup rows", () -> board.getView().findViewById(R.id.lbd_rcv_main) != clans
                && ((RecyclerView) board.getView().findViewById(R.id.lbd_rcv_main)).getChildCount() == 2);
        // Tapping a clan row opens its ClanInfoDialog, which is closed so the board is the front
        // dialog again.
        row(v.findViewById(R.id.lbd_rcv_main), 0).performClick();
        dialog(ClanInfoDialog.class).dismiss();

        // predictions monthly and over three months
        v.findViewById(R.id.mld_btn_prediction_leaderboard).performClick();
        // Prediction rows are recognised by the plbi_txt_username field, which the other
        // leaderboards' rows do not use here.
        Host.await("prediction rows", () -> board.getView().findViewById(R.id.plbi_txt_username) != null);
        RecyclerView pred = v.findViewById(R.id.lbd_rcv_main);
        assertEquals("reza", ((TextView) pred.getChildAt(0).findViewById(R.id.plbi_txt_username)).getText().toString());
        v.findViewById(R.id.mld_btn_tab_2).performClick();
        Host.await("3-month rows", () -> board.getView().findViewById(R.id.lbd_rcv_main) != pred
                && ((RecyclerView) board.getView().findViewById(R.id.lbd_rcv_main)).getChildCount() == 2);

        // The same activity logs in as the first leaderboard entry, and openNews waits for the
        // request that was sent from that entry's row.
        openNews(AppStartTest.logInAgain(main, "reza", "rezapass123")); // the request from his row
    }

    @Test
    public void aProfileReportIsSent() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        main.findViewById(R.id.mck_img_leader_board).performClick();
        MainLeaderBoardDialog board = shown(main, MainLeaderBoardDialog.class);
        RecyclerView rv = rows(board.getView().findViewById(R.id.lbd_rcv_main));
        row(rv, 0).findViewById(R.id.lbi_img_avatar).performClick();
        ProfileDialog profile = dialog(ProfileDialog.class);
        Host.await("reza's profile", () -> "reza".equals(((TextView) profile.findViewById(R.id.pd_txt_username)).getText().toString()));
        // The report opens from the profile's report layout, and the typed text must show up in
        // the server's inbox after sending.
        profile.findViewById(R.id.pd_lay_report).performClick();
        SendErrorDialog report = dialog(SendErrorDialog.class);
        ((EditText) report.findViewById(R.id.sed_edt_message)).setText("bad name");
        report.findViewById(R.id.sed_btn_send).performClick();
        assertEquals(main.getString(R.string.messOperationSucceed), message());
        assertTrue(Host.server.inbox().toString().contains("bad name"));
    }
}
