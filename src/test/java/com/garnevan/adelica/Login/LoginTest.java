/*
 * Robolectric tests of the login paths: name and password, a new guest, Google sign-in, and a
 * saved guest who signs up or links a Google e-mail from the gift box or the profile. Helpers boot
 * the host and launch SplashActivity, wait for the login dialog or the main page, find dialogs and
 * nested fragments, and answer Google's sign-in activity with a built account. Results are checked
 * both on screen and in the user records held by Host.server, so the reward tests read the stored
 * coins before acting and compare afterwards.
 */
package com.garnevan.adelica.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Activitys.SplashActivity;
import com.garnevan.adelica.Dialogs.AdelSpeakDialog;
import com.garnevan.adelica.Dialogs.GetSomethingDialog;
import com.garnevan.adelica.Dialogs.GiftDialog;
import com.garnevan.adelica.Dialogs.LoginDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.ProfileDialog;
import com.garnevan.adelica.Dialogs.SignUpDialog;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9: log in, new guest, Google sign-in, and a guest's sign-up and Google e-mail. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The id that startAsSavedGuest writes to the userid preference, so the splash goes straight
     * to the main page. It is also the key the tests use to read that user's record from the
     * server.
     */
    static final long GUEST = 4;

    @After
    public void tearDown() {
        Host.shutdown();
    }

    /**
     * The one-element array hands the launched SplashActivity back to the caller, next to the
     * returned LoginDialog.
     */
    static LoginDialog startToLogin(SplashActivity[] splash) throws Exception {
        Host.boot();
        splash[0] = Host.launch(SplashActivity.class, new Intent());
        return Host.awaitFragment(splash[0], LoginDialog.class);
    }

    static MainPageActivity homePage(Activity from) {
        MainPageActivity main = Host.follow(from, MainPageActivity.class);
        // The username text counts as loaded once it is non-empty. text returns an empty string
        // while the view is still missing, so the wait does not throw.
        Host.await("home page", () -> text(main, R.id.mui_txt_username).length() > 0);
        Host.awaitAnswers(); // a user load still on its way would put back the user as it was before the test's change
        return main;
    }

    /** A new install whose user takes "new user" on the login dialog. */
    public static MainPageActivity startAsNewGuest() throws Exception {
        SplashActivity[] splash = new SplashActivity[1];
        startToLogin(splash).getView().findViewById(R.id.ld_btn_new_user).performClick();
        return homePage(splash[0]);
    }

    /** The guest of data.json coming back: its id is saved from an earlier start. */
    static MainPageActivity startAsSavedGuest() throws Exception {
        Host.boot();
        // Written after boot and before the launch, since the splash reads it while starting.
        HandleUnit.HandleApplication.SavePreferences(RuntimeEnvironment.getApplication(), "userid", String.valueOf(GUEST));
        return homePage(Host.launch(SplashActivity.class, new Intent()));
    }

    static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /**
     * Waits until the most recent dialog is of this type and showing. An older dialog of the same
     * type no longer counts once another has been shown after it.
     */
    static <T extends Dialog> T awaitDialog(Class<T> type) {
        Host.await(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        System.out.println("dialog: " + type.getSimpleName());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static String message(MessageDialog d) {
        return ((TextView) d.findViewById(R.id.msd_txt_message)).getText().toString();
    }

    static GiftDialog openGiftBox(MainPageActivity main) {
        main.findViewById(R.id.mck_img_gift).performClick();
        GiftDialog[] gift = new GiftDialog[1];
        // The assignment inside the condition keeps the newest search result. The gift dialog
        // counts only once its view exists and its list has at least one row.
        Host.await("GiftDialog", () -> (gift[0] = find(main.getSupportFragmentManager(), GiftDialog.class)) != null
                && gift[0].getView() != null && ((RecyclerView) gift[0].getView().findViewById(R.id.gd_rcv_main)).getChildCount() > 0);
        return gift[0];
    }

    /**
     * Depth-first: each fragment is tested before its own children, and a child's whole subtree is
     * searched before the next sibling. Returns null when nothing matches.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * RecyclerView binds only rows near the visible area, so each position is scrolled to and its
     * holder awaited before its title is compared with the string resource title.
     */
    static void tapGiftItem(GiftDialog gift, int title) {
        RecyclerView list = gift.getView().findViewById(R.id.gd_rcv_main);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int at = i;
            list.scrollToPosition(at);
            Host.await("gift item " + at, () -> list.findViewHolderForAdapterPosition(at) != null);
            View item = list.findViewHolderForAdapterPosition(at).itemView;
            if (((TextView) item.findViewById(R.id.gd_txt_title)).getText().toString().equals(gift.getString(title))) {
                item.performClick();
                return;
            }
        }
        // Reached only when no row's title matches, after every position has been visited.
        throw new AssertionError("no gift item " + gift.getString(title));
    }

    /** What Google's sign-in screen gives back for an account with this e-mail. */
    static Intent signedIn(String email) throws Exception {
        // The account is built from JSON carrying the e-mail as both address and identifier and an
        // expirationTime of "0". It is put under the extra from which the sign-in result is read.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"email\":\"" + email + "\",\"expirationTime\":\"0\",\"grantedScopes\":[\"email\"],\"obfuscatedIdentifier\":\"" + email + "\"}");
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** Google's sign-in activity started by the app answers with the account. */
    static void answerGoogleSignIn(Activity from, String email) throws Exception {
        Host.await("Google sign-in", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        // The app must have started Google's sign-in hub. receiveResult then delivers RESULT_OK
        // with the built account to the caller's result handler, as the real screen would.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", started.getComponent().getClassName());
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, signedIn(email));
    }

    static void fillSignUp(SignUpDialog d, String username, String password) {
        ((EditText) d.findViewById(R.id.sd_edt_username)).setText(username);
        ((EditText) d.findViewById(R.id.sd_edt_password)).setText(password);
        // Submits right after filling. The refusal test reuses one dialog because setText replaces
        // the earlier attempt's values.
        d.findViewById(R.id.sd_btn_signup).performClick();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheDialogStays() throws Exception {
        SplashActivity[] splash = new SplashActivity[1];
        LoginDialog login = startToLogin(splash);
        ((EditText) login.getView().findViewById(R.id.ld_edt_username)).setText("ali");
        ((EditText) login.getView().findViewById(R.id.ld_edt_password)).setText("wrongpass1");
        login.getView().findViewById(R.id.ld_btn_login).performClick();
        MessageDialog refused = awaitDialog(MessageDialog.class);
        // A wrong password produces the invalid-credentials message, while the login dialog stays
        // open and no activity is started.
        assertEquals(splash[0].getString(R.string.messUsernameOrPasswordNotValid), message(refused));
        assertTrue(login.getDialog().isShowing());
        assertNull(shadowOf(splash[0]).peekNextStartedActivity());
    }

    /** The splash restored (a rotation, a process brought back) while the login dialog is up: the restored one closes, the splash opens it again and the login goes on. */
    @Test
    public void aLoginAfterARotationReachesTheHomePage() throws Exception {
        Host.boot();
        // Built outside Host.launch so this first splash can be paused, saved to a Bundle and
        // destroyed by hand.
        ActivityController<SplashActivity> before = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
        Host.awaitFragment(before.get(), LoginDialog.class);
        Bundle state = new Bundle();
        before.pause().saveInstanceState(state).stop().destroy();
        // The new splash is set up from the saved Bundle. The login dialog awaited here is the one
        // it ends up showing, and the login proceeds from it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup(state).get();
        LoginDialog login = Host.awaitFragment(splash, LoginDialog.class);
        ((EditText) login.getView().findViewById(R.id.ld_edt_username)).setText("ali");
        ((EditText) login.getView().findViewById(R.id.ld_edt_password)).setText("alipass123");
        login.getView().findViewById(R.id.ld_btn_login).performClick();
        assertEquals("ali", text(homePage(splash), R.id.mui_txt_username));
    }

    @Test
    public void aNewGuestReachesTheMainPageWhereTheTutorialBegins() throws Exception {
        MainPageActivity main = startAsNewGuest();
        String name = text(main, R.id.mui_txt_username);
        // A guest name is a fixed prefix, an underscore and exactly five digits, and the server
        // must hold the same name for the new user's id.
        assertTrue(name, name.matches("مهمان_\\d{5}"));
        assertEquals(name, Host.server.user(PublicFunctions.user_info.getId()).get("username").getAsString());
        // The tutorial begins with an AdelSpeakDialog whose first text is checked.
        AdelSpeakDialog welcome = awaitDialog(AdelSpeakDialog.class);
        assertEquals("به عادلیکا خوش آمدی!", ((TextView) welcome.findViewById(R.id.asd_txt_text)).getText().toString());
    }

    @Test
    public void googleSignInLogsInTheUserOfThatEmail() throws Exception {
        SplashActivity[] splash = new SplashActivity[1];
        startToLogin(splash).getView().findViewById(R.id.ld_btn_google_login).performClick();
        // The e-mail given back belongs to the server's user with id 2, named sara.
        answerGoogleSignIn(splash[0], "sara@example.com");
        MainPageActivity main = homePage(splash[0]);
        assertEquals("sara", text(main, R.id.mui_txt_username));
        assertEquals(2, PublicFunctions.user_info.getId());
    }

    @Test
    public void aGuestSignsUpFromTheGiftBoxAndGetsTheReward() throws Exception {
        MainPageActivity main = startAsSavedGuest();
        // Read before the sign-up so the reward can be checked as a difference.
        int coins = Host.server.user(GUEST).get("coins").getAsInt();
        tapGiftItem(openGiftBox(main), R.string.txtSignupCompelete);
        fillSignUp(awaitDialog(SignUpDialog.class), "nima_fc", "nimapass123");
        GetSomethingDialog reward = awaitDialog(GetSomethingDialog.class);
        assertEquals(PublicFunctions.giftRewards.getSign_up() + " تا سکه بردی",
                ((TextView) reward.findViewById(R.id.gsd_txt_description)).getText().toString());
        reward.findViewById(R.id.gsd_btn_ok).performClick();
        // After OK, the home page reloads and shows the new username.
        Host.await("home reloaded", () -> text(main, R.id.mui_txt_username).equals("nima_fc"));
        JsonObject stored = Host.server.user(GUEST);
        // Sign-up stores status 2, where a guest has 1 (checked in the next test), and raises
        // coins by exactly the sign-up reward: for example, 100 coins plus a reward of 50 must be
        // stored as 150.
        assertEquals(2, stored.get("status").getAsInt());
        assertEquals(coins + PublicFunctions.giftRewards.getSign_up(), stored.get("coins").getAsInt());
        assertEquals(stored.get("coins").getAsString(), text(main, R.id.mtb_txt_coin_rang));
    }

    @Test
    public void aSignUpWithoutUsernameShortPasswordOrTakenUsernameIsRefused() throws Exception {
        MainPageActivity main = startAsSavedGuest();
        main.findViewById(R.id.mui_img_avatar).performClick();
        ProfileDialog profile = awaitDialog(ProfileDialog.class);
        // The profile's username fills in after its load, and for this guest the sign-up layout is
        // visible.
        Host.await("profile", () -> ((TextView) profile.findViewById(R.id.pd_txt_username)).getText().toString().equals("nima"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.pd_lay_signup).getVisibility());
        profile.findViewById(R.id.pd_btn_signup).performClick();
        SignUpDialog signUp = awaitDialog(SignUpDialog.class);
        // Each row holds a username, a password and the expected message: an empty username, a
        // 7-character password, and the name ali, which the server already has.
        String[][] refused = {{"", "nimapass123", main.getString(R.string.messUserNameIsInvalid)},
                {"nima_fc", "short12", main.getString(R.string.messPasswordMust8Chars)},
                {"ali", "nimapass123", main.getString(R.string.messUsernameExists)}};
        for (String[] r : refused) {
            fillSignUp(signUp, r[0], r[1]);
            MessageDialog m = awaitDialog(MessageDialog.class);
            assertEquals(r[2], message(m));
            // Each message is closed, and the sign-up dialog must still be showing so the next
            // attempt reuses it.
            m.findViewById(R.id.msd_btn_ok).performClick();
            assertTrue(signUp.isShowing());
        }
        // None of the refused attempts changed the stored status from its guest value of 1.
        assertEquals(1, Host.server.user(GUEST).get("status").getAsInt());
    }

    @Test
    public void theGiftBoxGoogleItemLinksTheGoogleEmail() throws Exception {
        MainPageActivity main = startAsSavedGuest();
        int coins = Host.server.user(GUEST).get("coins").getAsInt();
        tapGiftItem(openGiftBox(main), R.string.txtGoogleSignIn);
        // This time sign-in starts from the main page, so the result is delivered there.
        answerGoogleSignIn(main, "nima.fc@gmail.com");
        MessageDialog linked = awaitDialog(MessageDialog.class);
        // The linking message names the e-mail, and after OK the reward dialog follows.
        assertTrue(message(linked), message(linked).contains("nima.fc@gmail.com"));
        linked.findViewById(R.id.msd_btn_ok).performClick();
        GetSomethingDialog reward = awaitDialog(GetSomethingDialog.class);
        assertEquals(PublicFunctions.giftRewards.getGoogle_sign_in() + " تا سکه بردی",
                ((TextView) reward.findViewById(R.id.gsd_txt_description)).getText().toString());
        JsonObject stored = Host.server.user(GUEST);
        // The e-mail is stored for the guest, and coins rise by exactly the Google sign-in reward.
        assertEquals("nima.fc@gmail.com", stored.get("email").getAsString());
        assertEquals(coins + PublicFunctions.giftRewards.getGoogle_sign_in(), stored.get("coins").getAsInt());
    }
}
