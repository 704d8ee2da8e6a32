/*
 * Plays a clan war under Robolectric. The leader opens the clan-war tab, starts and joins a war,
 * and plays the war screen built from the intent the main page started for a result. That result
 * is handed back to the main page, where the reward is claimed and the chat is checked. The
 * helpers follow fragments the app switches to on its own, and build or destroy extra main pages
 * from the first page's intent while the server is held. This checks that pending requests survive
 * a destroyed or restored page and a stopped server. Lookups come from ClanTest.
 */
package com.garnevan.adelica.Clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevan.adelica.Activitys.AppStartTest;
import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Activitys.WarActivity;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.WarSummeryDialog;
import com.garnevan.adelica.Dialogs.WinCoinAndMoneyDialog;
import com.garnevan.adelica.Fragments.ClanFragment;
import com.garnevan.adelica.Fragments.ClanPageFragment;
import com.garnevan.adelica.Fragments.GroupFragment;
import com.garnevan.adelica.Fragments.StartClanWarFragment;
import com.garnevan.adelica.Fragments.StartWarFragment;
import com.garnevan.adelica.Fragments.WarFragment;
import com.garnevan.adelica.Fragments.WarJoinFragment;
import com.garnevan.adelica.Fragments.WarResultFragment;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/** Issue 14: a clan war from the clan-war tab, from its start to the claimed reward. */
@RunWith(RobolectricTestRunner.class)
public class ClanWarTest {

    @After
    public void tearDown() {
        // After every test, any progress dialog still open is closed and then the host is shut
        // down.
        HandleUnit.HandleApplication.CloseProgressDialog();
        Host.shutdown();
    }

    /**
     * Unlike ClanTest.groupTab this makes no click and does not ask for isVisible. It waits only
     * for the fragment to exist and not be hidden, so it follows pages the app moves to by itself.
     */
    static <T extends Fragment> T shown(MainPageActivity main, Class<T> type) {
        Host.await(type.getSimpleName(), () -> {
            T f = ClanTest.fragment(main.getSupportFragmentManager(), type);
            return f != null && !f.isHidden();
        });
        System.out.println("page: " + type.getSimpleName());
        return ClanTest.fragment(main.getSupportFragmentManager(), type);
    }

    @Test
    public void aWarIsStartedJoinedPlayedAndItsRewardClaimed() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("reza", "rezapass123");
        GroupFragment group = ClanTest.groupTab(main, GroupFragment.class);
        group.getView().findViewById(R.id.ff_btn_clan_war).performClick();
        shown(main, StartClanWarFragment.class).getView().findViewById(R.id.scwf_btn_start_clan_war).performClick();

        View join = shown(main, WarJoinFragment.class).getView();
        // Joining waits for the join button to show and the player count text to end in 0. After
        // the join it must end in 1.
        Host.await("join open", () -> join.findViewById(R.id.wjf_btn_join_war).getVisibility() == View.VISIBLE
                && ((TextView) join.findViewById(R.id.wjf_txt_player_info)).getText().toString().endsWith(" 0"));
        join.findViewById(R.id.wjf_btn_join_war).performClick();
        Host.await("joined", () -> ((TextView) join.findViewById(R.id.wjf_txt_player_info)).getText().toString().endsWith(" 1"));

        View war = shown(main, StartWarFragment.class).getView();
        // Both the play button being enabled and its tag being "0" are awaited before the summary
        // is opened and play is started.
        Host.await("play open", () -> war.findViewById(R.id.swf_btn_start_war).isEnabled()
                && "0".equals(war.findViewById(R.id.swf_btn_start_war).getTag()));
        war.findViewById(R.id.swf_btn_detail).performClick();
        WarSummeryDialog summary = ClanTest.dialog(WarSummeryDialog.class);
        // An own-players count of 1 in the summary matches the single member who joined.
        Host.await("summary", () -> ((TextView) summary.findViewById(R.id.wsd_txt_our_players_count)).getText().toString().equals("1"));
        summary.findViewById(R.id.wsd_btn_close).performClick();

