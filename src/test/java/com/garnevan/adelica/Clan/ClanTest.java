/*
 * Drives the clan screens of the main page under Robolectric against the host's server. Each test
 * logs a user in through AppStartTest, opens the group tab and clicks through fragments and
 * dialogs. Before every step it polls Host.await until the view or server state it needs is there.
 * Static lookup helpers find attached fragments, showing dialogs and laid-out list rows, and
 * ClanWarTest reuses them. Results are checked either in the app's user data held by
 * PublicFunctions.user or in the server's records through Host.server.
 */
package com.garnevan.adelica.Clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.AppStartTest;
import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Dialogs.ChooseClanLogoDialog;
import com.garnevan.adelica.Dialogs.ClanInfoDialog;
import com.garnevan.adelica.Dialogs.CalnMemberListDialog;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.CreateClanDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.NewsDialog;
import com.garnevan.adelica.Dialogs.ProfileDialog;
import com.garnevan.adelica.Fragments.ClanPageFragment;
import com.garnevan.adelica.Fragments.GroupFragment;
import com.garnevan.adelica.Fragments.SearchClanFragment;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.Match.MatchTest;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 14: finding, joining, making and running a clan, from the group tab. */
@RunWith(RobolectricTestRunner.class)
public class ClanTest {

    @After
    public void tearDown() {
        // After every test, any progress dialog still open is closed and then the host is shut
        // down.
        HandleUnit.HandleApplication.CloseProgressDialog();
        Host.shutdown();
    }

    /**
     * Depth-first search through a fragment manager and, for each added fragment, its child
     * manager. It returns the first fragment of the type that has a view. A matching fragment with
     * no view is skipped, but its children are still searched. The result is null when nothing
     * matches yet, so callers wrap it in a wait.
     */
    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T inner = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Bar position 4, then the fragment of the given kind once it is shown there. */
    static <T extends Fragment> T groupTab(MainPageActivity main, Class<T> type) {
        // The wait asks for a fragment that is both visible and not hidden, because a fragment can
        // be found while it is hidden.
        main.findViewById(R.id.cnb_btn_pos_4).performClick();
        Host.await(type.getSimpleName(), () -> {
            T f = fragment(main.getSupportFragmentManager(), type);
            return f != null && f.isVisible() && !f.isHidden();
        });
        // The fragment is looked up again here because the wait's lambda cannot hand back what it
        // found.
        return fragment(main.getSupportFragmentManager(), type);
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialog(Class<T> type) {
        // A one-slot array lets the lambda store what it finds, since captured locals must be
        // effectively final. Every showing dialog of the type overwrites the slot, so the last one
        // in the shown list wins.
        Dialog[] found = new Dialog[1];
        Host.await(type.getSimpleName(), () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found[0] = d;
            return found[0] != null;
        });
        System.out.println("dialog: " + type.getSimpleName());
        // The unchecked cast holds because only dialogs that passed type.isInstance are stored.
        return (T) found[0];
    }

    /**
     * Clicks yes on the showing ConfirmDialog. Callers use it right after a click that asks for
     * confirmation.
     */
    static void yes() {
        dialog(ConfirmDialog.class).findViewById(R.id.cfd_btn_yes).performClick();
    }

    /**
     * Returns the message text without closing the dialog. Tests that go on afterwards click
     * msd_btn_ok themselves.
     */
    static String message() {
        return ((TextView) dialog(MessageDialog.class).findViewById(R.id.msd_txt_message)).getText().toString();
    }

    /** The row at pos of a list, once the list has laid it out. */
    static View row(RecyclerView list, int pos) {
        // Each pass waits until the adapter has more than pos items and, after scrolling to pos, a
        // bound view holder exists there. For example, pos 2 needs at least 3 items.
        for (int tries = 0; ; tries++) {
            Host.await("row " + pos, () -> {
                if (list.getAdapter() == null || list.getAdapter().getItemCount() <= pos) return false;
                list.scrollToPosition(pos);
                return list.findViewHolderForAdapterPosition(pos) != null;
            });
            // the list may be filled again while the looper settles: ask once more then
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
            // At most six passes are made, for tries 0 to 5. A holder found on any pass returns
            // its item view.
            if (holder != null || tries == 5) return holder.itemView;
        }
    }

