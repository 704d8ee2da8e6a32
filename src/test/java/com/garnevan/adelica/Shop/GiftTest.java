/*
 * Robolectric tests drive the home screen's gift box, timely gift, achievements, news and public
 * message dialogs, and push handling, all against a server reached through Host. They check both
 * the coins stored on that server and the text the dialogs show. Most tests log in through
 * AppStartTest, open something by clicking a home view, then poll with Host.await, because replies
 * and list binding finish later than the click. giftList and tapGift are the shared way into the
 * gift box: they find the GiftDialog among nested fragments, then click a row whose title matches.
 * Host.shutdown runs after every test.
 */
package com.garnevan.adelica.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garnevan.adelica.Activitys.AppStartTest;
import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Activitys.SplashActivity;
import com.garnevan.adelica.Clan.ClanWarTest;
import com.garnevan.adelica.Dialogs.AchievementsDialog;
import com.garnevan.adelica.Dialogs.GetSomethingDialog;
import com.garnevan.adelica.Dialogs.GiftDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NewsDialog;
import com.garnevan.adelica.Dialogs.PublicMessageDialog;
import com.garnevan.adelica.Dialogs.RewardCodeDialog;
import com.garnevan.adelica.Dialogs.SendErrorDialog;
import com.garnevan.adelica.Dialogs.WinCoinAndMoneyDialog;
import com.garnevan.adelica.Fragments.GameHistoryFragment;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.pushpole.sdk.PushPole;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimeZone;