        war.findViewById(R.id.swf_btn_start_war).performClick();
        // The war screen is started for a result, and Robolectric does not launch it. The test
        // captures the intent and builds the activity from it itself.
        Host.await("war screen", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<WarActivity> screen = Robolectric.buildActivity(WarActivity.class, started.intent).setup();
        WarActivity play = screen.get();
        // A filled first answer shows that a question has loaded.
        Host.await("first question", () -> ((TextView) play.findViewById(R.id.aw_txt_ans_1)).getText().length() > 0);
        play.findViewById(R.id.aw_img_freeze_timer).performClick();
        play.findViewById(R.id.aw_img_bomb).performClick();
        // Each power-up's tag turns "1" once it is used.
        assertEquals("1", play.findViewById(R.id.aw_img_freeze_timer).getTag());
        assertEquals("1", play.findViewById(R.id.aw_img_bomb).getTag());
        // Each poll clicks the first answer until the activity finishes, whatever the number of
        // questions.
        Host.await("war played", () -> {
            play.findViewById(R.id.aw_txt_ans_1).performClick();
            return play.isFinishing();
        });
        assertEquals(100, shadowOf(play).getResultCode());
        screen.pause().stop().destroy();
        // Once the war screen is destroyed, the LastWarData preference must be empty.
        assertEquals("", HandleUnit.HandleApplication.LoadPreferences(main, "LastWarData"));

        // receiveResult delivers the war screen's result code and intent to the main page, which
        // leads to the result fragment.
        shadowOf(main).receiveResult(started.intent, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
        View result = shown(main, WarResultFragment.class).getView();
        // The claim button's tag reads WIN for a won war.
        Host.await("result", () -> "WIN".equals(result.findViewById(R.id.wrf_btn_claim_reward).getTag()));
        // A second main page is made and destroyed before the claim, and the claim on this page
        // must still work afterwards.
        left(main);
        // User 3's coins on the server are read first, so the reward can be checked as an
        // increase.
        int coins = Host.server.user(3).get("coins").getAsInt();
        result.findViewById(R.id.wrf_btn_claim_reward).performClick();
        ClanTest.dialog(WinCoinAndMoneyDialog.class);
        assertTrue(Host.server.user(3).get("coins").getAsInt() > coins);

        group.getView().findViewById(R.id.ff_btn_groups).performClick();
        RecyclerView chats = shown(main, ClanPageFragment.class).getView().findViewById(R.id.cpf_rcv_main);
        // Back on the groups tab the clan chat must hold the war's start row and its finished row
        // with the cups.
        Host.await("the war in the chat", () -> chats.findViewById(R.id.ccfw_txt_cup) != null);
        assertEquals("reza جنگ قبیله را شروع کرد", ((TextView) chats.findViewById(R.id.ccsw_txt_caln_war)).getText().toString());
        assertTrue(((TextView) chats.findViewById(R.id.ccfw_txt_cup)).getText().toString().matches("\\d+")); // the cups won

        // the war's result asked for with the server gone: the retry dialog
        Host.server.stop();
        // findContainingItemView climbs from the cup text to its whole row, so the row's click
        // handler is the one used.
        chats.findContainingItemView(chats.findViewById(R.id.ccfw_txt_cup)).performClick();
        ClanTest.dialog(NoInternetDialog.class);
    }

    /** The bomb tapped in the moment after the last answer, with no question left to mark, is not spent. */
    @Test
    public void theBombAfterTheLastAnswerIsNotSpent() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("reza", "rezapass123");
        // Host.launch opens the war screen directly for war id 1, without going through the tabs.
        WarActivity play = Host.launch(WarActivity.class, new Intent(main, WarActivity.class).putExtra("war_id", 1L));
        // The third answer ball changes its drawable when the last answer is marked, and that
        // change ends the answering loop.
        ImageView last = play.findViewById(R.id.aw_img_ans_ball_3);
        Drawable before = last.getDrawable();
        Host.await("last answer", () -> {
            play.findViewById(R.id.aw_txt_ans_1).performClick();
            return last.getDrawable() != before;
        });
        play.findViewById(R.id.aw_img_bomb).performClick();
        // A tag of "0" means the bomb was not spent.
        assertEquals("0", play.findViewById(R.id.aw_img_bomb).getTag());
        // The screen must still finish afterwards.
        Host.await("war played", play::isFinishing);
    }