    /** No progress dialog is up: the app has taken in what it asked for. */
    static boolean settled() {
        // Robolectric keeps every dialog ever shown, so isShowing is checked and a dismissed
        // ProgressDialog does not count as unsettled.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof android.app.ProgressDialog && d.isShowing()) return false;
        return true;
    }

    static long clanId() {
        // The clan id the app holds for the logged-in user. The tests read 0 as having no clan.
        return PublicFunctions.user.getResponse().getCalnData().getClanid();
    }

    /**
     * Types the text in the search field, runs the search and opens the first result. The wait on
     * a non-empty title makes sure the clan's data has reached the info dialog before callers read
     * it.
     */
    static ClanInfoDialog search(MainPageActivity main, String text) {
        SearchClanFragment search = groupTab(main, SearchClanFragment.class);
        ((EditText) search.getView().findViewById(R.id.csf_edt_search)).setText(text);
        search.getView().findViewById(R.id.csf_btn_search).performClick();
        row(search.getView().findViewById(R.id.csf_rcv_main), 0).performClick();
        ClanInfoDialog info = dialog(ClanInfoDialog.class);
        Host.await("clan data", () -> ((TextView) info.findViewById(R.id.cid_txt_clan_title)).getText().length() > 0);
        return info;
    }

    static ClanInfoDialog ownClan(MainPageActivity main) {
        // The clan page header opens the info dialog of the user's own clan. Here readiness is the
        // member list getting an adapter, because callers go on to read its members.
        ClanPageFragment page = groupTab(main, ClanPageFragment.class);
        page.getView().findViewById(R.id.cpf_lay_header).performClick();
        ClanInfoDialog info = dialog(ClanInfoDialog.class);
        Host.await("clan data", () -> ((RecyclerView) info.findViewById(R.id.cis_rcv_members)).getAdapter() != null);
        return info;
    }

    @Test
    public void aPublicClanIsFoundJoinedAndLeft() throws Exception {
        // The searched clan is public, so the join button joins it at once with no approval step.
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        ClanInfoDialog info = search(main, "شیر");
        assertEquals("شیرها", ((TextView) info.findViewById(R.id.cid_txt_clan_title)).getText().toString());
        info.findViewById(R.id.cid_btn_join_request).performClick();
        yes();
        // Clan id 1 is the searched clan, and it becomes the app's clan id right after the
        // confirmation.
        Host.await("joined", () -> clanId() == 1);
        // The first notice row of the clan chat must be the join notice.
        assertEquals("ali به قبیله پیوست", notices(main).get(0));
        // The leave button is awaited because it shows only once the dialog reflects the new
        // membership.
        Host.await("leave shown", () -> info.findViewById(R.id.cid_btn_clan_leave).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.cid_btn_clan_leave).performClick();
        yes();
        Host.await("left", () -> clanId() == 0);
        // In the server record, index 0 of clanOf is the clan id. Leaving must have cleared it for
        // user 1.
        assertEquals(0, Host.server.clanOf(1)[0]);
    }

