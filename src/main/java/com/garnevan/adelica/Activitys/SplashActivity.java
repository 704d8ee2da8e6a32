/*
 * Runs the app's startup screen: it asks a primary settings server for app settings, falls back to
 * a backup server and then to a no-connection screen, and opens a server-update screen when a
 * maintenance break is flagged. On a normal start it fills the shared PublicFunctions addresses,
 * builds the Retrofit client, opens the local database, then chains asynchronous loads (game data,
 * user login, shop, achievements, messages, settings), each started from the previous one's
 * callback while the progress bar steps from 0 to 100. Most loaded state lives in static
 * PublicFunctions fields that later screens read. When the chain ends it opens MainPageActivity
 * and finishes itself.
 */
package com.garnevan.adelica.Activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.garnevan.adelica.BuildConfig;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.LoginDialog;
import com.garnevan.adelica.Models.SettingItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.ApplicationDB;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.adelica.Units.RetroInterface;
import com.garnevan.dpakit.Models.AppSettings;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleServerConfig;
import com.garnevan.dpakit.Units.HandleUnit.HandleString;
import com.garnevan.dpakit.Units.HandleUnit.HandleViewAndFontSize;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pushpole.sdk.PushPole;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SplashActivity extends CoreActivity {

    /**
     * Set in onCreate from the value HandleApplication.SetActivityParams returns; used for every
     * preference read and write and for opening the database.
     */
    Context mContext;
    /**
     * Public static flag; within this class it is only cleared, in setSettings, just before the
     * main page opens.
     */
    public static boolean playing_special_back_sound = false;

    /**
     * Progress text, status message and bar are updated at each loading stage: 0, 10, 30, 70, 80,
     * 90 and finally 100.
     */
    private StrokeTextView as_txt_progress, as_txt_please_wait;
    private ProgressBar as_prb_progress;
    private AppCompatImageView Logo_Back;

    /**
     * Shows a login dialog the user cannot dismiss; when it reports back, a non-zero user id is
     * stored under "userid" and loginServer runs, while an id of 0 reopens the dialog, so loading
     * stays here until a login succeeds.
     */
    private void showLoginPage(final Runnable loginServer) {
        LoginDialog loginDialog = new LoginDialog(this, new Runnable() {
            @Override
            public void run() {

                if (PublicFunctions.user_info.getId() != 0) {
                    HandleApplication.SavePreferences(mContext, "userid", String.valueOf(PublicFunctions.user_info.getId()));
                    loginServer.run();
                } else
                    showLoginPage(loginServer);

            }
        });

        loginDialog.setCancelable(false);
        loginDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * A stored "userid" skips the dialog: the user is loaded from the server by that id and, as in
     * showLoginPage, a loaded id of 0 falls back to the login dialog; an empty preference goes
     * straight to the dialog.
     */
    private void LoadUserData(final Runnable loginServer) {
        final String userid = HandleApplication.LoadPreferences(mContext, "userid");
        if (userid.equals(""))
            showLoginPage(loginServer);
        else PublicFunctions.LoadUser(Integer.valueOf(userid), false, new Runnable() {
            @Override
            public void run() {
                if (PublicFunctions.user_info.getId() != 0) {
                    HandleApplication.SavePreferences(mContext, "userid", String.valueOf(PublicFunctions.user_info.getId()));
                    loginServer.run();
                } else
                    showLoginPage(loginServer);
            }
        });
    }

    /**
     * Needs setAddresses to have run first, because the Retrofit base URL is read from
     * PublicFunctions.Scripts, which setAddresses copies from ApiURL.
     */
    private void initApp() {

        // Forces Persian (Iran) as the default locale and applies it to the base context's
        // resources, so strings and formatting follow it whatever the device language is.
        Locale locale = new Locale("fa", "IR");
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Both connect and read timeouts are 100 seconds, so a stalled server call can hold the
        // splash stage that long before its failure path runs.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // Lenient parsing lets Gson accept slightly malformed JSON from the server instead of
        // throwing.
        Gson gson = new GsonBuilder().setLenient().create();


        HandleViewAndFontSize.replaceFont("BTrafcBd.ttf", Typeface.createFromAsset(getAssets(), "BTrafcBd.ttf"));
        // The scalars converter is added before Gson, so calls declared as Call<String> (such as
        // warJob and updatePusheID) get the raw response body, while other types are parsed by
        // Gson.
        PublicFunctions.retroInterface = new Retrofit.Builder()
                .baseUrl(PublicFunctions.Scripts)
                .client(okClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(RetroInterface.class);

        FirebaseApp.initializeApp(this);
        PublicFunctions.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        PushPole.initialize(this, true);

        try {
            // Reads the installed version code; "AskedVersion" is written only when it is still
            // empty, so it keeps the version from the first launch that reached this point.
            PublicFunctions.appVersionCode = getPackageManager().getPackageInfo("com.garnevan.adelica", 0).versionCode;
            if (HandleApplication.LoadPreferences(this, "AskedVersion").equals("")) {
                HandleApplication.SavePreferences(this, "AskedVersion", String.valueOf(PublicFunctions.appVersionCode));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        PublicFunctions.getOnlineTime(new Runnable() {
            @Override
            public void run() {

                // Device time in whole seconds; the server time minus it gives the clock offset.
                // Example: server 1000 s, device 990 s gives (1000 - 990) * 1000 = 10000.
                long t = (Calendar.getInstance().getTimeInMillis() / 1000);
                PublicFunctions.onLineTimeDif = (PublicFunctions.onLineTime - t) * 1000; // in milliseconds, as LoadUser keeps it
            }
        });

    }

    /**
     * Forwards the "ShowNotification" extra only when its value is exactly "True"; any other value
     * or a missing extra is dropped.
     */
    private void loadMainPage() {

        Intent intent = new Intent(this, MainPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.getString("ShowNotification") != null) {
                String isNew = extras.getString("ShowNotification");
                if (isNew.equals("True"))
                    intent.putExtra("ShowNotification", "True");
            }
        }

        startActivity(intent);
        // Finishing the splash keeps it off the back stack, so Back from the main page does not
        // return here.
        finish();

    }

    /**
     * Takes the clan id from PublicFunctions.user, so it is only called from the post-login
     * callback in loadData; the server reply is not read.
     */
    private void warJob() {

        String json = HandleString.CreateInputJSON(new String[]{"mode", "clan_id"},
                new String[]{"WAR_JOB", String.valueOf(PublicFunctions.user.getResponse().getCalnData().getClanid())});

        Call<String> request = PublicFunctions.retroInterface.warJob(json);
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Final stage: fills the bar to 100% and opens the main page; reached from the getSettings
     * callback.
     */
    private void setSettings(SettingItem settings) {

        playing_special_back_sound = false;
        as_txt_progress.setText("100%");
        as_prb_progress.setProgress(100);
        loadMainPage();

    }

    /**
     * Every media path is MediaURL plus a fixed folder, so this must run after the settings
     * callback has set MediaURL and ApiURL. Example: MediaURL ".../media/" gives avatar
     * ".../media/avatars/".
     */
    private void setAddresses() {

        PublicFunctions.avatar = PublicFunctions.MediaURL + "avatars/";
        PublicFunctions.badge = PublicFunctions.MediaURL + "badge/";
        PublicFunctions.stadium = PublicFunctions.MediaURL + "stadium/";
        PublicFunctions.Icons = PublicFunctions.MediaURL + "icons/";
        PublicFunctions.Challenges = PublicFunctions.MediaURL + "challenges/";
        PublicFunctions.Category = PublicFunctions.MediaURL + "category/";
        PublicFunctions.NewsPath = PublicFunctions.MediaURL + "news/";
        PublicFunctions.clan = PublicFunctions.MediaURL + "clan/";
        PublicFunctions.Scripts = PublicFunctions.ApiURL;
    }

    /**
     * Order matters: addresses, then the network and SDK setup, then the database tables, then the
     * shared write and read database handles, and only then game data, whose second callback
     * starts the user and shop chain.
     */
    private void LoadGameNormally() {

        setAddresses();

        initApp();

        ApplicationDB.CreateNewTables(mContext);
        PublicFunctions.mDatabaseWrite = new ApplicationDB(mContext).getWritableDatabase();
        PublicFunctions.mDatabaseRead = new ApplicationDB(mContext).getReadableDatabase();

        PublicFunctions.loadGameData(new Runnable() {
            @Override
            public void run() {

                // Sets the first stage to 10% and writes default "true" values for MUSIC, SOUND
                // and NOTIFICATION only when they are unset, so a user's earlier choice is kept.
                as_txt_progress.setText("10%");
                as_txt_please_wait.setText(getString(R.string.messGetUpdates));
                as_prb_progress.setProgress(10);

                if (HandleApplication.LoadPreferences(mContext, "MUSIC").equals(""))
                    HandleApplication.SavePreferences(mContext, "MUSIC", "true");

                if (HandleApplication.LoadPreferences(mContext, "SOUND").equals(""))
                    HandleApplication.SavePreferences(mContext, "SOUND", "true");

                if (HandleApplication.LoadPreferences(mContext, "NOTIFICATION").equals(""))
                    HandleApplication.SavePreferences(mContext, "NOTIFICATION", "true");

                as_txt_progress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // Both tutorial flags are set to "1" on every normal start.
                HandleApplication.SavePreferences(mContext, "Tuterial", "1");
                HandleApplication.SavePreferences(mContext, "HomePage_Tuterial", "1");

            }
        }, new Runnable() {
            @Override
            public void run() {

                // Continues loading from the second callback given to loadGameData.
                loadData();
            }
        });
    }

    /**
     * Opens the server-update screen without finishing the splash.
     */
    private void onMaintenanceBreak() {

        Intent intent = new Intent(SplashActivity.this, ServerUpdate.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Resets the shared last-click time and clicked view id at launch.
        PublicFunctions.mLastClickTime = SystemClock.elapsedRealtime();
        PublicFunctions.mLastClickedID = 0;
        mContext = HandleApplication.SetActivityParams(this, R.layout.activity_splash, false);

        // Full screen hides the status bar for the splash.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        as_txt_progress = findViewById(R.id.as_txt_progress);
        as_txt_please_wait = findViewById(R.id.as_txt_please_wait);

        Logo_Back = findViewById(R.id.Logo_Back);
        Logo_Back.setImageResource(R.drawable.violet);

        as_prb_progress = findViewById(R.id.as_prb_progress_violet);
        as_prb_progress.setVisibility(View.VISIBLE);

        as_txt_progress.setText("0%");
        as_txt_please_wait.setText(getString(R.string.messGetUpdates));
        as_prb_progress.setProgress(0);

        // SettingServer holds the primary address before the request, and each success path sets
        // it to the server that actually answered.
        PublicFunctions.SettingServer = "https://settings-primary.example/public_apis/";

        // Ask the primary settings server first, fall back to the backup one on failure
        HandleServerConfig.getAppSettings("com.garnevan.adelica", String.valueOf(BuildConfig.VERSION_CODE), "https://settings-primary.example/public_apis/", new HandleServerConfig.IGetSettings() {
            @Override
            public void onGetSetting(AppSettings settings) {

                PublicFunctions.SettingServer = "https://settings-primary.example/public_apis/";

                // The settings reply decides where the game API and media live; LoadGameNormally
                // builds every address from these two values.
                PublicFunctions.ApiURL = settings.getApiURL();
                PublicFunctions.MediaURL = settings.getMediaURL();

                if (!settings.isMaintenanceBreak())
                    LoadGameNormally();
                else
                    onMaintenanceBreak();
            }

            @Override
            public void onMaintenanceBreak() {

                Intent intent = new Intent(SplashActivity.this, ServerUpdate.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onFail() {

                // The primary server failed, so the same request goes to the backup server with
                // the same package name and version code.
                HandleServerConfig.getAppSettings("com.garnevan.adelica", String.valueOf(BuildConfig.VERSION_CODE), "https://settings-backup.example/public_apis/", new HandleServerConfig.IGetSettings() {
                    @Override
                    public void onGetSetting(AppSettings settings) {

                        PublicFunctions.SettingServer = "https://settings-backup.example/public_apis/";

                        PublicFunctions.ApiURL = settings.getApiURL();
                        PublicFunctions.MediaURL = settings.getMediaURL();

                        if (!settings.isMaintenanceBreak())
                            LoadGameNormally();
                        else
                            onMaintenanceBreak();
                    }

                    @Override
                    public void onMaintenanceBreak() {

                        Intent intent = new Intent(SplashActivity.this, ServerUpdate.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail() {

                        // Both settings servers failed, so the no-connection screen opens and
                        // loading stops.
                        Intent intent = new Intent(SplashActivity.this, NoConnectionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });

            }
        });
    }

    /**
     * Sends the push id with the current user id, so it needs user_info loaded; the server reply
     * is not read.
     */
    public void updatePusheId(String token) {

        String json = HandleString.CreateInputJSON(new String[]{"mode", "pushe_id", "userid"},
                new String[]{"PusheID", token, String.valueOf(PublicFunctions.user_info.getId())});

        Call<String> request = PublicFunctions.retroInterface.updatePusheID(json);
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Runs only when no push id is stored yet and PushPole is initialized; saving the id
     * afterwards means later launches skip the upload.
     */
    private void getPusheId() {

        if (HandleApplication.LoadPreferences(mContext, "pushe_id").equals("")
                && PushPole.isPushPoleInitialized(this)) {

            String id = PushPole.getId(this);
            updatePusheId(id);
            HandleApplication.SavePreferences(mContext, "pushe_id", id);
            Log.d("Pushe", id);
        }
    }

    /**
     * Each stage starts inside the previous stage's callback, so the order is login, push id and
     * war job, shop (30%), stadium resync (70%), achievements (80%), messages (90%), settings,
     * then the main page.
     */
    private void loadData() {

        as_txt_please_wait.setText("");
        LoadUserData(new Runnable() {
            @Override
            public void run() {

                getPusheId();

                warJob();//initial war job

                as_txt_progress.setText("30%");
                as_prb_progress.setProgress(30);
                as_txt_please_wait.setText(getString(R.string.messGetShopInfo));

                PublicFunctions.loadShop(new Runnable() {
                    @Override
                    public void run() {

                        // Stadium resync runs once shop data has arrived, before achievements are
                        // requested.
                        PublicFunctions.reSyncStadiums(SplashActivity.this);

                        as_txt_please_wait.setText("");
                        as_txt_progress.setText("70%");
                        as_prb_progress.setProgress(70);

                        // Achievements and messages are requested by user_info's id, which the
                        // login step guarantees is non-zero.
                        PublicFunctions.getAchievement(PublicFunctions.user_info.getId(), new Runnable() {
                            @Override
                            public void run() {

                                as_txt_progress.setText("80%");
                                as_prb_progress.setProgress(80);
                                PublicFunctions.getMessages(PublicFunctions.user_info.getId(), new Runnable() {
                                    @Override
                                    public void run() {

                                        as_txt_progress.setText("90%");
                                        as_prb_progress.setProgress(90);
                                        PublicFunctions.getSettings(new Runnable() {
                                            @Override
                                            public void run() {
                                                setSettings(PublicFunctions.settings.getResponse());
                                            }
                                        });
                                    }
                                });
                            }
                        });


                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled; other codes are ignored.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

}
