/*
 * End-to-end Robolectric tests of matches from the app's start: random and friendly games, the
 * match sheet and a played round with helpers, the sheet's chat, history, question reports and
 * end-of-match rewards. The tests share static helpers, several of them used by other test classes
 * as well. follow turns the next started intent into a live ActivityController, so a test can
 * pause, stop and resume screens as the system would. awaitDialog, row and shown poll through
 * Host.await until a view or dialog appears. playRound answers each question by reading its right
 * answer from the stub server's data.json. Server state is checked through Host.server. settled
 * waits until no retry dialog shows and the app's OkHttp dispatcher is idle; that dispatcher is
 * reached by reflection through the Retrofit proxy.
 */
package com.garnevan.adelica.Match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.AppStartTest;
import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Activitys.MatchActivity;
import com.garnevan.adelica.Activitys.MatchSheet;
import com.garnevan.adelica.Activitys.QuestionReportActivity;
import com.garnevan.adelica.Activitys.SplashActivity;
import com.garnevan.adelica.Dialogs.BattelRequsetDialog;
import com.garnevan.adelica.Dialogs.ChooseMatchCategoryDialog;
import com.garnevan.adelica.Dialogs.ChooseRejectReasonDialog;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.FriendsListDialog;
import com.garnevan.adelica.Dialogs.GameChargeDialog;
import com.garnevan.adelica.Dialogs.LoginDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.ShowRewardsDialog;
import com.garnevan.adelica.Dialogs.WinCoinAndMoneyDialog;
import com.garnevan.adelica.Fragments.ChatFragment;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.Models.MatchDetailData;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Issue 11: random and friendly matches, the sheet, its chat, history and question reports, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether the test passed or failed.
        Host.shutdown();
    }

    /** Starts what `from` started and keeps its controller, so the test can pause and resume it as the system would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // peekNextStartedActivity only looks at the intent. getNextStartedActivity then removes
        // it, so a later follow or await sees only activities started after this one.
        Host.await(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once if the app started a different screen than the one the test expects.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        System.out.println("screen: " + screen.getSimpleName());
        // setup drives the new activity through create, start, resume and visible. The controller
        // is returned rather than the activity, so callers can run later lifecycle steps.
        return Robolectric.buildActivity(screen, next).setup();
    }

    static <T extends Dialog> T awaitDialog(Class<T> type) {
        // A holder for the lambda to write into. Once set, it keeps the dialog across later polls.
        Object[] found = new Object[1];
        Host.await(type.getSimpleName(), () -> {
            // Scans every dialog shown so far and skips dismissed ones. If several match, the last
            // one in the list wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found[0] = d;
            return found[0] != null;
        });
        System.out.println("dialog: " + type.getSimpleName());
        return type.cast(found[0]);
    }

    public static boolean shows(Drawable d, int res) {
        // Drawables loaded from the same resource share one ConstantState, so this tells which
        // resource a view shows without comparing pixels. A null drawable never matches.
        return d != null && d.getConstantState() == RuntimeEnvironment.getApplication().getDrawable(res).getConstantState();
    }

    /** The right answer of a question the server holds (stubs/gameserver/data.json), found by its title. */
    static int rightAnswer(String title) throws Exception {
        // The same fixture file is read here and on each call, so the answers follow whatever
        // questions the stub server was given.
        String json = new String(Files.readAllBytes(Paths.get("stubs/gameserver/data.json")), StandardCharsets.UTF_8);
        for (JsonElement q : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("questions"))
            if (q.getAsJsonObject().get("title").getAsString().equals(title)) return q.getAsJsonObject().get("ans_correct_id").getAsInt();
        // A title missing from the fixture fails the test instead of tapping an arbitrary answer.
        throw new AssertionError("no question " + title);
    }

    /** Home's random-game button up to the sheet, waiting until the sheet has its data. */
    static ActivityController<MatchSheet> randomGame(MainPageActivity main) {
        main.findViewById(R.id.mgk_btn_randomgame).performClick();
        ActivityController<MatchSheet> sheet = follow(main, MatchSheet.class);
        TextView letsPlay = sheet.get().findViewById(R.id.agrs_btn_letsPlay);
        // The sheet's tag "1" is the sign its data has loaded. String.valueOf turns a null tag
        // into "null", so the check cannot throw before then.
        Host.await("sheet data", () -> "1".equals(String.valueOf(letsPlay.getTag())));
        return sheet;
    }

    /** "Let's play" → a category → the round: answers[k] true taps the right answer of question k, false a wrong one. */
    static MatchActivity playRound(ActivityController<MatchSheet> sheet, boolean[] answers, Consumer<MatchActivity> onFirstQuestion) throws Exception {
        sheet.get().findViewById(R.id.agrs_btn_letsPlay).performClick();
        // If "Let's play" started a screen directly, no category is asked for. Otherwise the first
        // category is tapped, but only after its tag is set, that is, once the categories have
        // loaded.
        if (shadowOf(sheet.get()).peekNextStartedActivity() == null) {
            ChooseMatchCategoryDialog choose = awaitDialog(ChooseMatchCategoryDialog.class);
            View type = choose.findViewById(R.id.cmcd_ccb_type_1);
            Host.await("categories", () -> type.getTag() != null);
            type.performClick();
        }
        ActivityController<MatchActivity> play = follow(sheet.get(), MatchActivity.class);
        // The sheet is paused and stopped as the system would do when the match covers it. This
        // lets restart and resume bring it back after the round.
        sheet.pause().stop();
        MatchActivity match = play.get();
        // Starts empty, so for the first question any non-empty title counts as new.
        String last = "";
        for (int k = 0; k < 4; k++) {
            // A copy that the await lambda can capture, since last changes on each pass.
            String before = last;
            // Reads one of the two question views, chosen by whether the picture layout is
            // visible. Both are read as TextView.
            Supplier<String> title = () -> ((TextView) match.findViewById(
                    match.findViewById(R.id.am_lay_pic_question_box).getVisibility() == View.VISIBLE ? R.id.am_txt_question_box : R.id.am_img_question_box))
                    .getText().toString();
            // The new title must differ from the previous one. This keeps the loop from answering
            // the same question twice while the next one loads.
            Host.await("question " + (k + 1), () -> match.findViewById(R.id.am_lay_question_box).getVisibility() == View.VISIBLE
                    && title.get().length() > 0 && !title.get().equals(before));
            last = title.get();
            // Runs once, on the first question and before it is answered, so a test can use
            // helpers with the question still open.
            if (k == 0 && onFirstQuestion != null) onFirstQuestion.accept(match);
            int right = rightAnswer(last);
            // A wrong answer is the next one around: right 2 taps 3, right 4 wraps to 1, so it
            // never equals right.
            int tap = answers[k] ? right : right % 4 + 1;
            View answer = match.findViewById(new int[]{R.id.am_txt_ans_1, R.id.am_txt_ans_2, R.id.am_txt_ans_3, R.id.am_txt_ans_4}[tap - 1]);
            // Ball k is the result indicator of question k, so the wait can tell when this answer
            // has been scored.
            ImageView ball = (ImageView) match.findViewById(new int[]{R.id.mtb_img_ball_1, R.id.mtb_img_ball_2, R.id.mtb_img_ball_3, R.id.mtb_img_ball_4}[k]);
            Drawable was = ball.getBackground();
            Host.await("answer " + (k + 1), () -> {
                // Taps only while ball k still has its old background. Once the answer is scored
                // the tapping stops, so no second answer goes in.
                if (ball.getBackground() == was) answer.performClick();
                return ball.getBackground() != was;
            });
            // Green for a right tap and red for a wrong one, checked by resource through shows.
            assertTrue(shows(ball.getBackground(), answers[k] ? R.mipmap.ic_green_ball : R.mipmap.ic_red_ball));
        }
        // The match screen finishes once the round has been saved.
        Host.await("round saved", match::isFinishing);
        // The finished match is destroyed and the sheet restarted and resumed, as when the system
        // returns to it. The sheet then reloads, hence the second wait for its "1" tag.
        play.pause().stop().destroy();
        sheet.restart().resume();
        TextView letsPlay = sheet.get().findViewById(R.id.agrs_btn_letsPlay);
        Host.await("sheet after the round", () -> "1".equals(String.valueOf(letsPlay.getTag())));
        return match;
    }

    @Test
    public void aRandomGameIsPlayedWithTheHelpersAndItsRoundShowsOnTheSheet() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        ActivityController<MatchSheet> sheet = randomGame(main);
        TextView home = sheet.get().findViewById(R.id.grt_txt_username_player_1), away = sheet.get().findViewById(R.id.grt_txt_username_player_2);
        // The opponent's name fills in after the sheet's data, so it is awaited separately.
        Host.await("both players", () -> away.getText().length() > 0);
        assertEquals("ali", home.getText().toString());
        assertNotEquals("ali", away.getText().toString());
        assertEquals(getString(R.string.lblLetsPlay), ((TextView) sheet.get().findViewById(R.id.agrs_btn_letsPlay)).getText().toString());

        // Helper counts before the round, for the checks that each use costs exactly one.
        int freeze = Host.server.user(1).get("freeze").getAsInt(), bomb = Host.server.user(1).get("bomb").getAsInt();
        playRound(sheet, new boolean[]{true, true, true, true}, match -> {
            View timer = match.findViewById(R.id.mbk_timer);
            match.findViewById(R.id.mbk_img_freeze_timer).performClick();
            int frozen = pie(timer);
            // Wall-clock time. The await merely polls until 1200 ms have passed, and the timer
            // must not move meanwhile.
            long until = System.currentTimeMillis() + 1200;
            Host.await("a frozen second", () -> System.currentTimeMillis() > until);
            assertEquals(frozen, pie(timer));
            match.findViewById(R.id.mbk_img_bomb).performClick();
            // Counts the answers the bomb marked red. Exactly two must be marked.
            int red = 0;
            for (int id : new int[]{R.id.am_txt_ans_1, R.id.am_txt_ans_2, R.id.am_txt_ans_3, R.id.am_txt_ans_4})
                if (shows(match.findViewById(id).getBackground(), R.drawable.red_answer_btn)) red++;
            assertEquals(2, red);
            // Waits for the server to record the bomb use before the round goes on, so the counts
            // checked afterwards are already updated.
            Host.await("helpers paid", () -> Host.server.user(1).get("bomb").getAsInt() < bomb);
        });
        assertEquals(freeze - 1, Host.server.user(1).get("freeze").getAsInt());
        assertEquals(bomb - 1, Host.server.user(1).get("bomb").getAsInt());
        // Four right answers show as "4" in the home player's result slot.
        assertEquals("4", ((TextView) sheet.get().findViewById(R.id.grt_txt_result_player_1)).getText().toString());
        // After the round the sheet's button reads "waiting for player" instead of "Let's play".
        assertEquals(getString(R.string.lblWatingForPlayer), ((TextView) sheet.get().findViewById(R.id.agrs_btn_letsPlay)).getText().toString());
    }

    /** L1: a right tap scores a point and a green ball, a wrong one a red ball; the round's sheet goes to the server as played. */
    @Test
    public void aRoundScoresOnePointPerRightAnswer() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        ActivityController<MatchSheet> sheet = randomGame(main);
        Host.server.failing = "ws_getUserTurn.php"; // the opponent's turn lookup fails: the round is saved all the same
        MatchActivity match = playRound(sheet, new boolean[]{true, false, true, false}, null);
        // The pattern true, false, true, false gives 2 points out of 4.
        assertEquals("امتیاز شما: 2 از 4", ((TextView) match.findViewById(R.id.mtb_txt_piont)).getText().toString());
        // The sheet's result and the first history row agree with the round's score.
        assertEquals("2", ((TextView) sheet.get().findViewById(R.id.grt_txt_result_player_1)).getText().toString());
        RecyclerView rounds = sheet.get().findViewById(R.id.agrs_rcv_results_detail);
        View row = row(rounds, 0);
        assertEquals("2", ((TextView) row.findViewById(R.id.grdi_img_player1_result)).getText().toString());
        int[] balls = {R.id.grdi_img_player1_answer_1, R.id.grdi_img_player1_answer_2, R.id.grdi_img_player1_answer_3, R.id.grdi_img_player1_answer_4};
        for (int k = 0; k < 4; k++)
            assertTrue(shows(((ImageView) row.findViewById(balls[k])).getDrawable(), k % 2 == 0 ? R.mipmap.ic_green_ball : R.mipmap.ic_red_ball));
    }

    /** A second start on the same device: the pref the app keeps its user under is cleared and the login dialog is used again. */
    static ActivityController<MainPageActivity> logInAs(String username, String password) {
        HandleUnit.HandleApplication.SavePreferences(RuntimeEnvironment.getApplication(), "userid", "");
        SplashActivity splash = Host.launch(SplashActivity.class, new Intent());
        // The login form is a fragment on the splash screen, so it is awaited as a fragment, not
        // as a dialog.
        LoginDialog login = Host.awaitFragment(splash, LoginDialog.class);
        ((EditText) login.getView().findViewById(R.id.ld_edt_username)).setText(username);
        ((EditText) login.getView().findViewById(R.id.ld_edt_password)).setText(password);
        login.getView().findViewById(R.id.ld_btn_login).performClick();
        // The controller is returned so that callers can keep driving this home screen's
        // lifecycle.
        ActivityController<MainPageActivity> main = follow(splash, MainPageActivity.class);
        // Waits until home shows this username, so the new login has taken effect before anything
        // else is checked.
        Host.await("home of " + username, () -> {
            TextView name = main.get().findViewById(R.id.mui_txt_username);
            return name != null && name.getText().toString().equals(username);
        });
        return main;
    }

    static View row(RecyclerView list, int position) {
        // Waits until the adapter has more than position items and a holder is bound at that
        // position. Only then is the row's itemView laid out and tappable.
        Host.await("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        // The holder is looked up again after the wait and returned as its itemView.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view with this id once it is on screen and is not `old`. */
    static <T extends View> T shown(Activity activity, int id, View old) {
        // The resource's entry name goes into the wait's label.
        Host.await("view " + activity.getResources().getResourceEntryName(id), () -> {
            View v = activity.findViewById(id);
            // Passing the previous view as old lets a caller wait for a replacement with the same
            // id, for example after switching tabs. isShown also requires every ancestor to be
            // visible.
            return v != null && v != old && v.isShown();
        });
        return activity.findViewById(id);
    }

    static void yes() {
        // Confirms the latest confirm dialog. Used after every action that asks "are you sure?".
        awaitDialog(ConfirmDialog.class).findViewById(R.id.cfd_btn_yes).performClick();
    }

    /** Sara asks her friend reza for a match from home's friendly-game button; then reza starts the app. */
    static ActivityController<MainPageActivity> saraAsksReza() throws Exception {
        MainPageActivity sara = AppStartTest.startAndLogIn("sara", "sarapass123");
        sara.findViewById(R.id.mgk_btn_friendlygame).performClick();
        FriendsListDialog friends = awaitDialog(FriendsListDialog.class);
        // The friend list must have the friend as its first row.
        View friend = row(friends.findViewById(R.id.flf_rcv_main), 0);
        assertEquals("reza", ((TextView) friend.findViewById(R.id.fli_txt_username)).getText().toString());
        // Tapping the friend's name asks for the match. The confirmation then sends the request,
        // and a message dialog reports it as sent.
        friend.findViewById(R.id.fli_txt_username).performClick();
        yes();
        MessageDialog sent = awaitDialog(MessageDialog.class);
        assertEquals(getString(R.string.messBattelRequestSent), ((TextView) sent.findViewById(R.id.msd_txt_message)).getText().toString());
        // The friend then logs in on the same device and lands on their own home.
        return logInAs("reza", "rezapass123");
    }

    @Test
    public void aFriendAcceptsTheMatchRequestAndTheMatchStarts() throws Exception {
        ActivityController<MainPageActivity> reza = saraAsksReza();
        // The pending request shows on the friend's home as a dialog listing requests.
        BattelRequsetDialog requests = awaitDialog(BattelRequsetDialog.class);
        View request = row(requests.findViewById(R.id.md_rcv_main), 0);
        assertEquals("sara", ((TextView) request.findViewById(R.id.bri_txt_title)).getText().toString());
        request.findViewById(R.id.bri_btn_accept).performClick();
        yes();
        // Accepting opens the sheet on the friend's side, with the friend as player 1 and the
        // inviter as player 2.
        MatchSheet sheet = follow(reza.get(), MatchSheet.class).get();
        TextView away = sheet.findViewById(R.id.grt_txt_username_player_2);
        Host.await("the friend on the sheet", () -> away.getText().length() > 0);
        assertEquals("reza", ((TextView) sheet.findViewById(R.id.grt_txt_username_player_1)).getText().toString());
        assertEquals("sara", away.getText().toString());
    }

    @Test
    public void aFriendDeclinesTheMatchRequest() throws Exception {
        ActivityController<MainPageActivity> reza = saraAsksReza();
        BattelRequsetDialog requests = awaitDialog(BattelRequsetDialog.class);
        RecyclerView list = requests.findViewById(R.id.md_rcv_main);
        row(list, 0).findViewById(R.id.bri_btn_reject).performClick();
        // Scans the visible rows until none is titled with the inviter's name.
        Host.await("the request gone", () -> {
            for (int k = 0; k < list.getChildCount(); k++)
                if (((TextView) list.getChildAt(k).findViewById(R.id.bri_txt_title)).getText().toString().equals("sara")) return false;
            return true;
        });
        // The request list is empty, and declining started no screen.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(null, shadowOf(reza.get()).peekNextStartedActivity());
    }

    @Test
    public void withNoGamesLeftTheChargeAndTheVideoAreOffered() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        // Three random games are started. Each getNextStartedActivity removes the intent it saw,
        // so each pass waits for a new start.
        for (int k = 0; k < 3; k++) {
            main.findViewById(R.id.mgk_btn_randomgame).performClick();
            Host.await("game " + (k + 1), () -> shadowOf(main).getNextStartedActivity() != null);
        }
        // The fourth random game is refused with the "no extra game" message.
        main.findViewById(R.id.mgk_btn_randomgame).performClick();
        MessageDialog none = awaitDialog(MessageDialog.class);
        assertEquals(getString(R.string.messExtraGameNotExists), ((TextView) none.findViewById(R.id.msd_txt_message)).getText().toString());
        // The message's alternate button leads to the charge dialog, which is dismissed here.
        none.findViewById(R.id.msd_btn_alt).performClick();
        awaitDialog(GameChargeDialog.class).dismiss();

        main.findViewById(R.id.mgk_btn_randomgame).performClick();
        none = awaitDialog(MessageDialog.class);
        // Asked again, the message offers the video as its option button. Tapping it opens the
        // sheet, and the server then has 0 extra games left.
        assertEquals(getString(R.string.lblShowAdv), ((TextView) none.findViewById(R.id.msd_btn_option)).getText().toString());
        none.findViewById(R.id.msd_btn_option).performClick();
        follow(main, MatchSheet.class);
        assertEquals(0, Host.server.user(1).get("extra_games").getAsInt());
    }

    @Test
    public void historyListsTheMatchesOpensTheirSheetAndGivesTheWinGift() throws Exception {
        ActivityController<MainPageActivity> reza = saraAsksReza();
        BattelRequsetDialog requests = awaitDialog(BattelRequsetDialog.class);
        row(requests.findViewById(R.id.md_rcv_main), 0).findViewById(R.id.bri_btn_accept).performClick();
        yes();
        follow(reza.get(), MatchSheet.class);
        // The request dialog is dismissed, so later dialog waits look only at what comes next.
        requests.dismiss();

        reza.get().findViewById(R.id.cnb_btn_pos_1).performClick();
        // Tab 1 is the history list. Its first row is the match just accepted, waiting for this
        // player's turn.
        View game = row(shown(reza.get(), R.id.mhf_rcv_matches, null), 0);
        assertEquals("sara", ((TextView) game.findViewById(R.id.gli_txt_player_2_username)).getText().toString());
        assertEquals(getString(R.string.txtYourTurn), ((TextView) game.findViewById(R.id.gli_txt_final_result)).getText().toString());
        game.performClick();
        MatchSheet sheet = follow(reza.get(), MatchSheet.class).get();
        Host.await("sheet data", () -> "1".equals(String.valueOf(sheet.findViewById(R.id.agrs_btn_letsPlay).getTag())));
        // Defers the match and confirms. The sheet then finishes.
        sheet.findViewById(R.id.grt_img_defer).performClick();
        yes();
        Host.await("deferred", sheet::isFinishing);

        ActivityController<MainPageActivity> sara = logInAs("sara", "sarapass123");
        sara.get().findViewById(R.id.cnb_btn_pos_1).performClick();
        RecyclerView unfinished = shown(sara.get(), R.id.mhf_rcv_matches, null);
        // Switches to the finished matches. Passing the unfinished list as old waits for a
        // different list view with the same id.
        sara.get().findViewById(R.id.ghl_btn_done_match).performClick();
        RecyclerView finished = shown(sara.get(), R.id.mhf_rcv_matches, unfinished);
        View won = row(finished, 0);
        assertEquals(getString(R.string.txtYouWin), ((TextView) won.findViewById(R.id.gli_txt_final_result)).getText().toString());
        // User 2's coins before the gift, to show that the gift adds some.
        int coins = Host.server.user(2).get("coins").getAsInt();
        won.findViewById(R.id.gli_img_extra_gift).performClick();
        yes();
        awaitDialog(WinCoinAndMoneyDialog.class);
        assertTrue(Host.server.user(2).get("coins").getAsInt() > coins);
        // The row is looked up again on each poll, because the list may rebind after the gift is
        // taken.
        Host.await("gift taken", () -> row(finished, 0).findViewById(R.id.gli_img_extra_gift).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theSheetsChatSendsATextAnEmojiAndASticker() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        ActivityController<MatchSheet> screen = randomGame(main);
        MatchSheet sheet = screen.get();
        // A holder for the lambda. It is set to the chat fragment once its view exists.
        Object[] chatPage = new Object[1];
        Host.await("the chat page", () -> {
            for (Fragment f : sheet.getSupportFragmentManager().getFragments()) if (f instanceof ChatFragment && f.getView() != null) chatPage[0] = f;
            return chatPage[0] != null;
        });
        assertTrue("the chat speaks for the home player", home(chatPage[0]));
        sheet.findViewById(R.id.agrs_btn_chat).performClick();
        RecyclerView chat = sheet.findViewById(R.id.cf_rcv_main), picker = sheet.findViewById(R.id.cf_rcv_chat_items);
        Host.await("chat list", () -> chat.getAdapter() != null);
        int[] buttons = {R.id.cf_img_txt, R.id.cf_img_emoji, R.id.cf_img_sticker};
        for (int k = 0; k < 3; k++) {
            int sent = k;
            // The picker's current adapter. Each picker button installs a new one, which the wait
            // below detects.
            Object before = picker.getAdapter();
            sheet.findViewById(buttons[k]).performClick();
            Host.await("stickers " + (k + 1), () -> picker.getAdapter() != null && picker.getAdapter() != before);
            // a tap while the list refreshes, before its rows know their positions, sends nothing
            row(picker, 0);
            picker.getAdapter().notifyDataSetChanged();
            // This tap lands during the refresh. If it sent a message, the count would go past
            // sent + 1 and the exact wait at 502 would never be met: at k = 0 the count would be 2
            // rather than 1.
            picker.getChildAt(0).findViewById(R.id.si_img_item).performClick();
            row(picker, 0).findViewById(R.id.si_img_item).performClick();
            Host.await("sent " + (k + 1), () -> chat.getAdapter().getItemCount() == sent + 1);
            // Back closes the picker, which must then be GONE.
            sheet.onBackPressed();
            assertEquals(View.GONE, picker.getVisibility());
        }
        // The text item sent first is the first chat row.
        assertEquals("سلام!", ((TextView) row(chat, 0).findViewById(R.id.cci_txt_message)).getText().toString());
        // Rebuilds the sheet's pages. The chat list is awaited until it is shown again.
        sheet.resetFragments(null);
        Host.await("the chat tab shown again", chat::isShown);
        sheet.findViewById(R.id.cf_lay_main).performClick(); // a tap on the chat itself opens no picker
        // All server calls are let finish before checking that the picker stayed closed.
        settled();
        assertEquals(View.GONE, picker.getVisibility());

        // the sheet rebuilt (a rotation): its chat is still this match's
        Bundle state = new Bundle();
        // Saves state and destroys the sheet, then builds a new one from the same intent and that
        // state, as a rotation would.
        screen.saveInstanceState(state).pause().stop().destroy();
        MatchSheet again = Robolectric.buildActivity(MatchSheet.class, sheet.getIntent()).setup(state).get();
        // The chat button has a listener again once the restored sheet has set up its pages.
        Host.await("its pages", () -> again.findViewById(R.id.agrs_btn_chat).hasOnClickListeners());
        settled();
        assertEquals(2, again.getSupportFragmentManager().getFragments().size()); // the restored pages, none added beside them
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof ChatFragment)) continue;
            RecyclerView chats = f.getView().findViewById(R.id.cf_rcv_main);
            // The three messages sent before still show in the restored chat.
            Host.await("chat after the rotation", () -> chats.getAdapter() != null && chats.getAdapter().getItemCount() == 3);
        }
    }

    static boolean home(Object chat) {
        try {
            // Reads the private field by reflection. A missing field fails the test with an
            // AssertionError.
            Field f = ChatFragment.class.getDeclaredField("Am_I_Home");
            f.setAccessible(true);
            return f.getBoolean(chat);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The count of games awaiting the player's turn answered with an error status: the main page goes on. */
    @Test
    public void theTurnCountAnsweredWithAnErrorStatusLeavesTheMainPage() throws Exception {
        // The server is started and set to fail before logging in, so the very first turn count
        // gets the error status.
        Host.boot();
        Host.server.failing = "ws_getMatchListData.php";
        MainPageActivity main = AppStartTest.logIn("ali", "alipass123");
        // Wall-clock time. The await just polls until a second has passed, giving the failed
        // answer time to arrive.
        long until = System.currentTimeMillis() + 1000;
        Host.await("the count's answer", () -> System.currentTimeMillis() > until);
        assertTrue(!main.isFinishing());
    }

    @Test
    public void aPlayedRoundsQuestionsAreReportedOneByOne() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        ActivityController<MatchSheet> sheet = randomGame(main);
        // An all-right round gives four questions to report.
        playRound(sheet, new boolean[]{true, true, true, true}, null);
        row(sheet.get().findViewById(R.id.agrs_rcv_results_detail), 0).performClick();
        yes();
        QuestionReportActivity report = follow(sheet.get(), QuestionReportActivity.class).get();
        TextView counter = report.findViewById(R.id.at_txt_user_pts);
        int[] buttons = {R.id.aqe_btn_submit, R.id.aqe_btn_i_dont_know, R.id.aqe_btn_deny, R.id.aqe_btn_submit};
        for (int k = 0; k < 4; k++) {
            int saved = k;
            // The first question is ready once its answer 1 has text. For later ones the counter
            // must end with " k", that is, with k questions already saved.
            Host.await("question " + (k + 1), () -> saved == 0 ? ((TextView) report.findViewById(R.id.at_txt_ans_1)).getText().length() > 0
                    : counter.getText().toString().endsWith(" " + saved));
            if (k == 3) {
                // the reason list closed without a choice rejects nothing
                report.findViewById(R.id.aqe_btn_deny).performClick();
                awaitDialog(ChooseRejectReasonDialog.class).dismiss();
                // Runs the main looper's pending work. If the dismissed reason list had led to a
                // new dialog, it would now be the latest.
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(ShadowDialog.getLatestDialog() instanceof ChooseRejectReasonDialog);
            }
            View button = report.findViewById(buttons[k]);
            Dialog before = ShadowDialog.getLatestDialog();
            // Retaps until a new dialog is the latest one, which marks this question's answer as
            // taken.
            Host.await("answer " + (k + 1), () -> {
                button.performClick();
                return ShadowDialog.getLatestDialog() != before;
            });
            // Deny opens the reason list, and its first reason is chosen to complete the
            // rejection.
            if (k == 2) row(awaitDialog(ChooseRejectReasonDialog.class).findViewById(R.id.ccd_rcv_main), 0).performClick();
        }
        Host.await("all saved", report::isFinishing);
        // All four questions are counted as saved.
        assertTrue(counter.getText().toString().endsWith(" 4"));
    }

    /** J4 step 6: the round that ends the match brings its player back to the sheet, with the match's rewards. */
    @Test
    public void theLastRoundOfAMatchShowsTheRewardsOnTheSheet() throws Exception {
        ActivityController<MainPageActivity> reza = saraAsksReza();
        // Set on the stub server before the request is accepted. The test then relies on the
        // inviter's next round ending the match.
        Host.server.matchRounds(1);
        BattelRequsetDialog requests = awaitDialog(BattelRequsetDialog.class);
        row(requests.findViewById(R.id.md_rcv_main), 0).findViewById(R.id.bri_btn_accept).performClick();
        yes();
        ActivityController<MatchSheet> first = follow(reza.get(), MatchSheet.class);
        requests.dismiss();
        Host.await("sheet data", () -> "1".equals(String.valueOf(first.get().findViewById(R.id.agrs_btn_letsPlay).getTag())));
        // The friend's round: two right answers.
        playRound(first, new boolean[]{true, false, true, false}, null);

        ActivityController<MainPageActivity> sara = logInAs("sara", "sarapass123");
        sara.get().findViewById(R.id.cnb_btn_pos_1).performClick();
        // The first history row is this match, which opens its sheet.
        row(shown(sara.get(), R.id.mhf_rcv_matches, null), 0).performClick();
        ActivityController<MatchSheet> sheet = follow(sara.get(), MatchSheet.class);
        Host.await("sheet data", () -> "1".equals(String.valueOf(sheet.get().findViewById(R.id.agrs_btn_letsPlay).getTag())));
        // The sheet's double load is let finish before the round.
        settled();
        int coins = Host.server.user(2).get("coins").getAsInt();
        playRound(sheet, new boolean[]{true, true, true, true}, null);
        ShowRewardsDialog rewards = awaitDialog(ShowRewardsDialog.class);
        // The sheet shows both scores, 2 from the friend's round and 4 from this one.
        assertEquals("2", ((TextView) sheet.get().findViewById(R.id.grt_txt_result_player_1)).getText().toString());
        assertEquals("4", ((TextView) sheet.get().findViewById(R.id.grt_txt_result_player_2)).getText().toString());
        assertEquals(getString(R.string.txtYouWin), ((TextView) rewards.findViewById(R.id.srd_txt_result)).getText().toString());
        int winColor = RuntimeEnvironment.getApplication().getColor(R.color.win_color);
        assertEquals(winColor, ((TextView) rewards.findViewById(R.id.srd_txt_result)).getCurrentTextColor());
        assertEquals(winColor, ((TextView) rewards.findViewById(R.id.srd_txt_coin)).getCurrentTextColor());
        // The expected rewards are entry 1 of gameRewards in the stub data. Each of the four
        // reward texts must equal its value in that entry.
        JsonObject win = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/gameserver/data.json")), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("gameData").getAsJsonArray("gameRewards").get(1).getAsJsonObject();
        int[] ids = {R.id.srd_txt_coin, R.id.srd_txt_money, R.id.srd_txt_cup, R.id.srd_txt_xp};
        String[] keys = {"coin", "money", "cup", "xp"};
        for (int k = 0; k < 4; k++) assertEquals(win.get(keys[k]).getAsString(), ((TextView) rewards.findViewById(ids[k])).getText().toString());
        // The server credits exactly that entry's coin reward.
        assertEquals(coins + win.get("coin").getAsInt(), Host.server.user(2).get("coins").getAsInt());
        // The app's local table has a row for this match with is_alerted 0. The match id comes
        // from the sheet's MatchID extra. The cursor is closed by try-with-resources.
        try (Cursor alerted = PublicFunctions.mDatabaseRead.rawQuery("SELECT is_alerted FROM AlertedGames WHERE match_id = "
                + sheet.get().getIntent().getLongExtra("MatchID", 0), null)) {
            assertTrue(alerted.moveToFirst());
            assertEquals(0, alerted.getInt(0));
        }
    }

    /** A round chosen when fewer than three game types are left unplayed (four of the six played): three are still offered. */
    @Test
    public void withFewerThanThreeUnplayedGameTypesThreeAreStillOffered() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        ArrayList<MatchDetailData> played = new ArrayList<>();
        // Four played rounds, with game types 1 to 4, built through Gson from minimal JSON.
        for (int type = 1; type <= 4; type++) played.add(new Gson().fromJson("{\"game_type\": " + type + "}", MatchDetailData.class));
        // The last constructor argument is the list of rounds already played.
        new ChooseMatchCategoryDialog(main, 1, 2L, true, 1, played).show();
        ChooseMatchCategoryDialog choose = awaitDialog(ChooseMatchCategoryDialog.class);
        Set<Object> offered = new HashSet<>();
        // Collects the tags of the three offered category views. Three distinct tags means no
        // category repeats, even though only two of six types are unplayed.
        for (int id : new int[]{R.id.cmcd_ccb_type_1, R.id.cmcd_ccb_type_2, R.id.cmcd_ccb_type_3}) offered.add(choose.findViewById(id).getTag());
        assertEquals(3, offered.size());
    }

    /** Until every call of the app has its answer: the sheet loads twice as it opens (create, resume), and a late load forgets the tap's active_match. */
    static void settled() {
        Host.await("the server's answers", () -> {
            // A retry dialog showing means a call failed and waits to be retried, so the app has
            // not settled.
            for (Dialog retry : ShadowDialog.getShownDialogs()) if (retry instanceof NoInternetDialog && retry.isShowing()) return false;
            // Host.idle judges the dispatcher's queued and running calls.
            return Host.idle(dispatcher());
        });
    }

    /** The dispatcher of the app's Retrofit calls, to count them or cut them off. */
    public static Dispatcher dispatcher() {
        try {
            // retroInterface is a dynamic proxy. Its invocation handler is an inner class whose
            // this$0 field is the outer Retrofit instance.
            Object calls = Proxy.getInvocationHandler(PublicFunctions.retroInterface);
            Field retrofit = calls.getClass().getDeclaredField("this$0");
            retrofit.setAccessible(true);
            // The Retrofit instance's call factory is cast to OkHttpClient to reach its
            // Dispatcher.
            return ((OkHttpClient) ((Retrofit) retrofit.get(calls)).callFactory()).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the round's pie timer draws (the stand-in view keeps it in mProgress). */
    static int pie(View timer) {
        try {
            // Uses the timer's runtime class, because mProgress is declared on that class. A
            // missing field fails the test.
            java.lang.reflect.Field f = timer.getClass().getDeclaredField("mProgress");
            f.setAccessible(true);
            return f.getInt(timer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String getString(int res) {
        // Resolves strings through the application, so assertions compare against the same text
        // the app displays.
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