/** Issue 17: the gift box, the timely gift, achievements, news and public messages, and the achievements push. */
@Config(qualifiers = "w360dp-h1400dp")
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    /**
     * JUnit runs this after each test whether it passed or failed, so a test that booted Host
     * itself is also shut down.
     */
    @After
    public void tearDown() {
        Host.shutdown();
    }

    private static <T extends Dialog> T awaitDialog(Class<T> type) {
        // Delegates to ShopTest so both test classes wait for a dialog in the same way.
        return ShopTest.awaitDialog(type);
    }

    private static String text(Dialog dialog, int id) {
        // A wrong id gives a NullPointerException, and an id that is not a TextView gives a
        // ClassCastException, so a changed layout fails loudly here.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A list whose rows are bound to their current positions, as a finger finds them. */
    private static boolean settled(RecyclerView list) {
        // A pending adapter update or a requested layout means rows may still show their old
        // binding; right after notifyDataSetChanged, for example, this returns false.
        if (list.hasPendingAdapterUpdates() || list.isLayoutRequested()) return false;
        // A child whose adapter position is NO_POSITION is not tied to any item yet, so a tap on
        // it could not reach one.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAdapterPosition(list.getChildAt(i)) == RecyclerView.NO_POSITION) return false;
        return true;
    }

    private static int coins(long id) {
        // Reads the coins stored on the server rather than the home label, so assertions check
        // what was actually paid; ali starts at 500 in these tests.
        return Host.server.user(id).get("coins").getAsInt();
    }

    /** Opens home's gift box and gives its list once it has rows. */
    private static RecyclerView giftList(MainPageActivity main) {
        // The gift box is found among fragments rather than shown dialogs, so awaitDialog is not
        // used for it.
        main.findViewById(R.id.mck_img_gift).performClick();
        // The one-element array lets the lambda hand back what it found, since a lambda can only
        // capture effectively final locals.
        GiftDialog[] gift = new GiftDialog[1];
        Host.await("GiftDialog", () -> {
            // Only fragments that have a view are searched, and only a GiftDialog with its own
            // view counts.
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f.getView() != null)
                    for (Fragment c : f.getChildFragmentManager().getFragments())
                        if (c instanceof GiftDialog && c.getView() != null) gift[0] = (GiftDialog) c;
            // Waiting for at least one row lets callers read titles immediately after this
            // returns.
            return gift[0] != null && ((RecyclerView) gift[0].getView().findViewById(R.id.gd_rcv_main)).getChildCount() > 0;
        });
        return gift[0].getView().findViewById(R.id.gd_rcv_main);
    }

    /** Opens home's gift box and taps the item with the given title. */
    private static void tapGift(MainPageActivity main, int title) {
        // Only rows currently laid out are searched; an item scrolled out of view is not found and
        // the AssertionError below is thrown.
        RecyclerView list = giftList(main);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.gd_txt_title)).getText().toString().equals(main.getString(title))) {
                list.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no gift item " + main.getString(title));
    }

    /** A row that scrolls out and comes back for another item shows that item's reward, or hides a zero one. */
    @Test
    @Config(qualifiers = "w360dp-h320dp")
    public void everyRowShowsItsOwnRewardAsTheListScrolls() throws Exception {
        // The short h320dp screen makes the list taller than its window, so scrolling recycles
        // rows for other items.
        RecyclerView list = giftList(AppStartTest.startAndLogIn("ali", "alipass123"));
        // Twelve steps of a third of the height each cover four list heights; once the end is
        // reached scrollBy moves nothing and the same rows are checked again.
        for (int step = 0; step < 12; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // A reward of "0" must hide the reward layout and any other value must show it, so
                // a recycled row cannot keep the previous item's visibility.
                boolean none = ((TextView) row.findViewById(R.id.gd_txt_reward)).getText().toString().equals("0");
                assertEquals(none ? View.GONE : View.VISIBLE, row.findViewById(R.id.gd_lay_reward).getVisibility());
            }
            list.scrollBy(0, list.getHeight() / 3);
        }
    }

    private static void sendCode(RewardCodeDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.rcd_edt_code)).setText(code);
        dialog.findViewById(R.id.rcd_btn_send).performClick();
    }

    @Test
    public void aGoodRewardCodePaysItsReward() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        tapGift(main, R.string.txtInputGiftCode);
        sendCode(awaitDialog(RewardCodeDialog.class), "adelica100");
        assertEquals("۱۰۰ سکه", text(awaitDialog(GetSomethingDialog.class), R.id.gsd_txt_title));
        // The code pays 100 coins: 500 becomes 600.
        assertEquals(600, coins(1));
    }

    /** The main page rebuilt from its saved state (a rotation): the paid code's coins reach the rebuilt home. */
    @Test
    public void aRewardCodeOnARebuiltMainPageReachesItsHome() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        Bundle state = new Bundle();
        // The page's state is saved into the Bundle and the page destroyed, then a new page is
        // built from that Bundle, as a rotation does.
        ClanWarTest.page(main, null).saveInstanceState(state).pause().stop().destroy();
        MainPageActivity again = ClanWarTest.page(main, state).get();
        tapGift(again, R.string.txtInputGiftCode);
        sendCode(awaitDialog(RewardCodeDialog.class), "adelica100");
        awaitDialog(GetSomethingDialog.class).dismiss();
        // The label on the rebuilt page is polled because the reward reaches it after the dialog
        // closes; 500 plus 100 gives 600.
        Host.await("coins on the rebuilt home", () -> ((TextView) again.findViewById(R.id.mtb_txt_coin_rang)).getText().toString().equals("600"));
    }

    @Test
    public void anEmptyOrUnknownRewardCodeIsRefused() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        tapGift(main, R.string.txtInputGiftCode);
        RewardCodeDialog codes = awaitDialog(RewardCodeDialog.class);
        // A lone space gets the same prompt as empty input, so blank input is treated as empty.
        sendCode(codes, " ");
        assertEquals("لطفا کد هدیه را وارد کنید", text(awaitDialog(MessageDialog.class), R.id.msd_txt_message));
        sendCode(codes, "NOSUCHCODE");
        // The refusal for an unknown code arrives later, so the latest dialog is polled; the coins
        // stay at 500 afterwards.
        Host.await("refusal", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && text(ShadowDialog.getLatestDialog(), R.id.msd_txt_message).equals("کد وارد شده معتبر نیست"));
        assertEquals(500, coins(1));
    }

    @Test
    public void supportAndInstagramArePaidOnReturn() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        tapGift(main, R.string.lblSupportUs);
        // Peeking leaves the started activity queued, so its intent can be handed back as a result
        // below.
        Intent store = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals("myket://comment?id=com.garnevan.adelica", store.getDataString());
        // The result is RESULT_CANCELED yet the reward is still paid, so payment follows the
        // return and not the result code: 500 plus 30 gives 530.
        shadowOf(main).receiveResult(store, Activity.RESULT_CANCELED, null);
        GetSomethingDialog support = awaitDialog(GetSomethingDialog.class);
        assertEquals("جایزه حمایت از ما", text(support, R.id.gsd_txt_title));
        assertEquals(530, coins(1));
        support.dismiss();
        tapGift(main, R.string.lblInstagram);
        Intent insta = shadowOf(main).peekNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(insta, Activity.RESULT_CANCELED, null);
        assertEquals("جایزه پیوستن به اینستاگرام", text(awaitDialog(GetSomethingDialog.class), R.id.gsd_txt_title));
        // The Instagram item pays another 30: 530 becomes 560.
        assertEquals(560, coins(1));
    }

    /** On a device without the store app the support item leaves the gift box as it is, and pays nothing. */
    @Test
    public void supportWithNoStoreAppOnTheDevicePaysNothing() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, as on a device without the store app.
        shadowOf(main.getApplication()).checkActivities(true);
        tapGift(main, R.string.lblSupportUs);
        // Coins stay at 500, so the failed start pays nothing.
        assertEquals(500, coins(1));
    }

    @Test
    public void theVideoItemPaysThroughTheAd() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        tapGift(main, R.string.lblShowAdv);
        assertEquals("جایزه مشاهده تبلیغ", text(awaitDialog(GetSomethingDialog.class), R.id.gsd_txt_title));
        // The ad pays 20 coins: 500 becomes 520.
        assertEquals(520, coins(1));
    }

    @Test
    public void afterTheLastAdTheVideoItemSaysWhenTheNextComes() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // a device outside the server's zone
        try {
            // Host is booted directly instead of through startAndLogIn so the server can be
            // changed before login, leaving this user one ad.
            Host.boot();
            Host.server.change(1, "video", 1);
            MainPageActivity main = AppStartTest.logIn("ali", "alipass123");
            tapGift(main, R.string.lblShowAdv);
            awaitDialog(GetSomethingDialog.class).dismiss();
            // The second tap is only meaningful once the client's own count of remaining ads has
            // dropped to zero.
            Host.await("no ads left", () -> PublicFunctions.user_info.getVideo() == 0);
            tapGift(main, R.string.lblShowAdv);
            String wait = text(awaitDialog(MessageDialog.class), R.id.msd_txt_message);
            // Both texts are accepted because the remaining wait can read as 59 minutes or as a
            // full hour, depending on how much time passes between watching and asking.
            assertTrue(wait, wait.equals("برای مشاهده تبلیغ بیشتر 59 دقیقه دیگر مراجعه نمایید")
                    || wait.equals("برای مشاهده تبلیغ بیشتر 1 ساعت 0 دقیقه دیگر مراجعه نمایید"));
        } finally {
            // The default zone is process-wide, so it is restored even when the test fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theInviteTextCarriesTheReferralId() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        tapGift(main, R.string.txtInviteFriends);
        // The invite item starts a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the referral id minus its first character.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(PublicFunctions.user_info.getRef_id().substring(1)));
    }

    @Test
    public void aBugReportAndACommentReachTheInbox() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        // Each item runs the same flow, and its success message is dismissed before the next tap
        // so awaitDialog finds the new one.
        for (int item : new int[]{R.string.txtReport, R.string.txtComment}) {
            tapGift(main, item);
            SendErrorDialog send = awaitDialog(SendErrorDialog.class);
            ((EditText) send.findViewById(R.id.sed_edt_message)).setText("text " + item);
            send.findViewById(R.id.sed_btn_send).performClick();
            MessageDialog done = awaitDialog(MessageDialog.class);
            assertEquals(main.getString(R.string.messOperationSucceed), text(done, R.id.msd_txt_message));
            done.dismiss();
        }
        assertEquals(2, Host.server.inbox().size());
        // The inbox keeps arrival order, so index 1 is the comment; the string resource id inside
        // each message keeps the two texts distinct.
        assertEquals("text " + R.string.txtComment, Host.server.inbox().get(1).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void theTimelyGiftPaysThroughTheAdAndStartsTheCountdown() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        View gift = main.findViewById(R.id.mgk_btn_timely_gift);
        // The button's tag is "1" while the gift can be taken and becomes "0" after it is claimed.
        Host.await("gift ready", () -> "1".equals(gift.getTag()));
        gift.performClick();
        WinCoinAndMoneyDialog won = awaitDialog(WinCoinAndMoneyDialog.class);
        // The timely gift pays 20 coins: 500 becomes 520.
        assertEquals(520, coins(1));
        won.findViewById(R.id.wcamd_btn_ok).performClick();
        TextView timer = main.findViewById(R.id.mgk_txt_timely_gift_timer);
        // The countdown starts just under an hour, so its first reading begins with "0:59:".
        Host.await("countdown", () -> timer.getVisibility() == View.VISIBLE && timer.getText().toString().startsWith("0:59:"));
        assertEquals("0", gift.getTag());
    }

    @Test
    public void aFinishedAchievementIsClaimedAndTheListReloads() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("reza", "rezapass123");
        main.findViewById(R.id.mck_img_quests).performClick();
        AchievementsDialog quests = awaitDialog(AchievementsDialog.class);
        RecyclerView list = quests.findViewById(R.id.ad_rcv_main);
        // reza's list shows three achievements once its rows are bound.
        Host.await("achievements", () -> settled(list) && list.getChildCount() == 3);
        // a tap while the list refreshes, before its rows know their positions, claims nothing
        list.getAdapter().notifyDataSetChanged();
        // This tap lands while rows have no adapter position, which is the case the comment above
        // says must claim nothing.
        list.getChildAt(0).findViewById(R.id.ai_btn_claim).performClick();
        Host.await("achievements", () -> settled(list));
        // the list reloaded after the claim shows no reward for one that now has none
        for (String reward : new String[]{"coin_reward", "cash_reward", "level_gain_reward"}) Host.server.changeAchievement(3, reward, 0);
        View first = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.ai_txt_title);
            if (title.getText().toString().equals("ده برد"))
                assertEquals("4/10", ((TextView) list.getChildAt(i).findViewById(R.id.ai_txt_progress)).getText().toString());
            if (title.getText().toString().equals("اولین برد")) first = list.getChildAt(i);
        }
        // first is null, and this throws, if no row has that title on screen.
        first.findViewById(R.id.ai_btn_claim).performClick();
        // Claiming reloads the user; 850 must appear both in the client's user info and on the
        // server.
        Host.await("user reloaded", () -> PublicFunctions.user_info.getCoins() == 850);
        assertEquals(850, coins(3));
        Host.await("list reloaded", () -> {
            // The reload is detected when achievement 1 comes back from the server marked as
            // claimed.
            for (int i = 0; i < PublicFunctions.achievementItems.size(); i++)
                if (PublicFunctions.achievementItems.get(i).getId() == 1) return PublicFunctions.achievementItems.get(i).getIs_claimed() == 1;
            return false;
        });
        Host.await("rows rebound", () -> settled(list));
        // After the rows rebind, the zeroed achievement must show blank reward texts rather than
        // numbers.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.ai_txt_title)).getText().toString().equals("دروازه بسته"))
                for (int reward : new int[]{R.id.ai_txt_reward_1, R.id.ai_txt_reward_2})
                    assertEquals("", ((TextView) list.getChildAt(i).findViewById(reward)).getText().toString());
    }

    @Test
    public void newsListsMessagesByTypeAndAnswersAJoinRequest() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("reza", "rezapass123");
        Host.server.send(7, 3, "پیام تازه");
        main.findViewById(R.id.mck_img_news).performClick();
        NewsDialog news = awaitDialog(NewsDialog.class);
        RecyclerView list = news.findViewById(R.id.md_rcv_main);
        // A row with an accept button is a join request, while rows with a subject are news.
        Host.await("join request row", () -> settled(list) && list.findViewById(R.id.bri_btn_accept) != null);
        assertTrue(list.findViewById(R.id.ni_txt_subject) != null);
        // a message of a type this version doesn't know shows as news
        Host.await("the new message", () -> settled(list) && list.getChildAt(0).findViewById(R.id.ni_txt_subject) != null
                && ((TextView) list.getChildAt(0).findViewById(R.id.ni_txt_subject)).getText().toString().equals("پیام تازه"));
        list.findViewById(R.id.bri_btn_accept).performClick();
        // Accepting removes the request row while other rows remain, so an empty list does not
        // pass by accident.
        Host.await("request answered", () -> list.getChildCount() > 0 && list.findViewById(R.id.bri_btn_accept) == null);
    }

    private static List<Dialog> shownSince(int before) {
        // The shown-dialog list keeps growing during a test, so a sublist from a saved size holds
        // only the dialogs shown after that point.
        return ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void publicMessagesAreShownOnceEachAtTheStart() throws Exception {
        AppStartTest.startAndLogIn("ali", "alipass123");
        Host.await("public message", () -> shownSince(0).stream().anyMatch(d -> d instanceof PublicMessageDialog));
        Dialog shown = shownSince(0).stream().filter(d -> d instanceof PublicMessageDialog).findFirst().get();
        // Tapping OK is what marks the public message as read.
        shown.findViewById(R.id.pmd_btn_ok).performClick();

        int again = ShadowDialog.getShownDialogs().size();
        MainPageActivity next = AppStartTest.restart();
        // The private messageItems field is read by reflection; once it is set, the restarted page
        // has loaded its messages, and only then does the absence of a PublicMessageDialog prove
        // anything.
        Field read = MainPageActivity.class.getDeclaredField("messageItems");
        read.setAccessible(true);
        Host.await("public messages read", () -> {
            try {
                return read.get(next) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(shownSince(again).stream().anyMatch(d -> d instanceof PublicMessageDialog));
    }

    @Test
    public void anAchievementsPushReachesBothListenersAndReloadsTheList() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        ShadowLog.clear();
        // The log and list are cleared so the reload after the push and its log lines can be told
        // apart from login.
        PublicFunctions.achievementItems.clear();
        PushPole.sendAdvancedNotifToUser(main, PushPole.getId(main),
                "{\"show_app\":\"false\",\"custom_content\":{\"message\":{\"type\":\"AchievmentsUpdate\"}}}");
        Host.await("achievements reloaded", () -> PublicFunctions.achievementItems.size() == 3
                && ShadowLog.getLogsForTag("Pushe").stream().anyMatch(l -> l.msg.equals("Achievments Updated")));
        // Two "Custom json Message" entries show that the same push reached both listeners.
        assertEquals(2, ShadowLog.getLogsForTag("Pushe").stream().filter(l -> l.msg.startsWith("Custom json Message")).count());
        // messageItems is set to null so the reload caused by the News push becomes visible.
        PublicFunctions.messageItems = null;
        PushPole.sendAdvancedNotifToUser(main, PushPole.getId(main), "{\"show_app\":\"false\",\"custom_content\":{\"message\":{\"type\":\"News\"}}}");
        Host.await("news reloaded", () -> PublicFunctions.messageItems != null);

        // a tapped notification starts the app on the match history
        MainPageActivity opened = Host.follow(Host.launch(SplashActivity.class, new Intent().putExtra("ShowNotification", "True")), MainPageActivity.class);
        Host.awaitFragment(opened, GameHistoryFragment.class);
        // After a notification launch the pager must sit on its first page, where the match
        // history fragment was awaited.
        assertEquals(0, ((ViewPager) opened.findViewById(R.id.mpViewPager)).getCurrentItem());
    }
}
