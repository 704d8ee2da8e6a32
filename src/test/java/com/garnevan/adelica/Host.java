package com.garnevan.adelica;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garnevan.adelica.Match.MatchTest;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import ir.mservices.market.InAppBillingService;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The host's part of a start, what a device would give the app: the stand-in game server with
 * dpakit.settings.url pointed at it, media info for the raw sounds, the Picasso provider and the
 * billing service binding. Then it follows the activities the app starts, printing each screen.
 */
public final class Host {
    /**
     * Null between tests; shutdown stops it and clears it.
     */
    public static GameServer server;
    /** The screens launched here, ended at shutdown as the system does when the app is closed, so their timers stop. */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /**
     * The server must run and the property must point at it before anything the app starts reads
     * the URL.
     */
    public static void boot() throws Exception {
        server = GameServer.start();
        System.setProperty("dpakit.settings.url", server.settingsUrl());
        prepareDevice();
    }

    /** Everything but the server: with no settings server answering, the start has nothing to reach. */
    public static void prepareDevice() throws Exception {
        // A device's Retrofit delivers its callbacks on the main thread: it chooses so when the VM is Dalvik.
        new okhttp3.OkHttpClient();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        // Retrofit picks its platform once, when this class initialises, so it must load while the
        // name reads Dalvik and never earlier; the real name is put back at once.
        Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
        System.setProperty("java.vm.name", vm);

        // Frames come as the clock moves, not at once: the app's endless animations would otherwise never let it idle.
        ShadowChoreographer.setPaused(true);
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent bind = new Intent("ir.mservices.market.InAppBillingService.BIND").setPackage("ir.mservices.market");
        InAppBillingService billing = Robolectric.setupService(InAppBillingService.class);
        // The app's bind for this intent then reaches the local billing service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("ir.mservices.market", InAppBillingService.class.getName()), billing.onBind(bind));
        for (Field raw : R.raw.class.getFields()) {
            // Each raw sound gets a duration of 3,600,000 ms, one hour, and no preparation delay;
            // ShadowMediaPlayer cannot prepare a source it has no info for.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.garnevan.adelica/" + raw.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
    }

    /**
     * Order matters: pending answers first, then the screens end, then the state is reset, and the
     * server stops last, since those answers may still need it.
     */
    public static void shutdown() {
        // the answers still on their way reach the screens that asked, before those end
        awaitAnswers();
        for (ActivityController<?> screen : launched)
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        launched.clear();
        com.garnevan.dpakit.Units.HandleUnit.HandleApplication.CloseProgressDialog();
        // Resets the paid flag so no purchase carries into the next test.
        InAppBillingService.setPaid(false);
        System.clearProperty("dpakit.settings.url");
        if (server != null) server.stop();
        server = null;
    }

    /** Runs the main looper until every call the app has made, to its settings server or its game server, has its answer, and no answer waits to be run. */
    public static void awaitAnswers() {
        // Until the game client exists there are only settings calls to wait for.
        await("the app's calls", () -> shadowOf(Looper.getMainLooper()).isIdle() && idle(settingsCalls())
                && (PublicFunctions.retroInterface == null || idle(MatchTest.dispatcher())));
    }

    /** The dispatcher of dpakit's settings calls, whose answers reach the screen that asked as the app's own do. */
    private static Dispatcher settingsCalls() {
        try {
            // Reads the private static field by name; a renamed field fails the test with an
            // AssertionError.
            Field client = HandleUnit.HandleServerConfig.class.getDeclaredField("client");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** No call of the dispatcher's is running or waiting. */
    public static boolean idle(Dispatcher calls) {
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
    }

    /** Runs the main looper until the condition holds, its clock following the real time as the app's own threads answer. */
    public static void await(String what, BooleanSupplier condition) {
        // Checked before any wait, so a condition that already holds costs no time. Each round
        // moves the looper clock 10 ms and sleeps 10 ms of real time, so other threads can answer;
        // it fails after about 30 s.
        for (int waited = 0; !condition.getAsBoolean(); waited += 10) {
            if (waited > 30000) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the final round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Fragment> T awaitFragment(FragmentActivity activity, Class<T> type) {
        Object[] found = new Object[1];
        await(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        System.out.println("dialog: " + type.getSimpleName());
        return type.cast(found[0]);
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        System.out.println("screen: " + screen.getSimpleName());
        // setup() takes the activity through create, start and resume, as a start would.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Recorded so shutdown can end it.
        launched.add(controller);
        return controller.get();
    }

    /** Waits for the activity that `from` starts, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Peeking leaves the intent in place; the next line consumes it.
        await(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!next.getComponent().getClassName().equals(screen.getName()))
            fail("expected " + screen.getSimpleName() + " but the app started " + next.getComponent().getClassName());
        return launch(screen, next);
    }
}
