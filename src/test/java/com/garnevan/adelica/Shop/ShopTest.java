/*
 * Drives the shop end to end under Robolectric. Each test logs a test account in through
 * AppStartTest, opens the shop tab or a home button, and taps through the dialogs the app shows.
 * It then checks both the text on screen and the balances kept by Host.server. Views are found by
 * walking the view tree with views and titled rather than by adapter state, plain dialogs are read
 * from ShadowDialog's shown list, and the buy dialog, a fragment, is found by searching fragment
 * managers recursively. Every wait is a Host.await on a condition, and tearDown calls
 * Host.shutdown after each test.
 */
package com.garnevan.adelica.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.AppStartTest;
import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.GameChargeDialog;
import com.garnevan.adelica.Dialogs.GetSomethingDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.PaymentBottomSheet;
import com.garnevan.adelica.Dialogs.ShopConfirmDialog;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.Models.ShopDialog;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ir.mservices.market.InAppBillingService;

/** Issue 16: the shop tab, buying with coins, cash and money (market and ZarinPal), and the game charge. */
/** A tall screen, so the whole shop and its grid are on it. */
@Config(qualifiers = "w360dp-h1400dp")
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Runs after each test whether it passed or threw, so Host is shut down even when an assertion
     * fails midway.
     */
    @After
    public void tearDown() {
        Host.shutdown();
    }

    /**
     * Presses the fifth bottom-bar button, which the wait shows to be the shop tab. Returns only
     * once the shop list has at least one sni_lay_main row, so callers can search rows by title at
     * once.
     */
    private static MainPageActivity openShop(String user, String password) throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn(user, password);
        main.findViewById(R.id.cnb_btn_pos_5).performClick();
        Host.await("shop rows", () -> views(main.findViewById(R.id.sf_rcv_Item), R.id.sni_lay_main).size() > 0);
        return main;
    }

    /**
     * Depth-first search from root that collects every view with the id, root included. A null
     * root gives an empty list, so an await that polls a list not yet found simply sees zero
     * matches instead of throwing.
     */
    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root == null) return found;
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    /** The view `id` of the list row whose `titleId` text is `title`. */
    private static View titled(View root, int id, int titleId, String title) {
        // The first title in depth-first order that equals the text wins, so of duplicate titles
        // the topmost one found is used. The climb stops at the child directly under the
        // RecyclerView, the row's own root, which is returned if it has the wanted id and
        // otherwise searched for it.
        for (View t : views(root, titleId))
            if (((TextView) t).getText().toString().equals(title)) {
                View row = t;
                while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
                return row.getId() == id ? row : row.findViewById(id);
            }
        // Reached only when no title matches, and it fails the test with the missing title in the
        // message.
        throw new AssertionError("no " + title);
    }

    /** The newest showing dialog of the type (the home tutorial's speech may open over it). */
    static <T extends Dialog> T awaitDialog(Class<T> type) {
        // A one-slot array, because the lambda may only capture effectively final locals; it
        // carries the match out of the await condition.
        Object[] found = new Object[1];
        Host.await(type.getSimpleName(), () -> {
            // Reset on every poll so a dialog dismissed between polls is not returned; the loop
            // keeps the last showing match in the list.
            found[0] = null;
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (type.isInstance(d) && d.isShowing()) found[0] = d;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /**
     * ShopConfirmDialog is a fragment and is not in ShadowDialog's list, so it is looked up
     * through the fragment managers. The assignment inside the condition keeps the fragment that
     * satisfied it.
     */
    private static ShopConfirmDialog awaitConfirm(MainPageActivity main) {
        Object[] found = new Object[1];
        Host.await("ShopConfirmDialog", () -> (found[0] = find(main.getSupportFragmentManager())) != null);
        return (ShopConfirmDialog) found[0];
    }

    /**
     * Returns the first ShopConfirmDialog that already has a view, so callers can click into it.
     * It descends only into fragments that have a view, so a fragment without one is skipped along
     * with all its children.
     */
    private static Fragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ShopConfirmDialog && f.getView() != null) return f;
            Fragment inner = f.getView() == null ? null : find(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /** Opens a category of the grid and taps one of its awards. */
    private static void tapAward(MainPageActivity main, String category, String award) {
        // The category tile opens a ShopDialog whose award list fills in later. The award is
        // looked for only after at least one si_prl_main row exists.
        titled(main.findViewById(R.id.sf_rcv_Item), R.id.sni_lay_main, R.id.sni_txt_title, category).performClick();
        ShopDialog shop = awaitDialog(ShopDialog.class);
        Host.await("awards", () -> views(shop.findViewById(R.id.sd_rcv_main), R.id.si_prl_main).size() > 0);
        titled(shop.findViewById(R.id.sd_rcv_main), R.id.si_prl_main, R.id.si_txt_title, award).performClick();
    }

    /** Special packages are taken by a tap on their row, as a finger would. */
    private static void tapPackage(MainPageActivity main, String title) {
        // The tap is a synthetic down and up pair sent to the RecyclerView, so the list's own
        // touch handling picks the row rather than a click listener being called directly.
        View item = titled(main.findViewById(R.id.sf_rcv_Item), View.NO_ID, R.id.ssoi_txt_title, title);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        RecyclerView list = (RecyclerView) item.getParent();
        // The row's left and top are relative to the RecyclerView, the same frame as events
        // dispatched to it; one pixel in keeps the point inside the row.
        float x = item.getLeft() + 1, y = item.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down by 10 ms at the same point with no move in between, which reads as a
        // short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Reads the balance from the server's record for the user id, not from the screen, so
     * assertions check what was charged or granted.
     */
    private static String coins(long id) {
        return Host.server.user(id).get("coins").getAsString();
    }

    @Test
    public void anAwardBoughtWithCashGivesItAndRefreshesTheBalances() throws Exception {
        // Account 1 has 500 coins before any purchase, as the unpaid market test below shows.
        // Buying the 500-coin award with cash must leave 500 + 500 = 1000 on the server.
        MainPageActivity main = openShop("ali", "alipass123");
        tapAward(main, "سکه", "500");
        awaitConfirm(main).getView().findViewById(R.id.scd_btn_buy).performClick();
        GetSomethingDialog got = awaitDialog(GetSomethingDialog.class);
        assertEquals("۵۰۰ سکه", ((TextView) got.findViewById(R.id.gsd_txt_title)).getText().toString());
        assertEquals("10", Host.server.user(1).get("cashs").getAsString());
        assertEquals("1000", coins(1));
        // The shop's top bar is a sibling of the list, reached through the list's parent. Its cash
        // field must catch up with the server's 10, which shows the balances were refreshed after
        // the purchase.
        TextView cash = ((View) main.findViewById(R.id.sf_rcv_Item).getParent()).findViewById(R.id.mtb_txt_cash_rang);
        Host.await("shop balances", () -> cash.getText().toString().equals("10"));
    }

    @Test
    public void anAwardTheUserCannotAffordSaysNotEnough() throws Exception {
        // Account 2 cannot afford this award, so the refusal message appears directly after the
        // tap with no confirm step, and the server still shows 300 coins.
        MainPageActivity main = openShop("sara", "sarapass123");
        tapAward(main, "پول", "10");
        MessageDialog refused = awaitDialog(MessageDialog.class);
        assertEquals(main.getString(R.string.messNotEnoughGold),
                ((TextView) refused.findViewById(R.id.msd_txt_message)).getText().toString());
        assertEquals("300", coins(2));
    }

    @Test
    public void aBoughtAvatarLeavesTheAwardsAfterItTitled() throws Exception {
        MainPageActivity main = openShop("ali", "alipass123");
        // The avatar is tapped by holder position 0 because it is shown without a title. Waiting
        // for position 2 first ensures three rows are laid out.
        titled(main.findViewById(R.id.sf_rcv_Item), R.id.sni_lay_main, R.id.sni_txt_title, "آواتار").performClick();
        RecyclerView list = awaitDialog(ShopDialog.class).findViewById(R.id.sd_rcv_main);
        Host.await("awards", () -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.si_prl_main).performClick(); // the avatar, shown without its title
        awaitConfirm(main).getView().findViewById(R.id.scd_btn_buy).performClick();
        awaitDialog(GetSomethingDialog.class);
        // The list must drop to two children and finish its layout before the titles are checked.
        // Each remaining title must then be visible, so no row rebound into the bought avatar's
        // place keeps that avatar's hidden title.
        Host.await("the avatar left the list", () -> list.getChildCount() == 2 && !list.isLayoutRequested());
        for (View title : views(list, R.id.si_txt_title)) assertEquals(View.VISIBLE, title.getVisibility());
    }

    @Test
    public void aPackageBoughtWithCashGivesItsAwards() throws Exception {
        // Account 3 takes the package by a touch on its row. The server then holds cash 10 and
        // 1800 coins.
        MainPageActivity main = openShop("reza", "rezapass123");
        tapPackage(main, "بسته طلایی");
        awaitConfirm(main).getView().findViewById(R.id.scd_btn_buy).performClick();
        GetSomethingDialog got = awaitDialog(GetSomethingDialog.class);
        assertEquals("بسته طلایی", ((TextView) got.findViewById(R.id.gsd_txt_title)).getText().toString());
        assertEquals("10", Host.server.user(3).get("cashs").getAsString());
        assertEquals("1800", coins(3));
        // PublicFunctions.user_info is the app's static copy of the user. Waiting on it shows the
        // local balances were reloaded, not only the server's.
        Host.await("balances", () -> PublicFunctions.user_info.getCashs() == 10);
    }

    @Test
    public void aMarketPurchaseGrantsNothingUnpaidAndTheAwardOncePaid() throws Exception {
        MainPageActivity main = openShop("ali", "alipass123");
        // Set after login, so it overrides what login loaded and sends the purchase down the
        // market billing path instead of the payment sheet.
        PublicFunctions.zarrinpalSupport = 0; // the server's choice when ZarinPal is not offered
        tapAward(main, "سکه", "2000");
        awaitConfirm(main).getView().findViewById(R.id.scd_btn_buy).performClick();
        // With billing not yet paid, the wait ends once a service connection is bound. No market
        // purchase screen may have been requested, and coins must stay at 500.
        Host.await("billing answered", () -> !shadowOf(main.getApplication()).getBoundServiceConnections().isEmpty());
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        assertEquals("500", coins(1));

        // With the billing service set to paid, the same award is bought again, and this time the
        // market's purchase screen is requested through an IntentSender.
        InAppBillingService.setPaid(true);
        tapAward(main, "سکه", "2000");
        awaitConfirm(main).getView().findViewById(R.id.scd_btn_buy).performClick();
        Host.await("market screen", () -> shadowOf(main).getLastIntentSenderRequest() != null);
        Intent market = shadowOf(main.getApplication()).getNextStartedActivity();
        // The token is read from the INAPP_PURCHASE_DATA JSON of the started intent and marked
        // paid on the server before the activity result is delivered with the request code the app
        // used.
        Host.server.pay(new JSONObject(market.getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken"));
        shadowOf(main).callOnActivityResult(shadowOf(main).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, market);
        GetSomethingDialog got = awaitDialog(GetSomethingDialog.class);
        assertEquals("۲۰۰۰ سکه", ((TextView) got.findViewById(R.id.gsd_txt_title)).getText().toString());
        // 500 + 2000 = 2500: the award was granted exactly once, on top of a balance the unpaid
        // attempt left unchanged.
        assertEquals("2500", coins(1));
    }

    @Test
    public void withZarinPalATomanPurchaseOpensThePaymentSheetAndGrantsNothingUnpaid() throws Exception {
        MainPageActivity main = openShop("ali", "alipass123");
        // Here zarrinpalSupport keeps the value 1 from login, so the same award opens the payment
        // sheet priced 15,000. With nothing paid, pressing pay ends in the failure toast, no
        // market request and coins still at 500.
        assertEquals(1, PublicFunctions.zarrinpalSupport);
        tapAward(main, "سکه", "2000");
        awaitConfirm(main).getView().findViewById(R.id.scd_btn_buy).performClick();
        PaymentBottomSheet sheet = awaitDialog(PaymentBottomSheet.class);
        assertEquals("15,000", ((TextView) sheet.findViewById(R.id.pbs_txt_price)).getText().toString());
        sheet.findViewById(R.id.pbs_btn_payment).performClick();
        Host.await("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.messOperationFailedOnBuy), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        assertEquals("500", coins(1));
    }

    @Test
    public void aGameChargeBoughtFromHomeGivesTheUnlimitedTime() throws Exception {
        MainPageActivity main = AppStartTest.startAndLogIn("ali", "alipass123");
        // The game charge is bought from the home screen's charge button and confirmed through a
        // ConfirmDialog rather than the shop's confirm fragment. The wait expects exactly two
        // charge rows, and the first one is taken.
        main.findViewById(R.id.mck_img_charge).performClick();
        GameChargeDialog charges = awaitDialog(GameChargeDialog.class);
        Host.await("charges", () -> ((RecyclerView) charges.findViewById(R.id.gcd_rcv_main)).getChildCount() == 2);
        ((RecyclerView) charges.findViewById(R.id.gcd_rcv_main)).getChildAt(0).performClick();
        awaitDialog(ConfirmDialog.class).findViewById(R.id.cfd_btn_yes).performClick();
        GetSomethingDialog got = awaitDialog(GetSomethingDialog.class);
        assertEquals("یک ساعت نامحدود", ((TextView) got.findViewById(R.id.gsd_txt_title)).getText().toString());
        assertEquals("15", Host.server.user(1).get("cashs").getAsString());
        // Both dialogs are closed before the home top bar is read. Its cash reaching 15 shows home
        // reloaded the balances.
        got.dismiss();
        charges.dismiss();
        TextView cash = main.findViewById(R.id.mtb_txt_cash_rang);
        Host.await("home reloaded", () -> cash.getText().toString().equals("15"));
        // Opening the charge again shows the unlimited time left. A text starting 0:59: means less
        // than an hour remains and the counter is running, and the layout holding it must be
        // visible.
        main.findViewById(R.id.mck_img_charge).performClick();
        TextView left = main.findViewById(R.id.mck_txt_unlimite_time);
        Host.await("time left", () -> left.getText().toString().startsWith("0:59:"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mck_lay_unlimite_time).getVisibility());
    }

    /** The screen restored (a rotation, a process brought back) while the buy dialog is up: the restored dialog has no item to sell and closes; the shop opens it again. */
    @Test
    public void theBuyDialogClosesAfterARotation() throws Exception {
        // The shop is opened only so PublicFunctions.ShopItems is loaded. The dialog is then shown
        // in a bare FragmentActivity with the first item of the first group and an empty callback.
        openShop("ali", "alipass123");
        ActivityController<FragmentActivity> before = Robolectric.buildActivity(FragmentActivity.class).setup();
        new ShopConfirmDialog(before.get(), PublicFunctions.ShopItems.get(0).getItems().get(0), () -> { }).show(before.get().getSupportFragmentManager(), "");
        Host.await("the buy dialog", () -> find(before.get().getSupportFragmentManager()) != null);
        // Saving state and building a new activity from the bundle makes the fragment manager
        // recreate the dialog from saved state, where the item given to the constructor is not
        // available. The test passes once the new manager holds no fragments at all.
        Bundle state = new Bundle();
        before.pause().saveInstanceState(state).stop().destroy();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup(state).get();
        Host.await("the restored dialog closed", () -> host.getSupportFragmentManager().getFragments().isEmpty());
    }
}
