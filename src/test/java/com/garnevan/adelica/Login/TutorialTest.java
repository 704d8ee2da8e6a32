/*
 * Drives a newly created guest through the whole tutorial, from the home page back to it, and
 * checks each step. Each step waits for the expected speech dialog through listen and acknowledges
 * it, then performs the action that speech asks for. Every wait goes through Host.await, which
 * re-runs its check until it holds. This is why answerUntil keeps tapping all four answers until
 * the score text changes. The user's server record is read before the tutorial and again after the
 * shop gift, and the two are compared. The pager position is asserted after each speech to follow
 * the tutorial's locked, then unlocked, bottom navigation.
 */
package com.garnevan.adelica.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Activitys.TuterialGameActivity;
import com.garnevan.adelica.Dialogs.AdelSpeakDialog;
import com.garnevan.adelica.Dialogs.GetSomethingDialog;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 12: the tutorial a new guest walks through, from the home page back to it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    /**
     * Kept in screen order so that tapAnswers tries answer 1 first and answer 4 last.
     */
    private static final int[] ANSWERS = {R.id.am_txt_ans_1, R.id.am_txt_ans_2, R.id.am_txt_ans_3, R.id.am_txt_ans_4};

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether the test passed or failed.
        Host.shutdown();
    }

    /** Waits for Adel to say this, then taps his button once. */
    private static void listen(String text) {
        // Only the latest dialog counts, and its text must match exactly. A speech still on screen
        // from the previous step therefore does not satisfy the wait for the next line.
        Host.await("speech " + text, () -> ShadowDialog.getLatestDialog() instanceof AdelSpeakDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.asd_txt_text)).getText().toString().equals(text));
        System.out.println("Adel: " + text);
        AdelSpeakDialog speech = (AdelSpeakDialog) ShadowDialog.getLatestDialog();
        // Exactly one tap per call, so the speeches must be listened for in the order the tutorial
        // gives them.
        speech.findViewById(R.id.asd_btn_ok).performClick();
    }

    /** Taps every answer, as a player trying them in turn: the tutorial takes only the one it lets through. */
    private static void tapAnswers(TuterialGameActivity game) {
        for (int id : ANSWERS) game.findViewById(id).performClick();
    }

    private static String score(TuterialGameActivity game) {
        return ((TextView) game.findViewById(R.id.mtb_txt_piont)).getText().toString();
    }

    private static void answerUntil(TuterialGameActivity game, String scoreText) {
        // Each poll taps all four answers and then reads the score. The wait ends on the first
        // poll where the text equals scoreText exactly; for "1 از 4" it ends as soon as one tap
        // has been accepted.
        Host.await(scoreText, () -> {
            tapAnswers(game);
            return score(game).equals(scoreText);
        });
    }

    @Test
    public void aNewGuestWalksTheTutorialBackToAnUnlockedHomePage() throws Exception {
        // The id is taken right after the guest is created, so both server snapshots belong to the
        // same user.
        MainPageActivity main = LoginTest.startAsNewGuest();
        long id = PublicFunctions.user_info.getId();
        // This snapshot is the baseline for the coin and cash checks after the gift is claimed.
        JsonObject before = Host.server.user(id);
        listen("به عادلیکا خوش آمدی!");

        TuterialGameActivity game = Host.follow(main, TuterialGameActivity.class);
        listen("بیا یک بازی تمرینی کنیم.");
        answerUntil(game, "امتیاز شما: 1 از 4");
        listen("به سوال پاسخ بده.");
        listen("با فریز زمان را نگه دار.");
        // These taps come before the freeze helper is used, so the score must stay at 1 of 4.
        tapAnswers(game);
        assertEquals("answers wait for the freeze", "امتیاز شما: 1 از 4", score(game));
        game.findViewById(R.id.mbk_img_freeze_timer).performClick();
        answerUntil(game, "امتیاز شما: 2 از 4");
        listen("با بمب دو گزینه را حذف کن.");
        tapAnswers(game);
        assertEquals("answers wait for the bomb", "امتیاز شما: 2 از 4", score(game));
        game.findViewById(R.id.mbk_img_bomb).performClick();
        answerUntil(game, "امتیاز شما: 3 از 4");
        listen("این سوال را خودت جواب بده.");
        // Only answer 1 is tapped, and only until a speech dialog is showing. The test leaves this
        // last question to the player rather than forcing the score.
        Host.await("the last answer", () -> {
            game.findViewById(R.id.am_txt_ans_1).performClick();
            return ShadowDialog.getLatestDialog() instanceof AdelSpeakDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        listen("آفرین!");
        // After the closing speech the tutorial game is finishing, and control returns to the main
        // page.
        assertTrue(game.isFinishing());

        ViewPager pager = main.findViewById(R.id.mpViewPager);
        listen("به فروشگاه خوش آمدی.");
        listen("این بسته هدیه توست، لمسش کن.");
        // After the shop speeches the pager is on page 4.
        assertEquals(4, pager.getCurrentItem());
        main.findViewById(R.id.cnb_btn_pos_3).performClick();
        // A navigation tap while the tutorial is in the shop leaves the pager on page 4.
        assertEquals("navigation locked", 4, pager.getCurrentItem());
        tapFirstShopItem(main);
        GetSomethingDialog claimed = LoginTest.awaitDialog(GetSomethingDialog.class);
        assertEquals("بسته هدیه", ((TextView) claimed.findViewById(R.id.gsd_txt_title)).getText().toString());
        JsonObject after = Host.server.user(id);
        // The gift adds exactly 100 coins and 5 cashs to the server record compared with the
        // baseline.
        assertEquals(before.get("coins").getAsInt() + 100, after.get("coins").getAsInt());
        assertEquals(before.get("cashs").getAsInt() + 5, after.get("cashs").getAsInt());
        claimed.findViewById(R.id.gsd_btn_ok).performClick();

        listen("حالا دوستانت را پیدا کن.");
        // Each of these speeches moves the pager: to page 3 here, then to page 2.
        assertEquals(3, pager.getCurrentItem());
        listen("از بخش گروه دوست اضافه کن.");
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.cnb_btn_pos_1).performClick();
        // After the last speech a navigation tap moves the pager to page 0, so the lock has been
        // released.
        assertEquals("navigation unlocked", 0, pager.getCurrentItem());
    }

    /** The shop's first row bounces: a finger taps its first package. */
    private static void tapFirstShopItem(MainPageActivity main) {
        RecyclerView rows = main.findViewById(R.id.sf_rcv_Item);
        // A one-slot array, because the await lambda can only capture effectively final locals.
        // The lambda fills the slot as a side effect.
        RecyclerView[] first = new RecyclerView[1];
        // Waits until row 0 is bound and its inner list has at least one child. The inner list is
        // stored in the same step so the tap can reach it afterwards.
        Host.await("the first shop row", () -> rows.findViewHolderForAdapterPosition(0) != null
                && (first[0] = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sll_rcv_Item)).getChildCount() > 0);
        View item = first[0].getChildAt(0);
        // One pixel inside the item's top-left corner, in the inner list's own coordinates, so the
        // touch falls on that item.
        float x = item.getLeft() + 1, y = item.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        // A synthetic tap through the inner list's touch handling: a down and then an up at the
        // same point, 10 ms apart.
        first[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        first[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
