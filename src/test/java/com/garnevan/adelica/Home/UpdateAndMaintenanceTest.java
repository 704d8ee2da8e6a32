/*
 * Robolectric tests of how the app starts when the server is in maintenance, cannot be reached, or
 * reports a required or a newer optional version. Each test sets that state on Host.server or in
 * the settings URL before launching SplashActivity, because the splash reads it while starting. It
 * then uses Host.follow to check which activity the splash starts and launch it, or inspects the
 * dialog the splash shows. tearDown shuts the host down so the server and launched screens end
 * with each test.
 */
package com.garnevan.adelica.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.garnevan.adelica.Activitys.AppStartTest;
import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Activitys.NoConnectionActivity;
import com.garnevan.adelica.Activitys.ServerUpdate;
import com.garnevan.adelica.Activitys.SplashActivity;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import gameserver.GameServer;

/** Issue 19: maintenance, no connection, required and optional updates. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndMaintenanceTest {

    @After
    public void tearDown() {
        Host.shutdown();
    }

    /**
     * Lists every ConfirmDialog shown so far in the test, including dismissed ones, since
     * getShownDialogs keeps them. Counting them reveals whether a new one appeared.
     */
    private static List<Dialog> confirmDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).collect(Collectors.toList());
    }

    @Test
    public void aMaintenanceBreakOpensServerUpdateAndItsRetryReturnsOnceItIsOver() throws Exception {
        Host.boot();
        // Set before the launch, so the splash's first request already meets the break.
        Host.server.maintenanceBreak = true;
        SplashActivity splash = Host.launch(SplashActivity.class, new Intent());
        ServerUpdate update = Host.follow(splash, ServerUpdate.class);
        // Cleared before the retry, so the retried start succeeds and ServerUpdate starts
        // SplashActivity again.
        Host.server.maintenanceBreak = false;
        update.findViewById(R.id.sul_btn_retry).performClick();
        Host.follow(update, SplashActivity.class);
    }

    @Test
    public void aServerUpdateInTheGameDataOpensServerUpdate() throws Exception {
        Host.boot();
        // A server_update value of 1 in the game data sends the splash to ServerUpdate with no
        // maintenance break set.
        Host.server.gameData("server_update", 1);
        SplashActivity splash = Host.launch(SplashActivity.class, new Intent());
        Host.follow(splash, ServerUpdate.class);
    }

    @Test
    public void noConnectionsRetryReturnsToTheSplashOnceTheServerAnswers() throws Exception {
        // The settings URL points at a local port where no server listens, and prepareDevice runs
        // without boot, so Host.server stays null and the start reaches nothing.
        System.setProperty("dpakit.settings.url", "http://127.0.0.1:9/");
        Host.prepareDevice();
        SplashActivity splash = Host.launch(SplashActivity.class, new Intent());
        NoConnectionActivity none = Host.follow(splash, NoConnectionActivity.class);
        // The server is started only once NoConnectionActivity is up, and the property must point
        // at it before the retry or the retry would fail the same way. Since it is assigned to
        // Host.server, shutdown stops it afterwards.
        Host.server = GameServer.start();
        System.setProperty("dpakit.settings.url", Host.server.settingsUrl());
        none.findViewById(R.id.sul_btn_retry).performClick();
        Host.follow(none, SplashActivity.class);
    }

    @Test
    public void aRequiredVersionAboveThisOneBlocksWithTheUpdateDialog() throws Exception {
        Host.boot();
        // A required version of 30 is above this build's own, so the splash stops at a
        // MessageDialog instead of going on.
        Host.server.gameData("androidForceUpdateVersionMyket", 30);
        SplashActivity splash = Host.launch(SplashActivity.class, new Intent());
        Host.await("update dialog", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.msd_btn_ok).performClick();
        // The OK button starts the store app with its package and a details link carrying this
        // app's id, and the splash finishes, so the app does not go on past the dialog.
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals("ir.mservices.market", market.getPackage());
        assertEquals("myket://details?id=com.garnevan.adelica", market.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aNewerOptionalVersionAsksOnceAndTheAnswerIsRemembered() throws Exception {
        AppStartTest.startAndLogIn("ali", "alipass123");
        // The first start, before a newer version is published, shows no ConfirmDialog.
        assertEquals(0, confirmDialogs().size());
        Host.server.gameData("androidLastVersionVersionAndroid", 30);

        // After version 30 is published as the latest, a restart asks once. Answering no stores
        // "30" under AskedVersion.
        MainPageActivity main = AppStartTest.restart();
        assertEquals(1, confirmDialogs().size());
        confirmDialogs().get(0).findViewById(R.id.cfd_btn_no).performClick();
        assertEquals("30", HandleUnit.HandleApplication.LoadPreferences(main, "AskedVersion"));

        // The second restart finds the stored answer and asks nothing, so the running count stays
        // at 1 instead of reaching 2.
        AppStartTest.restart();
        assertEquals(1, confirmDialogs().size());
    }
}
