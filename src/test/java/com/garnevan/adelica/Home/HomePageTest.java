/*
 * Robolectric tests that log in as the seeded user "ali" through AppStartTest.startAndLogIn, then
 * drive the main page by clicking its views and reading their text, visibility and images. Changes
 * made on the server through Host.server.change reach the screen only after leaveAndComeBack moves
 * the pager away from the home page and back to it. Every wait goes through Host.await, which
 * steps the main looper in 10 ms slices for up to 30 s. The helpers child and profile find
 * fragments and dialogs that appear later, and tearDown ends the host after each test so no screen
 * or server outlives it.
 */
package com.garnevan.adelica.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garnevan.adelica.Activitys.ActivityLeagueList;
import com.garnevan.adelica.Activitys.AppStartTest;
import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Dialogs.GetSomethingDialog;
import com.garnevan.adelica.Dialogs.MainLeaderBoardDialog;
import com.garnevan.adelica.Dialogs.ProfileDialog;
import com.garnevan.adelica.Dialogs.SettingsDialog;
import com.garnevan.adelica.Fragments.HomeFragment;
import com.garnevan.adelica.Fragments.LeaderBoardFragment;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Issue 10: the home page, the profiles, the league list, the settings and the navigation bar. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Runs after every test, whether it passed or failed, so the next test starts without a
     * running server or open screens.
     */
    @After
    public void tearDown() {
        Host.shutdown();
    }

    /**
     * Reads the text of the TextView with this id under root, throwing ClassCastException if the
     * id names another view type and NullPointerException if it is absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits for a direct child fragment of parent, not a deeper one, of the given type whose view
     * already exists. If several match, the last one in the manager's list wins, because the loop
     * does not stop at the first.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // The one-element array carries the match out of the lambda, which can capture only
        // effectively final locals.
        Object[] found = new Object[1];
        Host.await(type.getSimpleName(), () -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /**
     * Waits for a showing ProfileDialog whose username text equals username, and returns its
     * window's decor view so callers can look up the profile's views by id.
     */
    private static View profile(String username) {
        View[] found = new View[1];
        Host.await("profile of " + username, () -> {
            // getShownDialogs also keeps dialogs that were already dismissed, so isShowing is
            // checked. Matching on the name keeps an earlier profile from being taken for the one
            // just opened.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof ProfileDialog && d.isShowing() && text(d.getWindow().getDecorView(), R.id.pd_txt_username).equals(username))
                    found[0] = d.getWindow().getDecorView();
            return found[0] != null;
        });
        return found[0];
    }

    /** Leaves the home page for the history page and comes back to it. */
    private static void leaveAndComeBack(MainPageActivity main) {
        // Button pos_1 selects pager item 0 and pos_3 selects item 2, the home page, as the
        // navigation test shows.
        main.findViewById(R.id.cnb_btn_pos_1).performClick();
        // A condition that is already true makes Host.await skip its loop and only run the main
        // looper until idle once, which lets the page change take effect before the next click.
        Host.await("history page", () -> true);
        main.findViewById(R.id.cnb_btn_pos_3).performClick();
    }

    @Test
    public void theHomePageShowsTheUserAndReloadsWhenItComesBack() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        assertEquals("500", text(main.getWindow().getDecorView(), R.id.mtb_txt_coin_rang));
        assertEquals("20", text(main.getWindow().getDecorView(), R.id.mtb_txt_cash_rang));
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.mtb_txt_rank));
        assertEquals("100/40", text(main.getWindow().getDecorView(), R.id.mtb_txt_rank_rang));
        assertEquals(40, ((ProgressBar) main.findViewById(R.id.mtb_prb_progress)).getProgress());
        assertEquals("120", text(main.getWindow().getDecorView(), R.id.mui_txt_cup_count));
        // The news badge reads 1 and is visible while the quest badge is GONE, so each badge is
        // checked against its own count.
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.mck_txt_not_news));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mck_txt_not_news).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mck_txt_not_quests).getVisibility());
        // The avatar and league images load asynchronously, so they are awaited rather than
        // asserted at once.
        Host.await("avatar and league icon", () -> ((ImageView) main.findViewById(R.id.mui_img_avatar)).getDrawable() != null
                && ((ImageView) main.findViewById(R.id.mck_img_league)).getDrawable() != null);

        // These edits change user 1 on the server only. Nothing on screen moves until
        // leaveAndComeBack makes the home page load the user again.
        Host.server.change(1, "coins", 900);
        Host.server.change(1, "level", 3);
        leaveAndComeBack(main);
        // The wait is on the coin text because the reload answer arrives from a network thread.
        // Once it reads 900, the fields filled by the same answer are asserted directly: level 3
        // turns the rank from 2 to 3 and its range from 100/40 to 200/40.
        Host.await("coins reloaded", () -> text(main.getWindow().getDecorView(), R.id.mtb_txt_coin_rang).equals("900"));
        assertEquals("3", text(main.getWindow().getDecorView(), R.id.mtb_txt_rank));
        assertEquals("200/40", text(main.getWindow().getDecorView(), R.id.mtb_txt_rank_rang));
        // The level rising from 2 to 3 between two loads is what opens the level-up
        // GetSomethingDialog.
        assertTrue("level-up dialog", ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof GetSomethingDialog && d.isShowing()));
    }

    @Test
    public void theAvatarOpensTheOwnProfile() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        main.findViewById(R.id.mui_img_avatar).performClick();
        View p = profile("ali");
        assertEquals("120", text(p, R.id.pd_txt_cup_count));
        assertEquals("2", text(p, R.id.pd_txt_rank));
        assertEquals("0", text(p, R.id.ps_txt_win_count));
        // For ali's own profile, both the friend layout and the clan card are GONE, while reza's
        // profile below shows both.
        assertEquals(View.GONE, p.findViewById(R.id.pd_lay_friend).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.pd_cdv_clan).getVisibility());
        Host.await("favourite team", () -> ((ImageView) p.findViewById(R.id.pd_img_fav_team_1)).getDrawable() != null);
    }

    @Test
    public void anotherUsersAvatarOpensTheirProfile() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        // The HomeFragment is needed as the parent for the child lookups below, so the test waits
        // until its view exists.
        HomeFragment home = Host.awaitFragment(main, HomeFragment.class);
        main.findViewById(R.id.mck_img_leader_board).performClick();
        // The leaderboard is a MainLeaderBoardDialog child of the home fragment, which in turn
        // holds the LeaderBoardFragment, so the lookup goes two levels down.
        LeaderBoardFragment board = child(child(home, MainLeaderBoardDialog.class), LeaderBoardFragment.class);
        RecyclerView rows = board.getView().findViewById(R.id.lbd_rcv_main);
        View[] reza = new View[1];
        // Only rows that are laid out are children of the RecyclerView, so the scan repeats until
        // reza's row has loaded and been bound.
        Host.await("reza in the leaderboard", () -> {
            for (int k = 0; k < rows.getChildCount(); k++)
                if (text(rows.getChildAt(k), R.id.lbi_txt_username).equals("reza")) reza[0] = rows.getChildAt(k);
            return reza[0] != null;
        });
        reza[0].findViewById(R.id.lbi_img_avatar).performClick();
        View p = profile("reza");
        assertEquals("260", text(p, R.id.pd_txt_cup_count));
        assertEquals(View.VISIBLE, p.findViewById(R.id.pd_cdv_clan).getVisibility());
        assertEquals("شیرها", text(p, R.id.pc_txt_clan_title));
        assertEquals(View.VISIBLE, p.findViewById(R.id.pd_lay_friend).getVisibility());
        // The badge is already set when the profile shows, but the stadium image loads later and
        // is therefore awaited.
        assertTrue("badge", ((ImageView) p.findViewById(R.id.pd_img_badge)).getDrawable() != null);
        Host.await("stadium", () -> ((ImageView) p.findViewById(R.id.pd_img_stadium)).getDrawable() != null);
    }

    @Test
    public void theLeagueIconOpensEveryLeagueWithTheUsersOwnInView() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        main.findViewById(R.id.mck_img_league).performClick();
        // Host.follow fails unless the intent started by the league icon names ActivityLeagueList,
        // and then launches that activity.
        ActivityLeagueList list = Host.follow(main, ActivityLeagueList.class);
        RecyclerView rows = list.findViewById(R.id.all_rcv_main);
        Host.await("leagues", () -> rows.getChildCount() == 3);
        // Rows run from the highest league down: 250+, 100+, 0+.
        assertEquals("250+", text(rows.getChildAt(0), R.id.lil_txt_cup));
        assertEquals("100+", text(rows.getChildAt(1), R.id.lil_txt_cup));
        assertEquals("0+", text(rows.getChildAt(2), R.id.lil_txt_cup));
        // Because the order is reversed, league id n sits at position 3 - 1 - n, so id 1 is
        // position 1 (the 100+ row) and id 0 is position 2. findViewByPosition returns non-null
        // only once that row is laid out, which shows the list scrolled to the user's league.
        Host.await("scrolled", () -> rows.getLayoutManager().findViewByPosition(3 - 1 - PublicFunctions.user_info.getLeague_id()) != null);
    }

    @Test
    public void theSettingsSwitchesStoreTheChoicesAndTheSoundsFollowThem() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        HomeFragment home = Host.awaitFragment(main, HomeFragment.class);
        // The menu music must already be playing so the switch has something to pause.
        // Host.prepareDevice gives every raw sound one-hour media info, so the shadow player can
        // play it.
        Host.await("menu music", () -> PublicFunctions.mPlayer != null && PublicFunctions.mPlayer.isPlaying());
        main.findViewById(R.id.mui_btn_settings).performClick();
        // SettingsDialog is a child fragment of the home fragment, and its view holds the
        // switches.
        View s = child(home, SettingsDialog.class).getView();
        SwitchCompat music = s.findViewById(R.id.stg_swc_music);
        assertTrue(music.isChecked());

        // Each click flips the switch and at once stores the string "false" or "true" under MUSIC,
        // pausing or restarting mPlayer to match.
        music.performClick();
        assertEquals("false", HandleUnit.HandleApplication.LoadPreferences(main, "MUSIC"));
        assertFalse("menu music paused", PublicFunctions.mPlayer.isPlaying());
        music.performClick();
        assertEquals("true", HandleUnit.HandleApplication.LoadPreferences(main, "MUSIC"));
        assertTrue("menu music again", PublicFunctions.mPlayer.isPlaying());
        // Sound and notification each take one click and must then read "false", the opposite of
        // the music switch's start, which was checked.
        s.findViewById(R.id.stg_swc_sound).performClick();
        s.findViewById(R.id.stg_swc_notification).performClick();
        assertEquals("false", HandleUnit.HandleApplication.LoadPreferences(main, "SOUND"));
        assertEquals("false", HandleUnit.HandleApplication.LoadPreferences(main, "NOTIFICATION"));
        s.findViewById(R.id.stg_btn_close).performClick();

        // an effect sound, the level-up dialog's, stays silent
        List<MediaPlayer> created = new ArrayList<>();
        // The listener must be set before the reload so the MediaPlayer created for the level-up
        // dialog is recorded. It only collects players and starts none itself.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        Host.server.change(1, "level", 3);
        leaveAndComeBack(main);
        // The first player created after the listener is set is taken as the level-up sound. With
        // SOUND stored as false, it exists but does not play.
        Host.await("level-up sound", () -> !created.isEmpty());
        assertFalse("effect sound silent", created.get(0).isPlaying());
    }

    @Test
    public void theNavigationButtonsSwitchThePages() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        ViewPager pager = main.findViewById(R.id.mpViewPager);
        int[] buttons = {R.id.cnb_btn_pos_1, R.id.cnb_btn_pos_2, R.id.cnb_btn_pos_3, R.id.cnb_btn_pos_4, R.id.cnb_btn_pos_5};
        // The pager opens on item 2, the home page, with two buttons on each side of it.
        assertEquals(2, pager.getCurrentItem());
        // Button k (pos_1 to pos_5) must select page k (0 to 4). The one-step await lets the
        // change settle before getCurrentItem is read.
        for (int k = 0; k < 5; k++) {
            main.findViewById(buttons[k]).performClick();
            Host.await("page " + k, () -> true);
            assertEquals(k, pager.getCurrentItem());
        }
    }
}
