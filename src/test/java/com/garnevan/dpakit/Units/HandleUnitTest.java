/*
 * Tests dpakit's HandleUnit helpers under Robolectric. It covers preferences that read as empty
 * until saved, JSON built from parallel key and value arrays, a cursor emptiness check that leaves
 * the cursor on its first row, and lookup of a child view by its id name. The last three tests
 * check the settings fetch through fetchSettings, which serves a fixed status and body from a
 * local HTTP server. It points the fetch at that server through a system property, then pumps the
 * main looper until one of the three callbacks has fired.
 */
package com.garnevan.dpakit.Units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnevan.adelica.R;
import com.garnevan.dpakit.Models.AppSettings;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleDataBase;
import com.garnevan.dpakit.Units.HandleUnit.HandleServerConfig;
import com.garnevan.dpakit.Units.HandleUnit.HandleString;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HandleUnitTest {

    @Test
    public void missingPreferenceReadsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        // A key that was never saved must read back as the empty string, not null.
        assertEquals("", HandleApplication.LoadPreferences(context, "userid"));
        HandleApplication.SavePreferences(context, "userid", "42");
        assertEquals("42", HandleApplication.LoadPreferences(context, "userid"));
    }

    @Test
    public void inputJsonCarriesEveryValueAsString() throws Exception {
        // Keys and values are paired by index. The title holds quotes, a backslash and non-Latin
        // text, so parsing the result back checks that they were escaped.
        String json = HandleString.CreateInputJSON(new String[]{"mode", "userid", "title"},
                new String[]{"GetByID", "7", "a \"quoted\" \\ سلام"});
        JSONObject parsed = new JSONObject(json);
        assertEquals(3, parsed.length());
        assertEquals("GetByID", parsed.get("mode"));
        // The number is passed as the string "7" and must come back as a string, not an int.
        assertEquals("7", parsed.get("userid"));
        assertEquals("a \"quoted\" \\ سلام", parsed.get("title"));
    }

    @Test
    public void isCurEmptyLeavesCursorOnFirstRow() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Shop (id INTEGER, image_path TEXT)");
        Cursor empty = HandleDataBase.ReadData(db, "SELECT * FROM Shop");
        assertTrue(HandleDataBase.isCurEmpty(empty));
        empty.close();
        HandleDataBase.InsertData(db, "INSERT INTO Shop (id, image_path) VALUES (1, 'a.png')");
        HandleDataBase.InsertData(db, "INSERT INTO Shop (id, image_path) VALUES (2, 'b.png')");
        Cursor cur = HandleDataBase.ReadData(db, "SELECT * FROM Shop ORDER BY id");
        assertFalse(HandleDataBase.isCurEmpty(cur));
        // No moveToFirst is called before this read: it works only because isCurEmpty left the
        // cursor on the first row, the one with id 1.
        assertEquals("a.png", cur.getString(cur.getColumnIndex("image_path")));
        cur.close();
        db.close();
    }

    @Test
    public void findViewByNameFindsTheChildWithThatIdName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout balls = new LinearLayout(activity);
        ImageView ball = new ImageView(activity);
        // FindViewByName must turn the name into this app id and find the match among the layout's
        // children, past a first ImageView that has no id.
        ball.setId(R.id.mtb_img_ball_2);
        balls.addView(new ImageView(activity));
        balls.addView(ball);
        assertSame(ball, HandleApplication.FindViewByName(activity, "mtb_img_ball_2", balls));
    }

    @Test
    public void settingsAreDelivered() throws Exception {
        AppSettings settings = (AppSettings) fetchSettings(200,
                "{\"apiURL\": \"http://127.0.0.1/api/\", \"mediaURL\": \"http://127.0.0.1/media/\", \"maintenanceBreak\": false}");
        assertEquals("http://127.0.0.1/api/", settings.getApiURL());
        assertEquals("http://127.0.0.1/media/", settings.getMediaURL());
    }

    @Test
    public void maintenanceBreakIsReported() throws Exception {
        assertEquals("maintenance", fetchSettings(200,
                "{\"apiURL\": \"http://127.0.0.1/api/\", \"mediaURL\": \"http://127.0.0.1/media/\", \"maintenanceBreak\": true}"));
    }

    @Test
    public void serverErrorIsAFailure() throws Exception {
        // A 500 status must reach onFail even though the body is valid JSON.
        assertEquals("fail", fetchSettings(500, "{}"));
    }

    // answers ws_getAppSettings.php from a local server named by dpakit.settings.url; returns the callback's outcome
    private Object fetchSettings(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One-element arrays carry values out of the handler lambda and the anonymous callbacks,
        // which can only capture effectively final locals.
        final String[] query = new String[1];
        server.createContext("/public_apis/ws_getAppSettings.php", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Points the settings fetch at this local server. The query check at the end fails unless
        // the request actually arrives here.
        System.setProperty("dpakit.settings.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/public_apis/");
        final Object[] outcome = new Object[1];
        try {
            HandleServerConfig.getAppSettings("com.garnevan.adelica", "29", "https://settings-primary.example/public_apis/",
                    new HandleServerConfig.IGetSettings() {
                        @Override
                        public void onGetSetting(AppSettings settings) {
                            outcome[0] = settings;
                        }

                        @Override
                        public void onMaintenanceBreak() {
                            outcome[0] = "maintenance";
                        }

                        @Override
                        public void onFail() {
                            outcome[0] = "fail";
                        }
                    });
            // Polls up to 100 times, 50 ms apart, about five seconds in all. Idling the main
            // looper runs anything posted to it, so a callback posted to the main thread is seen
            // here. If nothing fires, the outcome stays null and the calling test fails.
            for (int i = 0; i < 100 && outcome[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Done in finally so that a failed fetch leaves neither the property nor a bound port
            // behind for later tests.
            System.clearProperty("dpakit.settings.url");
            server.stop(0);
        }
        // The handler stores the query before it sends its answer, so once a callback has fired
        // the query is set. The expected order is package, then version.
        assertEquals("package=com.garnevan.adelica&version=29", query[0]);
        return outcome[0];
    }
}
