/*
 * Drives the challenge tab end to end under Robolectric: each test logs in through AppStartTest,
 * opens a card and its preview and confirm dialogs, plays the game by tapping answers looked up in
 * data.json, and checks what the screens show and what the server records. Robolectric draws no
 * frames, so play and frame step the main looper and each view animation by hand, while dialog,
 * card and next poll through Host.await until a screen shows up. Screens opened by next are kept
 * in opened, and tearDown destroys them before Host.shutdown. Tests that change the static
 * Tapsell.rewarded or the default time zone rely on tearDown to set them back.
 */
package com.garnevan.adelica.Challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnevan.adelica.Activitys.AppStartTest;
import com.garnevan.adelica.Activitys.BankAttackActivity;
import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Activitys.TimeAttackActivity;
import com.garnevan.adelica.Activitys.TournamentActivity;
import com.garnevan.adelica.Activitys.TournamentLeaderboardActivity;
import com.garnevan.adelica.Dialogs.ChallengePreviewDialog;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.LeaderBoardDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.TournamentPreviewDialog;
import com.garnevan.adelica.Dialogs.WinAndContinueDialog;
import com.garnevan.adelica.Dialogs.WinCoinAndMoneyDialog;
import com.garnevan.adelica.Fragments.GameHistoryFragment;
import com.garnevan.adelica.Fragments.TournamentHistoryFragment;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.Match.MatchTest;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import ir.tapsell.sdk.Tapsell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Issue 13: time attack, bank attack and tournaments from the challenge tab (cards 0, 1, 2 of data.json). */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    /**
     * In each of the three id arrays, indexes 0 and 1 are the two question-title views that title
     * chooses between, and indexes 2 to 5 are answers 1 to 4, so answer id k is found at index 1 +
     * k.
     */
    private static final int[] TIME = {R.id.ata_img_question_box, R.id.ata_txt_question_box, R.id.ata_txt_ans_1, R.id.ata_txt_ans_2, R.id.ata_txt_ans_3, R.id.ata_txt_ans_4};
    private static final int[] BANK = {R.id.aba_img_question_box, R.id.aba_txt_question_box, R.id.aba_txt_ans_1, R.id.aba_txt_ans_2, R.id.aba_txt_ans_3, R.id.aba_txt_ans_4};
    private static final int[] TOUR = {R.id.at_img_question_box, R.id.at_txt_question_box, R.id.at_txt_ans_1, R.id.at_txt_ans_2, R.id.at_txt_ans_3, R.id.at_txt_ans_4};

    /**
     * Filled by next in the order screens open, so a test can pick one by index, as the tournament
     * test does with index 1.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Read once, when the class loads, so tearDown can put back the zone that a test changes with
     * setDefault.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void tearDown() {
        // The field is static, so the false set by the unrewarded-ad test would otherwise carry
        // over into later tests.
        Tapsell.rewarded = true;
        TimeZone.setDefault(ZONE);
        try {
            // Destroying each screen stops its timers; the finally block makes Host.shutdown run
            // even if a destroy throws.
            for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        } finally {
            Host.shutdown();
        }
    }

    @Test
    public void timeAttackEndsOnAWrongAnswerAfterItsSecondChance() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        TimeAttackActivity game = start(main, 0, TimeAttackActivity.class);
        firstQuestion(game, R.id.ata_lay_question_master);
        answer(game, TIME, true);
        // Lets the screen run its animations after the right answer so the next question is on
        // screen before the wrong one is tapped.
        play(game, 3600);
        answer(game, TIME, false);
        play(game, 1100);
        // Keeps the question that was lost on, so the check after the ad can show that a different
        // question follows.
        String lost = title(game, TIME);
        dialog(WinCoinAndMoneyDialog.class).findViewById(R.id.wcamd_btn_view_ad).performClick();
        // Passes once any view in the window has an animation running, which here is the entry of
        // the question that follows the ad.
        Host.await("the question after the ad", () -> frame(game.getWindow().getDecorView()));
        play(game, 3100);
        assertNotEquals(lost, title(game, TIME));
        answer(game, TIME, false);
        play(game, 1100);
        Dialog end = dialog(WinCoinAndMoneyDialog.class);
        assertEquals(View.GONE, end.findViewById(R.id.wcamd_btn_view_ad).getVisibility());
        end.findViewById(R.id.wcamd_btn_ok).performClick();
        Host.await("the result sent", game::isFinishing);
        // The +10 is the prize for the single right answer; the challenge board's first row shows
        // the same 10 below.
        assertEquals(500 - 20 + 10, Host.server.user(1).get("coins").getAsInt());

        card(main, 0).findViewById(R.id.ci_img_leaderboard).performClick();
        RecyclerView board = dialog(LeaderBoardDialog.class).findViewById(R.id.lbd_rcv_main);
        Host.await("challenge leaderboard", () -> board.findViewHolderForAdapterPosition(0) != null);
        assertEquals("10", ((TextView) board.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lbi_txt_prize_1)).getText().toString());
    }

    @Test
    public void timeAttackPrizeClimbsWithEachRightAnswerAndTheTimeOutBanksIt() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        TimeAttackActivity game = start(main, 0, TimeAttackActivity.class);
        firstQuestion(game, R.id.ata_lay_question_master);
        // Two right answers; no wrong answer follows, because this game is meant to end when its
        // real-time timer runs out.
        for (int step = 0; step < 2; step++) {
            answer(game, TIME, true);
            play(game, 3600);
        }
        // Two right answers show 20 here, where the first test's one right answer gave a prize of
        // 10.
        assertEquals("20", ((TextView) game.findViewById(R.id.ata_txt_my_reward_1)).getText().toString());
        // dialog keeps polling in real time until the game's timer runs out and shows the end
        // dialog with the prize reached.
        Dialog end = dialog(WinCoinAndMoneyDialog.class);
        assertEquals("20", ((TextView) end.findViewById(R.id.wcamd_dtv_prize_coin)).getText().toString());
        end.findViewById(R.id.wcamd_btn_ok).performClick();
        Host.await("the result sent", game::isFinishing);
        // The coins go up by the 20 shown in the end dialog, where the first test gained 10.
        assertEquals(500 - 20 + 20, Host.server.user(1).get("coins").getAsInt());
    }

    @Test
    public void bankAttackBanksThePrizeOfTheLastRightAnswer() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        BankAttackActivity game = start(main, 1, BankAttackActivity.class);
        firstQuestion(game, R.id.aba_lay_question_master);
        answer(game, BANK, true);
        // The short wait lets the answer's animation end so the continue-or-finish dialog shows;
        // after next, 3100 ms bring the following question in.
        play(game, 600);
        dialog(WinAndContinueDialog.class).findViewById(R.id.wacd_btn_next).performClick();
        play(game, 3100);
        answer(game, BANK, true);
        play(game, 600);
        dialog(WinAndContinueDialog.class).findViewById(R.id.wacd_btn_finish).performClick();
        dialog(WinCoinAndMoneyDialog.class).findViewById(R.id.wcamd_btn_ok).performClick();
        Host.await("the result sent", game::isFinishing);
        // The +2 is the bank after the second right answer, kept by choosing finish rather than
        // next.
        assertEquals(20 - 2 + 2, Host.server.user(1).get("cashs").getAsInt());
    }

    @Test
    public void bankAttackContinuingRisksTheBankDownToTheGuaranteePrize() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        BankAttackActivity game = start(main, 1, BankAttackActivity.class);
        firstQuestion(game, R.id.aba_lay_question_master);
        for (int step = 0; step < 2; step++) {
            answer(game, BANK, true);
            play(game, 600);
            dialog(WinAndContinueDialog.class).findViewById(R.id.wacd_btn_next).performClick();
            play(game, 3100);
        }
        answer(game, BANK, false);
        // No play is needed after this wrong answer: dialog itself waits for the end dialog.
        Dialog end = dialog(WinCoinAndMoneyDialog.class);
        assertEquals("1", ((TextView) end.findViewById(R.id.wcamd_dtv_prize_money)).getText().toString());
        end.findViewById(R.id.wcamd_btn_ok).performClick();
        Host.await("the result sent", game::isFinishing);
        // Two right answers were risked by going on, and only 1 is kept, the amount the end dialog
        // shows.
        assertEquals(20 - 2 + 1, Host.server.user(1).get("cashs").getAsInt());
    }

    /** The last question offers no second chance: there is no next question for it to go on to. */
    @Test
    public void theLastQuestionOffersNoSecondChance() throws Exception {
        Host.boot();
        // Both challenges are changed on the server before restart, so the main page loads them
        // already changed.
        Host.server.changeChallenge(1, "progress_step", 1000);
        Host.server.changeChallenge(2, "progress_step", 1000);
        // A stored user id makes restart go from the splash straight to the main page, with no
        // login dialog.
        HandleUnit.HandleApplication.SavePreferences(RuntimeEnvironment.getApplication(), "userid", "1");
        MainPageActivity main = AppStartTest.restart();
        TimeAttackActivity time = start(main, 0, TimeAttackActivity.class);
        firstQuestion(time, R.id.ata_lay_question_master);
        // Nine right answers reach the tenth question, the last one, and the wrong answer falls on
        // it.
        for (int q = 0; q < 9; q++) {
            answer(time, TIME, true);
            play(time, 3600);
        }
        answer(time, TIME, false);
        play(time, 1100);
        Dialog lost = dialog(WinCoinAndMoneyDialog.class);
        assertEquals(View.GONE, lost.findViewById(R.id.wcamd_btn_view_ad).getVisibility());
        lost.findViewById(R.id.wcamd_btn_ok).performClick();
        Host.await("the result sent", time::isFinishing);

        // The same check for bank attack, run from the same main page after the time attack screen
        // has finished.
        BankAttackActivity bank = start(main, 1, BankAttackActivity.class);
        firstQuestion(bank, R.id.aba_lay_question_master);
        for (int q = 0; q < 9; q++) {
            answer(bank, BANK, true);
            play(bank, 600);
            dialog(WinAndContinueDialog.class).findViewById(R.id.wacd_btn_next).performClick();
            play(bank, 3100);
        }
        answer(bank, BANK, false);
        assertEquals(View.GONE, dialog(WinCoinAndMoneyDialog.class).findViewById(R.id.wcamd_btn_view_ad).getVisibility());
    }

    /** A second-chance ad closed before its end gives no second chance: the game ends with the prize it had. */
    @Test
    public void anUnrewardedSecondChanceAdEndsTheGame() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        // Makes the ad report that it was closed without a reward; tearDown sets it back to true.
        Tapsell.rewarded = false;
        BankAttackActivity bank = start(main, 1, BankAttackActivity.class);
        firstQuestion(bank, R.id.aba_lay_question_master);
        answer(bank, BANK, false);
        dialog(WinCoinAndMoneyDialog.class).findViewById(R.id.wcamd_btn_view_ad).performClick();
        // After the unrewarded ad the end dialog comes again, now with no ad button.
        Dialog again = dialog(WinCoinAndMoneyDialog.class);
        assertEquals(View.GONE, again.findViewById(R.id.wcamd_btn_view_ad).getVisibility());
        again.findViewById(R.id.wcamd_btn_ok).performClick();
        Host.await("the result sent", bank::isFinishing);
        // The game ends with the 1 it already had, the same gain as the bank attack that lost with
        // a wrong answer.
        assertEquals(20 - 2 + 1, Host.server.user(1).get("cashs").getAsInt());

        TimeAttackActivity time = start(main, 0, TimeAttackActivity.class);
        firstQuestion(time, R.id.ata_lay_question_master);
        answer(time, TIME, false);
        play(time, 1100);
        // Here the unrewarded ad sends the result at once, with no second end dialog to close.
        dialog(WinCoinAndMoneyDialog.class).findViewById(R.id.wcamd_btn_view_ad).performClick();
        Host.await("the result sent", time::isFinishing);
    }

    /** A tournament's board whose data is answered with an error status closes its wait and stays open. */
    @Test
    public void aTournamentBoardAnsweredWithAnErrorStatusClosesItsWait() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        // From here on the server answers requests to this api file with an error status.
        Host.server.failing = "ws_handleTournaments.php";
        TournamentLeaderboardActivity board = Host.launch(TournamentLeaderboardActivity.class,
                new Intent(main, TournamentLeaderboardActivity.class).putExtra("TournamentId", 1L));
        // Passes once no ProgressDialog is showing, meaning the board closed its wait after the
        // error answer.
        Host.await("the wait closed", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        assertTrue(!board.isFinishing());
    }

    @Test
    public void aTournamentIsJoinedPlayedAndRanksThePlayer() throws Exception {
        // tearDown puts back the zone that was read when the class loaded.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // a device outside the server's zone
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        // User 2 joins challenge 3 before ali, so that ali's own join opens the tournament.
        otherPlayerJoins(2, 3);
        // The second position of the bottom bar opens the challenge tab, the same way start does.
        main.findViewById(R.id.cnb_btn_pos_2).performClick();
        card(main, 2).performClick();
        dialog(TournamentPreviewDialog.class).findViewById(R.id.tpd_btn_buy).performClick();
        dialog(ConfirmDialog.class).findViewById(R.id.cfd_btn_yes).performClick();
        // The board is the first controller in opened, at index 0.
        TournamentLeaderboardActivity board = next(main, TournamentLeaderboardActivity.class).get();
        // The board marks its play button with the tag "1" when the button is ready to play.
        Host.await("play button", () -> "1".equals(board.findViewById(R.id.atl_btn_letsPlay).getTag()));
        String start = ((TextView) board.findViewById(R.id.atl_txt_tournament_timer)).getText().toString();
        // the start the server set a day away (the clocks' offset, under a second, may tip it over the day: the hours wrap)
        assertTrue(start, start.startsWith("23:59:") || start.startsWith("0:00:"));
        board.findViewById(R.id.atl_btn_letsPlay).performClick();
        // The game is the second controller in opened, at index 1, which is the one destroyed
        // below.
        TournamentActivity game = next(board, TournamentActivity.class).get();
        firstQuestion(game, R.id.at_lay_question_master);
        // At most ten right answers, and the loop stops early once the game finishes by itself.
        for (int q = 0; q < 10 && !game.isFinishing(); q++) {
            answer(game, TOUR, true);
            play(game, 3600);
        }
        Host.await("the result sent", game::isFinishing);
        // Destroys the finished game screen so its timers stop before the history is read.
        opened.remove(1).pause().stop().destroy();
        // An empty LastPlayData means the stored play data was cleared once the result was sent.
        assertEquals("", HandleUnit.HandleApplication.LoadPreferences(main, "LastPlayData"));

        tournamentHistory(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        TournamentLeaderboardActivity again = next(main, TournamentLeaderboardActivity.class).get();
        RecyclerView ranks = again.findViewById(R.id.atl_rcv_tournament_leader);
        // Waiting for row 1 makes sure both players' rows are bound before the first row is read.
        Host.await("leaderboard", () -> ranks.findViewHolderForAdapterPosition(1) != null);
        View first = ranks.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("ali", ((TextView) first.findViewById(R.id.tri_txt_username)).getText().toString());
        // Only the digits of the score text are kept, so any label or separators do not affect the
        // parse.
        assertTrue(Integer.parseInt(((TextView) first.findViewById(R.id.tri_txt_score)).getText().toString().replaceAll("\\D", "")) > 0);
    }

    /** The history tab's tournament list, once its first row is bound. */
    private static RecyclerView tournamentHistory(MainPageActivity main) {
        // The bottom bar's first position opens the history tab, and the next tap opens its
        // tournament list.
        main.findViewById(R.id.cnb_btn_pos_1).performClick();
        main.findViewById(R.id.ghl_btn_tournaments).performClick();
        // A one-slot array lets the lambda store the list it finds; the search runs again on each
        // poll until the nested fragments are attached.
        RecyclerView[] history = new RecyclerView[1];
        Host.await("tournament history", () -> {
            for (Fragment tab : main.getSupportFragmentManager().getFragments())
                if (tab instanceof GameHistoryFragment)
                    for (Fragment list : tab.getChildFragmentManager().getFragments())
                        if (list instanceof TournamentHistoryFragment && list.getView() != null)
                            history[0] = list.getView().findViewById(R.id.mhf_rcv_matches);
            // The list must exist and have row 0 bound before it is returned.
            return history[0] != null && history[0].findViewHolderForAdapterPosition(0) != null;
        });
        return history[0];
    }

    /** A history row that showed a medal, refilled with a tournament that waits for its players, shows no medal. */
    @Test
    public void aWaitingTournamentTakesNoMedalFromTheRowBefore() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        otherPlayerJoins(2, 3);
        // Ali joins over the api instead of through the screens, and the tournament id is read
        // from response.tournament.id in the answer.
        String joined = post("ws_handleTournaments.php", "{\"mode\":\"JOIN_TOURNAMENT\",\"challenge_id\":3,\"user_id\":1}");
        long id = JsonParser.parseString(joined).getAsJsonObject().getAsJsonObject("response").getAsJsonObject("tournament").get("id").getAsLong();
        // Scores are 3 - user: ali (user 1) gets 2 and user 2 gets 1, so ali comes first and his
        // row gets the gold shape.
        for (int user = 1; user <= 2; user++)
            post("ws_UpdateGameResult.php", "{\"mode\":\"UPDT_TOURNAMENT_RESULT\",\"tournament_id\":" + id + ",\"userid\":" + user + ",\"score\":" + (3 - user) + ",\"time\":10}");
        RecyclerView history = tournamentHistory(main);
        View header = history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gli_lay_result_layout);
        assertTrue(MatchTest.shows(header.getBackground(), R.drawable.gold_shape_3d_upside));

        // A second join by ali opens a new tournament with no other player, so it waits.
        post("ws_handleTournaments.php", "{\"mode\":\"JOIN_TOURNAMENT\",\"challenge_id\":3,\"user_id\":1}");
        // Switching to the challenge tab and back makes the history list load again.
        main.findViewById(R.id.cnb_btn_pos_2).performClick();
        main.findViewById(R.id.cnb_btn_pos_1).performClick();
        // The list must hold both rows and have no pending updates or layout, so row 0 has been
        // bound again with the waiting tournament.
        Host.await("the waiting tournament on top", () -> history.getAdapter().getItemCount() == 2 && !history.hasPendingAdapterUpdates()
                && !history.isLayoutRequested() && history.findViewHolderForAdapterPosition(0) != null);
        View waiting = history.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(main.getString(R.string.lblWatingForOthers), ((TextView) waiting.findViewById(R.id.gli_txt_final_result)).getText().toString());
        // The row that showed gold before now shows the plain shape.
        assertTrue(MatchTest.shows(waiting.findViewById(R.id.gli_lay_result_layout).getBackground(), R.drawable.shape_3d_upside));
    }

    /** Rows past the prize steps show no gems, also where a scrolled-out prize row comes back for them. */
    @Test
    public void rowsPastThePrizeStepsShowNoGemsAsTheLeaderboardScrolls() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        // Raises challenge 3 to nine players, so the eight joins below plus ali's fill the
        // leaderboard past one screen.
        Host.server.changeChallenge(3, "players", 9);
        for (int user = 2; user <= 9; user++) otherPlayerJoins(user, 3);
        main.findViewById(R.id.cnb_btn_pos_2).performClick();
        card(main, 2).performClick();
        dialog(TournamentPreviewDialog.class).findViewById(R.id.tpd_btn_buy).performClick();
        dialog(ConfirmDialog.class).findViewById(R.id.cfd_btn_yes).performClick();
        RecyclerView ranks = next(main, TournamentLeaderboardActivity.class).get().findViewById(R.id.atl_rcv_tournament_leader);
        Host.await("leaderboard", () -> ranks.findViewHolderForAdapterPosition(0) != null);
        // Twelve scrolls of a third of the height each; each step checks the rows on screen, so
        // recycled rows are checked once they are bound again.
        for (int step = 0; step < 12; step++) {
            // Any row at adapter position 3 or further down must show 0 gems, whatever row its
            // view showed earlier.
            for (int k = 0; k < ranks.getChildCount(); k++)
                if (ranks.getChildAdapterPosition(ranks.getChildAt(k)) >= 3)
                    assertEquals("0", ((TextView) ranks.getChildAt(k).findViewById(R.id.tri_txt_gem)).getText().toString());
            ranks.scrollBy(0, ranks.getHeight() / 3);
        }
    }

    /** A challenge for a newer app (min_version above this one's 29) offers the update instead of its preview. */
    @Test
    public void aChallengeForANewerVersionAsksForTheUpdate() throws Exception {
        Host.boot();
        // 30 is above this app's version, 29, so the card must offer the update.
        Host.server.changeChallenge(1, "min_version", 30);
        HandleUnit.HandleApplication.SavePreferences(RuntimeEnvironment.getApplication(), "userid", "1");
        MainPageActivity main = AppStartTest.restart();
        main.findViewById(R.id.cnb_btn_pos_2).performClick();
        card(main, 0).performClick();
        MessageDialog update = dialog(MessageDialog.class);
        assertEquals(main.getString(R.string.messNeedUpdate4Challenge), ((TextView) update.findViewById(R.id.msd_txt_message)).getText().toString());
        // No preview dialog was ever shown, not even one that is already closed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertTrue(!(shown instanceof ChallengePreviewDialog));
    }

    /** A pull to refresh answered before the board's first load (cut off here, and retried) fills the board. */
    @Test
    public void aRefreshAnsweredBeforeTheFirstLoadFillsTheLeaderboard() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        main.findViewById(R.id.cnb_btn_pos_2).performClick();
        View open = card(main, 0).findViewById(R.id.ci_img_leaderboard);
        synchronized (Host.server) { // the server answers nothing until the first load is cut off
            open.performClick();
            // While the lock is held, cancelAll on the dispatcher cuts off the first load's
            // request; leaving the block lets the server answer again.
            MatchTest.dispatcher().cancelAll();
        }
        LeaderBoardDialog board = dialog(LeaderBoardDialog.class);
        // Reads the layout's private listener by reflection and calls onRefresh, the same call a
        // pull gesture ends in.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(board.findViewById(R.id.lbd_srl_refresher))).onRefresh();
        // The loading layout is hidden once the refresh has been answered.
        Host.await("the refreshed board", () -> board.findViewById(R.id.lbd_lay_loading).getVisibility() == View.GONE);
        assertTrue(((RecyclerView) board.findViewById(R.id.lbd_rcv_main)).getAdapter() != null);
    }

    /** Taps a card of the challenge tab, starts it through its preview and confirm dialogs, and opens the game. */
    private <T extends Activity> T start(MainPageActivity main, int position, Class<T> screen) {
        // The challenge tab is opened on each call, so card can find its list.
        main.findViewById(R.id.cnb_btn_pos_2).performClick();
        card(main, position).performClick();
        dialog(ChallengePreviewDialog.class).findViewById(R.id.cpd_btn_start).performClick();
        dialog(ConfirmDialog.class).findViewById(R.id.cfd_btn_yes).performClick();
        // next records the game's controller in opened, so tearDown destroys it.
        return next(main, screen).get();
    }

    private static View card(MainPageActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.cfl_rcv_item);
        // Waits until the row at this position is bound; card then returns its view.
        Host.await("challenge list", () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** After the 3-2-1 count down (its own timer, real time), the first question's entry animation. */
    private static void firstQuestion(Activity game, int countDown) {
        // The countdown layout is gone once the countdown ends; the 2100 ms that follow cover the
        // question's entry animation.
        Host.await("first question", () -> game.findViewById(countDown).getVisibility() == View.GONE);
        play(game, 2100);
    }

    /**
     * Lets `ms` of the screen's life pass, frame by frame: Robolectric draws no frames, so each frame advances the view
     * animations as a device's draw pass would (the games go on from their animation listeners). Their timers keep real time.
     */
    private static void play(Activity game, long ms) {
        // 16 ms steps, roughly one 60 fps frame; ms is rounded up to whole steps, so 1100 takes 69
        // steps, or 1104 ms, and 3600 takes exactly 225.
        for (long t = 0; t < ms; t += 16) {
            // Idling the paused main looper moves its clock forward and runs the callbacks that
            // fall due, which also moves the animation clock that frame reads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            frame(game.getWindow().getDecorView());
        }
    }

    /**
     * Walks the view tree depth first and returns whether any view in it still has an animation
     * running.
     */
    private static boolean frame(View view) {
        boolean running = false;
        Animation a = view.getAnimation();
        if (a != null && !a.hasEnded()) {
            // An animation set on a view that was never drawn is not yet initialized, so it is
            // given the view's size, with a parent size of 0 by 0.
            if (!a.isInitialized()) a.initialize(view.getWidth(), view.getHeight(), 0, 0);
            // getTransformation at the current animation time moves the animation on and calls its
            // listener's start and end callbacks, and the games go on from those callbacks.
            a.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            running = true;
        }
        if (view instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) running |= frame(((ViewGroup) view).getChildAt(k));
        return running;
    }

    /** The last shown dialog of its kind that is still showing (progress dialogs come and go above the others). */
    private static <T extends Dialog> T dialog(Class<T> type) {
        Dialog[] found = new Dialog[1];
        Host.await(type.getSimpleName(), () -> {
            // Later matches replace earlier ones, so the dialog shown most recently wins.
            for (Dialog shown : ShadowDialog.getShownDialogs()) if (type.isInstance(shown) && shown.isShowing()) found[0] = shown;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static String title(Activity game, int[] ids) {
        TextView text = game.findViewById(ids[0]);
        // Uses the view at index 0 when it is visible, otherwise the one at index 1.
        return (text.getVisibility() == View.VISIBLE ? text : (TextView) game.findViewById(ids[1])).getText().toString();
    }

    /** Taps the right answer (found by the question's title in the stand-in's data) or a wrong one. */
    private static void answer(Activity game, int[] ids, boolean right) throws Exception {
        String title = title(game, ids);
        // Stays 0 unless the title matches one of the questions.
        int correct = 0;
        // data.json is read again on each call, from a path relative to the working directory.
        for (JsonElement q : JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/gameserver/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("questions"))
            if (q.getAsJsonObject().get("title").getAsString().equals(title)) correct = q.getAsJsonObject().get("ans_correct_id").getAsInt();
        // A wrong tap uses correct % 4 + 1, which is never correct for ids 1 to 4: correct 4 taps
        // answer 1 (ids[2]), and correct 2 taps answer 3 (ids[4]).
        game.findViewById(ids[1 + (right ? correct : correct % 4 + 1)]).performClick();
    }

    /** As Host.follow, keeping the controller: the screens' timers stop only when they are destroyed. */
    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        // peek does not take the intent off, so the await can check it repeatedly.
        Host.await(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        // getNext takes the intent off, so the next call waits for the screen started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        System.out.println("screen: " + screen.getSimpleName());
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Another player's device joins the tournament first, so that the player's own join opens it. */
    private static void otherPlayerJoins(int userId, int challengeId) throws Exception {
        // The user id goes in the JSON body, so the server treats the request as coming from that
        // user's device.
        post("ws_handleTournaments.php", "{\"mode\":\"JOIN_TOURNAMENT\",\"challenge_id\":" + challengeId + ",\"user_id\":" + userId + "}");
    }

    /** A request of another device to the stand-in's api, and its answer. */
    private static String post(String file, String json) throws Exception {
        // The api address is made from the settings address by putting api/ plus the file name in
        // place of settings/.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.server.settingsUrl().replace("settings/", "api/" + file)).openConnection();
        c.setDoOutput(true);
        // The body is written and the stream closed before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