    /** Another main page of the same start, from its saved state if one is given, once its tabs are made. */
    public static ActivityController<MainPageActivity> page(MainPageActivity main, Bundle state) {
        // Built from the first page's intent, and restored from the bundle when one is given. It
        // is ready once a WarResultFragment exists anywhere among its fragments.
        ActivityController<MainPageActivity> page = Robolectric.buildActivity(MainPageActivity.class, main.getIntent());
        if (state == null) page.setup(); else page.setup(state);
        Host.await("its tabs", () -> ClanTest.fragment(page.get().getSupportFragmentManager(), WarResultFragment.class) != null);
        return page;
    }

    /** Another main page, left before its tabs have the server's answers. */
    static void left(MainPageActivity main) {
        // While the server is held it answers nothing, so the page is destroyed with its requests
        // still pending.
        synchronized (Host.server) {
            page(main, null).pause().stop().destroy();
        }
    }

    @Test
    public void aWarNobodyJoinsIsCalledOff() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("reza", "rezapass123");
        ClanTest.groupTab(main, GroupFragment.class).getView().findViewById(R.id.ff_btn_clan_war).performClick();
        shown(main, StartClanWarFragment.class).getView().findViewById(R.id.scwf_btn_start_clan_war).performClick();
        // The join page shows first. When nobody joins, the app returns to the start page.
        shown(main, WarJoinFragment.class);
        shown(main, StartClanWarFragment.class); // a new war can be started
    }

    /** The war tab of a page left or rebuilt (a rotation) while it waits for the server, and with the server gone. */
    @Test
    public void theWarTabOutlivesItsPageAndTheServer() throws Exception {
        MainPageActivity first = AppStartTest.startAndLogIn("reza", "rezapass123");
        // A first extra page is left with its requests pending before the tested page is made.
        left(first);
        ActivityController<MainPageActivity> page = page(first, null);
        ClanTest.groupTab(page.get(), GroupFragment.class).getView().findViewById(R.id.ff_btn_clan_war).performClick();
        shown(page.get(), StartClanWarFragment.class).getView().findViewById(R.id.scwf_btn_start_clan_war).performClick();
        View join = shown(page.get(), WarJoinFragment.class).getView();
        Host.await("join open", () -> join.findViewById(R.id.wjf_btn_join_war).getVisibility() == View.VISIBLE
                && ((TextView) join.findViewById(R.id.wjf_txt_player_info)).getText().toString().endsWith(" 0"));
        join.findViewById(R.id.wjf_btn_join_war).performClick();
        shown(page.get(), StartWarFragment.class);

        Bundle state = new Bundle();
        // With the server held, a refresh is asked for and the page is saved and destroyed before
        // that refresh can be answered.
        synchronized (Host.server) {
            ClanTest.fragment(page.get().getSupportFragmentManager(), WarJoinFragment.class).refreshData();
            page.saveInstanceState(state).pause().stop().destroy();
        }
        // Rebuilt from the saved state, the page must still reach the war page with an enabled
        // play button.
        MainPageActivity again = page(first, state).get();
        View war = shown(again, StartWarFragment.class).getView();
        Host.await("play open", () -> war.findViewById(R.id.swf_btn_start_war).isEnabled());
        GroupFragment group = ClanTest.fragment(again.getSupportFragmentManager(), GroupFragment.class);
        // Exact child counts after the restore: 4 under the group tab, 2 under the clan tab and 4
        // under the war tab. Fragments added again on restore would raise these counts.
        assertEquals(4, group.getChildFragmentManager().getFragments().size());
        assertEquals(2, ClanTest.fragment(again.getSupportFragmentManager(), ClanFragment.class).getChildFragmentManager().getFragments().size());
        assertEquals(4, ClanTest.fragment(again.getSupportFragmentManager(), WarFragment.class).getChildFragmentManager().getFragments().size());

        // One second of looper time runs the page's queued work before the server is stopped.
        ClanTest.later(1000);
        Host.server.stop(); // the war page's next refresh offers a retry
        // The retry dialog must appear with no progress dialog left showing.
        ClanTest.dialog(NoInternetDialog.class);
        assertTrue(ClanTest.settled());
    }
}