    @Test
    public void aPrivateClanFoundByFilterGetsAJoinRequest() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        SearchClanFragment search = groupTab(main, SearchClanFragment.class);
        View v = search.getView();
        // Advanced search must reveal its filter panel before the filter buttons can be used.
        v.findViewById(R.id.csf_btn_advanced_search).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.csf_lay_advance_search).getVisibility());
        // Two taps raise the maximum trophy filter. The search then yields exactly one clan, which
        // is what the wait on an item count of 1 checks.
        v.findViewById(R.id.csf_btn_up_max_trophy).performClick();
        v.findViewById(R.id.csf_btn_up_max_trophy).performClick();
        v.findViewById(R.id.csf_btn_search).performClick();
        RecyclerView list = v.findViewById(R.id.csf_rcv_main);
        Host.await("private clans", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        ClanInfoDialog info = dialog(ClanInfoDialog.class);
        Host.await("clan data", () -> ((TextView) info.findViewById(R.id.cid_txt_clan_title)).getText().toString().equals("عقاب‌ها"));
        // For this clan the join button only sends a request: a message confirms it and the user's
        // clan id stays 0.
        info.findViewById(R.id.cid_btn_join_request).performClick();
        yes();
        assertEquals(main.getString(R.string.messJoinRequestSent), message());
        assertEquals(0, clanId());
    }

    @Test
    public void aClanWithNoTitleIsRefusedThenMadeWithALogoAndEdited() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        SearchClanFragment search = groupTab(main, SearchClanFragment.class);
        search.getView().findViewById(R.id.csf_btn_create_clan).performClick();
        CreateClanDialog create = dialog(CreateClanDialog.class);
        // Buying with an empty title is refused with the choose-title message. The create dialog
        // stays open for the second attempt below.
        create.findViewById(R.id.eci_btn_buy).performClick();
        assertEquals(main.getString(R.string.messChooseClanTile), message());
        dialog(MessageDialog.class).findViewById(R.id.msd_btn_ok).performClick();

        ((EditText) create.findViewById(R.id.eci_edt_clan_title)).setText("ببرها");
        create.findViewById(R.id.eci_btn_choose_logo).performClick();
        ChooseClanLogoDialog logos = dialog(ChooseClanLogoDialog.class);
        // Clicking the image in row 2 picks the third logo, which is later expected to be stored
        // as logo_03.png. Picking closes the logo dialog.
        row(logos.findViewById(R.id.ccld_rcv_items), 2).findViewById(R.id.cli_img_item).performClick();
        Host.await("logo chosen", () -> !logos.isShowing());
        create.findViewById(R.id.eci_btn_buy).performClick();
        assertEquals(main.getString(R.string.messOperationSucceed), message());
        dialog(MessageDialog.class).findViewById(R.id.msd_btn_ok).performClick();
        // Creation is complete once the user has a clan and member_roll is 1, the role the creator
        // holds.
        Host.await("clan made", () -> clanId() != 0 && PublicFunctions.user.getResponse().getCalnData().getMember_roll() == 1);
        assertEquals("logo_03.png", PublicFunctions.user.getResponse().getCalnData().getCaln_logo());

        // The same CreateClanDialog, opened from the clan settings button, edits the clan. The new
        // status is polled in the still-open info dialog rather than asserted at once.
        ClanInfoDialog info = ownClan(main);
        info.findViewById(R.id.cid_btn_clan_settings).performClick();
        CreateClanDialog edit = dialog(CreateClanDialog.class);
        ((EditText) edit.findViewById(R.id.eci_edt_clan_status)).setText("قبیله تازه");
        edit.findViewById(R.id.eci_btn_buy).performClick();
        assertEquals(main.getString(R.string.messOperationSucceed), message());
        dialog(MessageDialog.class).findViewById(R.id.msd_btn_ok).performClick();
        Host.await("edited", () -> ((TextView) info.findViewById(R.id.cid_txt_clan_status)).getText().toString().equals("قبیله تازه"));

        // The clan's tag is read here so that a user outside the clan can search by it.
        String tag = ((TextView) info.findViewById(R.id.cid_clan_tag)).getText().toString();
        HandleUnit.HandleApplication.SavePreferences(main, "userid", "4"); // nima, a guest with no clan, starts on this device
        MainPageActivity guest = AppStartTest.restart();
        assertEquals("nima", ((TextView) guest.findViewById(R.id.mui_txt_username)).getText().toString());
        // The tag search must find the new clan from an account that does not belong to it.
        ClanInfoDialog found = search(guest, tag);
        assertEquals("ببرها", ((TextView) found.findViewById(R.id.cid_txt_clan_title)).getText().toString());
    }

    /** The logo list's request cut off: the retry dialog with no progress dialog left under it, then the list once retried. */
    @Test
    public void aFailedLogoListIsAskedForAgain() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        // The create dialog's choose-logo button starts the logo list request tested below.
        groupTab(main, SearchClanFragment.class).getView().findViewById(R.id.csf_btn_create_clan).performClick();
        View choose = dialog(CreateClanDialog.class).findViewById(R.id.eci_btn_choose_logo);
        synchronized (Host.server) { // the server answers nothing until the request is cut off
            choose.performClick();
            // Cancelling every pending call cuts the logo request off while the server is held, so
            // it fails instead of being answered.
            MatchTest.dispatcher().cancelAll();
        }
        // The cut-off request must bring up the retry dialog.
        dialog(NoInternetDialog.class);
        // Under the retry dialog no progress dialog may still be showing.
        assertTrue(settled());
        // The logo dialog must then come up with at least one row laid out.
        row(dialog(ChooseClanLogoDialog.class).findViewById(R.id.ccld_rcv_items), 0);
    }

    /** Runs the looper for a while of its clock, for what may still come. */
    static void later(long millis) {
        // The target time is taken on the looper's clock. For example, later(1000) keeps waiting
        // until uptime is more than 1000 ms past the start.
        long until = SystemClock.uptimeMillis() + millis;
        Host.await("later", () -> SystemClock.uptimeMillis() > until);
    }

    @Test
    public void aChatIsSentAndShownBack() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("reza", "rezapass123");
        ClanPageFragment page = groupTab(main, ClanPageFragment.class);
        RecyclerView chats = page.getView().findViewById(R.id.cpf_rcv_main);
        Host.await("chats read", () -> chats.getAdapter() != null);
        // The count before sending means the sent chat is expected at position before, the new
        // last row.
        int before = chats.getAdapter().getItemCount();
        ((EditText) page.getView().findViewById(R.id.cpf_edt_chat)).setText("سلام قبیله");
        page.getView().findViewById(R.id.cpf_btn_send).performClick();
        Host.await("chat shown", () -> chats.getAdapter().getItemCount() == before + 1);
        View shown = row(chats, before);
        assertTrue(hasText(shown, "سلام قبیله"));
        // A chat the user sent has no report button in its row.
        assertNull(shown.findViewById(R.id.cci_btn_report));
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given string.
     * A partial match does not count.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Brings each member row into layout with row and returns the first position whose row holds
     * the username. A missing name fails the test.
     */
    static int memberRow(ClanInfoDialog info, String username) {
        RecyclerView members = info.findViewById(R.id.cis_rcv_members);
        for (int i = 0; i < members.getAdapter().getItemCount(); i++)
            if (hasText(row(members, i), username)) return i;
        throw new AssertionError(username + " not listed");
    }

    /**
     * Opens a member's profile, waits for the role button to show, clicks it and confirms. The
     * adapter reference taken first is compared afterwards: a new adapter object counts as the
     * list having been read again, so the next call does not act on stale rows.
     */
    static ProfileDialog roleButton(ClanInfoDialog info, String username, int button) {
        RecyclerView members = info.findViewById(R.id.cis_rcv_members);
        Object before = members.getAdapter();
        row(members, memberRow(info, username)).performClick();
        ProfileDialog profile = dialog(ProfileDialog.class);
        Host.await("role buttons", () -> profile.findViewById(button).getVisibility() == View.VISIBLE);
        profile.findViewById(button).performClick();
        yes();
        Host.await("members read again", () -> members.getAdapter() != before);
        return profile;
    }

    /** The clan chat's notice rows, read again as the groups tab is left and shown again. */
    static List<String> notices(MainPageActivity main) {
        GroupFragment group = fragment(main.getSupportFragmentManager(), GroupFragment.class);
        // Clicking friends and then groups leaves the groups tab and shows it again.
        group.ff_btn_friends.performClick();
        group.ff_btn_groups.performClick();
        RecyclerView chats = fragment(main.getSupportFragmentManager(), ClanPageFragment.class).getView().findViewById(R.id.cpf_rcv_main);
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, so these are the notices on screen. Each poll clears
        // the list and starts over. The wait needs at least one notice and no pending adapter
        // update or layout, so a list still being refreshed is not read.
        Host.await("notices", () -> {
            texts.clear();
            for (int k = 0; k < chats.getChildCount(); k++) {
                TextView notice = chats.getChildAt(k).findViewById(R.id.ccni_txt_message);
                if (notice != null) texts.add(notice.getText().toString());
            }
            return !texts.isEmpty() && !chats.hasPendingAdapterUpdates() && !chats.isLayoutRequested();
        });
        return texts;
    }

    @Test
    public void theLeaderPromotesDemotesAndKicks() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("reza", "rezapass123");
        ClanInfoDialog info = ownClan(main);
        // Promotion hides the demote button in the profile dialog used for it.
        ProfileDialog member = roleButton(info, "sara", R.id.pc_btn_promote);
        assertEquals(View.GONE, member.findViewById(R.id.pc_btn_demote).getVisibility());
        // Server role value 2 follows the promotion, 3 the demotion, and clan id 0 the kick. Each
        // step also waits for settled, so no progress dialog is still up before the next action.
        Host.await("promoted", () -> Host.server.clanOf(2)[1] == 2 && settled());
        roleButton(info, "sara", R.id.pc_btn_demote);
        Host.await("demoted", () -> Host.server.clanOf(2)[1] == 3 && settled());
        roleButton(info, "sara", R.id.pc_btn_kick);
        Host.await("kicked", () -> Host.server.clanOf(2)[0] == 0 && settled());
        info.dismiss();
        // The three notices must appear in the order the actions were taken.
        assertEquals(Arrays.asList("sara توسط reza به معاون ارتقا یافت", "sara توسط reza به عضو تنزل یافت", "sara توسط reza از قبیله اخراج شد"),
                notices(main));
    }

    @Test
    public void aFriendIsInvited() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("reza", "rezapass123");
        ClanInfoDialog info = ownClan(main);
        // In the leader's own clan the join-request button opens the friend list used to invite.
        info.findViewById(R.id.cid_btn_join_request).performClick();
        CalnMemberListDialog friends = dialog(CalnMemberListDialog.class);
        // Clicking the first friend's avatar picks who is invited.
        row(friends.findViewById(R.id.flf_rcv_main), 0).findViewById(R.id.fli_img_avatar).performClick();
        yes();
        assertEquals(main.getString(R.string.messInventationSent), message());

        // logInAgain switches the page to the invited account, whose news list must show the
        // invitation.
        AppStartTest.logInAgain(main, "sara", "sarapass123").findViewById(R.id.mck_img_news).performClick();
        RecyclerView news = dialog(NewsDialog.class).findViewById(R.id.md_rcv_main);
        Host.await("invitation", () -> hasText(news, "reza شما را به قبیله شیرها دعوت کرد"));
    }

    @Test
    public void aJoinRequestIsAcceptedFromTheNews() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("reza", "rezapass123");
        main.findViewById(R.id.mck_img_news).performClick();
        NewsDialog news = dialog(NewsDialog.class);
        RecyclerView list = news.findViewById(R.id.md_rcv_main);
        int[] at = {-1};
        // The join request is the row that has an accept button and holds the requester's name,
        // among rows with a bound holder. The last matching position is kept in a one-slot array
        // for use outside the lambda.
        Host.await("join request", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++)
                if (list.findViewHolderForAdapterPosition(i) != null && list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.bri_btn_accept) != null
                        && hasText(list.findViewHolderForAdapterPosition(i).itemView, "nima")) at[0] = i;
            return at[0] >= 0;
        });
        row(list, at[0]).findViewById(R.id.bri_btn_accept).performClick();
        // Accepting must put user 4 into clan 1 on the server.
        Host.await("nima joined", () -> Host.server.clanOf(4)[0] == 1);
    }
}
