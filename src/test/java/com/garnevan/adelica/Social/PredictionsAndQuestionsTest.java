/*
 * Covers the prediction dialog, the question factory and the restore of its dialog fragments after
 * the activity is rebuilt, reusing FriendsTest's dialog, fragment and list-row helpers. The
 * factory part covers writing questions, picture questions, the user's own questions and
 * rechecking other users' questions. Questions are written in QuestionEditorActivity, reached from
 * a category row of QuestionFactoryDialog and followed with Host.follow. Picture questions go
 * through the CameraTempActivity picker, whose result is fed a real PNG file written with ImageIO.
 * FileImageDecoder shadows ImageDecoder so an image Uri's file descriptor can be decoded, and it
 * is enabled only on the test that needs it.
 */
package com.garnevan.adelica.Social;

import static com.garnevan.adelica.Social.FriendsTest.dialog;
import static com.garnevan.adelica.Social.FriendsTest.message;
import static com.garnevan.adelica.Social.FriendsTest.row;
import static com.garnevan.adelica.Social.FriendsTest.rows;
import static com.garnevan.adelica.Social.FriendsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.AppStartTest;
import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Activitys.QuestionEditorActivity;
import com.garnevan.adelica.Activitys.QuestionRecheckActivity;
import com.garnevan.adelica.Dialogs.ChooseRejectReasonDialog;
import com.garnevan.adelica.Dialogs.MainLeaderBoardDialog;
import com.garnevan.adelica.Dialogs.PredictionDialog;
import com.garnevan.adelica.Dialogs.QuestionFactoryDialog;
import com.garnevan.adelica.Dialogs.SetPredictionDialog;
import com.garnevan.adelica.Dialogs.TermAndConditionDialog;
import com.garnevan.adelica.Dialogs.UserDesignedQuestionDialog;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Activitys.CameraTempActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Issue 18: predictions and the question factory, from the home page against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PredictionsAndQuestionsTest {

    @After
    public void tearDown() {
        Host.shutdown();
    }

    /**
     * Reads the text of the TextView with that id under row; it throws if the id is missing or is
     * not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void thePredictionTabsShowTodayPreviousAndTheLeaderboard() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        main.findViewById(R.id.mgk_btn_prediction).performClick();
        PredictionDialog dialog = shown(main, PredictionDialog.class);
        View v = dialog.getView();
        // In today's list the first match shows its home team and a visible prediction button.
        RecyclerView today = rows(v.findViewById(R.id.plf_rcv_main));
        assertEquals("استقلال", text(today.getChildAt(0), R.id.pli_txt_home_username));
        assertEquals(View.VISIBLE, today.getChildAt(0).findViewById(R.id.pli_btn_prediction).getVisibility());

        // The previous-games tab replaces the RecyclerView, so it is checked by identity. A played
        // match shows its result and has its prediction button gone.
        v.findViewById(R.id.ap_btn_pre_games).performClick();
        Host.await("previous games", () -> v.findViewById(R.id.plf_rcv_main) != today && ((RecyclerView) v.findViewById(R.id.plf_rcv_main)).getChildCount() > 0);
        View played = ((RecyclerView) v.findViewById(R.id.plf_rcv_main)).getChildAt(0);
        assertEquals("سپاهان", text(played, R.id.pli_txt_home_username));
        assertEquals("2", text(played, R.id.grt_txt_result_home));
        assertEquals(View.GONE, played.findViewById(R.id.pli_btn_prediction).getVisibility());

        v.findViewById(R.id.ap_btn_leader_board).performClick();
        // The leaderboard tab's list is inflated later, so viewOf waits for the id before rows
        // waits for content.
        RecyclerView board = rows(viewOf(v, R.id.plbd_rcv_main));
        assertEquals("reza", text(board.getChildAt(0), R.id.plbi_txt_username));
        // The user's own record line must end in a space and 0.
        assertTrue(text(v, R.id.plbd_txt_my_record).endsWith(" 0"));
        v.findViewById(R.id.plbd_txt_my_record).performClick();
    }

    /**
     * Polls until the view exists under parent, then looks it up once more to return it.
     */
    private static View viewOf(View parent, int id) {
        Host.await("view " + id, () -> parent.findViewById(id) != null);
        return parent.findViewById(id);
    }

    @Test
    public void aPredictionIsSentAndShownInTheList() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        main.findViewById(R.id.mgk_btn_prediction).performClick();
        View v = shown(main, PredictionDialog.class).getView();
        RecyclerView today = rows(v.findViewById(R.id.plf_rcv_main));
        // a tap while the list refreshes, before its rows know their positions, opens nothing
        row(today, 0);
        // The child stays in place but loses its known position until the next layout, so the
        // click on the next line hits a stale row. row then waits for layout, and the second click
        // opens the SetPredictionDialog.
        today.getAdapter().notifyDataSetChanged();
        today.getChildAt(0).findViewById(R.id.pli_btn_prediction).performClick();
        row(today, 0).findViewById(R.id.pli_btn_prediction).performClick();
        SetPredictionDialog set = dialog(SetPredictionDialog.class);
        ((EditText) set.findViewById(R.id.spd_edt_home)).setText("3");
        ((EditText) set.findViewById(R.id.spd_edt_away)).setText("1");
        set.findViewById(R.id.spd_btn_send).performClick();
        // Done once the dialog has closed and the first row shows the sent 3 and 1 as its
        // prediction.
        Host.await("prediction in the list", () -> !set.isShowing()
                && "3".equals(text(today.getChildAt(0), R.id.grt_txt_predict_home)) && "1".equals(text(today.getChildAt(0), R.id.grt_txt_predict_away)));
    }

    /** The screen restored (a rotation, a process brought back) while the leaderboards, predictions and own questions are up: the system makes each again. */
    @Test
    public void theBoardPredictionAndQuestionDialogsComeBackAfterARotation() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        ActivityController<FragmentActivity> before = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The three dialogs are built with the logged-in main activity but shown on a separate
        // bare FragmentActivity.
        new MainLeaderBoardDialog(main).show(before.get().getSupportFragmentManager(), "board");
        new PredictionDialog(main).show(before.get().getSupportFragmentManager(), "predictions");
        new UserDesignedQuestionDialog(main).show(before.get().getSupportFragmentManager(), "questions");
        // Waiting for the last dialog's view means the three shows were carried out before state
        // is saved.
        shown(before.get(), UserDesignedQuestionDialog.class);
        Bundle state = new Bundle();
        before.pause().saveInstanceState(state).stop().destroy();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup(state).get();
        // shown must find each of the three types with a view in the rebuilt activity, so each was
        // recreated, unlike the shop's buy dialog, which closes.
        for (Class<? extends Fragment> type : Arrays.asList(MainLeaderBoardDialog.class, PredictionDialog.class, UserDesignedQuestionDialog.class))
            shown(host, type);
    }

    private static QuestionEditorActivity openEditor(MainPageActivity main, int category) {
        // The category is 1-based and maps to row category - 1.
        main.findViewById(R.id.mck_img_question).performClick();
        QuestionFactoryDialog factory = dialog(QuestionFactoryDialog.class);
        RecyclerView categories = rows(factory.findViewById(R.id.qfd_rcv_categories));
        row(categories, category - 1).performClick();
        QuestionEditorActivity editor = Host.follow(main, QuestionEditorActivity.class);
        TermAndConditionDialog terms = dialog(TermAndConditionDialog.class);
        // The editor opens with a terms dialog whose intro text is filled in later. The exact text
        // is awaited before closing, so the close is not pressed on an empty dialog.
        Host.await("terms", () -> text(terms.getWindow().getDecorView(), R.id.tacd_txt_intru).equals("سوال باید درست باشد."));
        terms.findViewById(R.id.tacd_btn_close).performClick();
        return editor;
    }

    private static void answers(Activity editor, String... answers) {
        // Fills the four answer fields in order. Fewer than four answers throw
        // ArrayIndexOutOfBoundsException, and any extra answers are ignored.
        int[] ids = {R.id.qe_txt_ans_1, R.id.qe_txt_ans_2, R.id.qe_txt_ans_3, R.id.qe_txt_ans_4};
        for (int k = 0; k < 4; k++) ((EditText) editor.findViewById(ids[k])).setText(answers[k]);
    }

    @Test
    public void aWrittenQuestionIsSubmittedForReview() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        QuestionEditorActivity editor = openEditor(main, 1);
        ((EditText) editor.findViewById(R.id.qe_img_question_box)).setText("کدام تیم اولین لیگ برتر ایران را برد؟");
        answers(editor, "پرسپولیس", "استقلال", "سپاهان", "ذوب‌آهن");
        // A valid text question shows the submitted message and finishes the editor.
        editor.findViewById(R.id.aqe_btn_submit).performClick();
        assertEquals(editor.getString(R.string.messQuestionSubmited), message());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aQuestionWithIdenticalAnswersIsRefused() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        QuestionEditorActivity editor = openEditor(main, 2);
        ((EditText) editor.findViewById(R.id.qe_img_question_box)).setText("قهرمان ۲۰۲۲؟");
        // The first and third answers are equal, so the submission is refused with the
        // same-answers message.
        answers(editor, "آرژانتین", "فرانسه", "آرژانتین", "کرواسی");
        editor.findViewById(R.id.aqe_btn_submit).performClick();
        assertEquals(editor.getString(R.string.messAnswersAreSame), message());
    }

    /** Robolectric 4.18.1 decodes images from streams but has no decoder for the file descriptor an image Uri opens to. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Replaces the native create call for a file descriptor. The descriptor is wrapped in a
         * FileInputStream and decoded through the stream path with a 4096-byte buffer, while
         * length and preferAnimation go unused.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
        }
    }

    /** The gallery picker that the editor's picture button starts, with the reading permission granted. */
    private static CameraTempActivity picker(QuestionEditorActivity editor) {
        // The storage permission is granted before the tap, so the button's path does not depend
        // on a permission prompt. Host.follow returns the started CameraTempActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.aqe_btn_choose_pic).performClick();
        return Host.follow(editor, CameraTempActivity.class);
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void aPictureQuestionTakesItsPictureFromTheGallery() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        QuestionEditorActivity editor = openEditor(main, 3);
        CameraTempActivity picker = picker(editor);
        // An 800 by 600 RGB PNG, all black because a new BufferedImage is zero-filled, is written
        // to a temp file so the decode runs on real image bytes.
        File png = File.createTempFile("stadium", ".png");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
        // The picker's chooser intent is answered with RESULT_OK and the file's Uri. The editor
        // then tags the picture view ImageChanged, which the wait uses as the sign of success.
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Host.await("picture chosen", () -> "ImageChanged".equals(editor.findViewById(R.id.qe_img_pic_question_box).getTag()));
        ((EditText) editor.findViewById(R.id.qe_txt_question_box)).setText("این ورزشگاه کجاست؟");
        answers(editor, "آزادی", "نقش جهان", "تختی", "یادگار امام");
        editor.findViewById(R.id.aqe_btn_submit).performClick();
        assertEquals(editor.getString(R.string.messQuestionSubmited), message());
    }

    @Test
    public void aFileThatIsNoPictureOrAPickerBackAfterTheProcessDiedChangesNothing() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        QuestionEditorActivity editor = openEditor(main, 3);
        CameraTempActivity picker = picker(editor);
        File notes = File.createTempFile("notes", ".txt");
        Files.write(notes.toPath(), "no picture".getBytes());
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().setData(Uri.fromFile(notes));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device's decoder: no picture in it, no bitmap
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, picked);
        // A file with no picture in it must finish the picker and leave the editor's picture tag
        // null.
        assertTrue(picker.isFinishing());
        assertNull(editor.findViewById(R.id.qe_img_pic_question_box).getTag());

        // a new process, where the system brings the picker back with its saved state to take the result
        Field builder = CameraTempActivity.class.getDeclaredField("builder");
        builder.setAccessible(true);
        builder.set(null, null);
        File png = File.createTempFile("stadium", ".png");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
        CameraTempActivity restored = Robolectric.buildActivity(CameraTempActivity.class).setup(new Bundle()).get();
        shadowOf(restored).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(restored.isFinishing());
    }

    @Test
    public void theUsersQuestionsShowUnderReviewAcceptedAndRejected() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        main.findViewById(R.id.mck_img_question).performClick();
        dialog(QuestionFactoryDialog.class).findViewById(R.id.qfd_btn_my_questions).performClick();
        View v = shown(main, UserDesignedQuestionDialog.class).getView();
        // Each status button replaces the list, which is checked by identity. The first row's
        // title is compared for under review, accepted and rejected, and the rejected row must
        // also show its reject reason.
        RecyclerView review = rows(v.findViewById(R.id.udqf_rcv_main));
        assertEquals("اولین گل تاریخ جام جهانی را چه کسی زد؟", text(review.getChildAt(0), R.id.uqi_txt_title));
        v.findViewById(R.id.udqd_btn_confirmed).performClick();
        Host.await("accepted", () -> v.findViewById(R.id.udqf_rcv_main) != review && ((RecyclerView) v.findViewById(R.id.udqf_rcv_main)).getChildCount() > 0);
        RecyclerView accepted = v.findViewById(R.id.udqf_rcv_main);
        assertEquals("جام جهانی ۲۰۰۲ در کدام قاره بود؟", text(accepted.getChildAt(0), R.id.uqi_txt_title));
        v.findViewById(R.id.udqd_btn_not_confirmed).performClick();
        Host.await("rejected", () -> v.findViewById(R.id.udqf_rcv_main) != accepted && ((RecyclerView) v.findViewById(R.id.udqf_rcv_main)).getChildCount() > 0);
        View rejected = ((RecyclerView) v.findViewById(R.id.udqf_rcv_main)).getChildAt(0);
        assertEquals("پیکان از کدام شهر است؟", text(rejected, R.id.uqi_txt_title));
        assertEquals("پاسخ نادرست", text(rejected, R.id.uqi_txt_reject_reason));
    }

    /** The answers slide in before a choice is taken. */
    private static void settled(Activity recheck) {
        // Only the second answer is checked, as a sample for all of them; it counts as done when
        // it has no animation or its animation has ended.
        View ans = recheck.findViewById(R.id.at_txt_ans_2);
        Host.await("answers in place", () -> ans.getAnimation() == null || ans.getAnimation().hasEnded());
    }

    @Test
    public void otherUsersQuestionsAreConfirmedSkippedOrRejected() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        main.findViewById(R.id.mck_img_question).performClick();
        dialog(QuestionFactoryDialog.class).findViewById(R.id.qfd_btn_recheck).performClick();
        QuestionRecheckActivity recheck = Host.follow(main, QuestionRecheckActivity.class);
        TextView question = recheck.findViewById(R.id.at_img_question_box);
        Host.await("first question", () -> question.getText().toString().equals("توپ فوتبال چند ضلعی دارد؟"));
        settled(recheck);
        // Submit confirms the first question. Deny opens the reason list for the second, and the
        // chosen reason rejects it.
        recheck.findViewById(R.id.aqe_btn_submit).performClick();
        Host.await("second question", () -> question.getText().toString().equals("کریمی به چه لقبی معروف است؟"));
        settled(recheck);
        recheck.findViewById(R.id.aqe_btn_deny).performClick();
        RecyclerView reasons = dialog(ChooseRejectReasonDialog.class).findViewById(R.id.ccd_rcv_main);
        // a tap while the list refreshes, before its rows know their positions, chooses nothing
        row(reasons, 1);
        reasons.getAdapter().notifyDataSetChanged();
        // This click lands on the stale child and must choose nothing. The bound row's click on
        // the next line then moves on to the third question.
        reasons.getChildAt(1).performClick();
        row(reasons, 1).performClick();
        Host.await("third question", () -> question.getText().toString().equals("بارسلونا در کدام ورزشگاه بازی می‌کند؟"));
        settled(recheck);
        // the reason list closed without a choice rejects nothing
        recheck.findViewById(R.id.aqe_btn_deny).performClick();
        // Dismissing without a choice and idling the main looper must leave the reason dialog as
        // the latest dialog, so no further dialog was opened.
        dialog(ChooseRejectReasonDialog.class).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChooseRejectReasonDialog);
        // The third question is skipped. With no questions left, the box is empty and the points
        // line must end in " 3".
        recheck.findViewById(R.id.aqe_btn_i_dont_know).performClick();
        Host.await("no more questions", () -> question.getText().toString().isEmpty());
        assertTrue(text(recheck.getWindow().getDecorView(), R.id.at_txt_user_pts).endsWith(" 3"));
    }
}
