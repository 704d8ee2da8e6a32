package com.garnevan.adelica.Activitys;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import com.garnevan.adelica.Dialogs.LoginDialog;
import com.garnevan.adelica.Host;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start as the host runs it: README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Every test's helpers boot the host, so each test shuts it down again and the next one starts
     * from a new host.
     */
    @After
    public void tearDown() {
        Host.shutdown();
    }

    /** A new install: the login dialog, then the main page's home with the user from the server. */
    public static MainPageActivity startAndLogIn(String username, String password) throws Exception {
        // Boots a new host before the splash, so the device has no stored user and the splash
        // shows the login dialog.
        Host.boot();
        return logIn(username, password);
    }

    /** The start against the running server, logged in through the login dialog. */
    public static MainPageActivity logIn(String username, String password) {
        SplashActivity splash = Host.launch(SplashActivity.class, new Intent());
        LoginDialog login = Host.awaitFragment(splash, LoginDialog.class);
        ((EditText) login.getView().findViewById(R.id.ld_edt_username)).setText(username);
        ((EditText) login.getView().findViewById(R.id.ld_edt_password)).setText(password);
        // The dialog reads both fields only on this click, so the texts are set before it.
        login.getView().findViewById(R.id.ld_btn_login).performClick();
        MainPageActivity main = Host.follow(splash, MainPageActivity.class);
        Host.await("home page", () -> {
            TextView name = main.findViewById(R.id.mui_txt_username);
            return name != null && name.getText().toString().equals(username);
        });
        Host.awaitAnswers(); // a user load still on its way would put back the user as it was before the test's change
        return main;
    }

    /** Another install on the same server: the stored user is forgotten and the login dialog comes again. */
    public static MainPageActivity logInAgain(MainPageActivity before, String username, String password) {
        // Clearing the stored user id makes the next splash ask for a login instead of going
        // straight to the main page.
        HandleUnit.HandleApplication.SavePreferences(before, "userid", "");
        return logIn(username, password);
    }

    /** A later start of the app: the splash with the user stored on this device, then the main page. */
    public static MainPageActivity restart() {
        // No login dialog is awaited: the splash goes on with the user id already stored on the
        // device.
        MainPageActivity main = Host.follow(Host.launch(SplashActivity.class, new Intent()), MainPageActivity.class);
        Host.await("home page", () -> {
            TextView name = main.findViewById(R.id.mui_txt_username);
            // Any non-empty name counts, because this helper is not told which user was stored.
            return name != null && name.getText().length() > 0;
        });
        return main;
    }

    @Test
    public void aNewInstallLogsInAndReachesTheHomePage() throws Exception {
        MainPageActivity main = startAndLogIn("ali", "alipass123");
        TextView name = main.findViewById(R.id.mui_txt_username);
        TextView coins = main.findViewById(R.id.mtb_txt_coin_rang);
        System.out.println("user: " + name.getText() + ", coins " + coins.getText());
        assertEquals("ali", name.getText().toString());
        // The coins shown must match the server's record for user 1, whatever that record holds.
        assertEquals(Host.server.user(1).get("coins").getAsString(), coins.getText().toString());
        assertEquals(1, PublicFunctions.user_info.getId());
    }

    @Test
    public void withNoSettingsServerTheStartEndsOnNoConnection() throws Exception {
        // The settings address points at a local port where no server is expected, so the settings
        // load fails and the splash goes to the no-connection screen.
        System.setProperty("dpakit.settings.url", "http://127.0.0.1:9/");
        Host.prepareDevice();
        SplashActivity splash = Host.launch(SplashActivity.class, new Intent());
        Host.follow(splash, NoConnectionActivity.class);
    }
}
