/*
 * Holds the app's shared client state as static fields and the calls that fill them from a
 * Retrofit service. Most request methods build a JSON parameter string with
 * HandleUnit.HandleString.CreateInputJSON and enqueue a call. On a non-null body the callback
 * copies the result into a static field and runs the caller's Runnable. On a null body or a
 * failure it opens NoInternetDialog, whose retry calls the same method again with the same
 * arguments. Startup data flows from loadGameData, through local SQLite image tables and
 * reSyncGameData, into CheckForceUpdate. The shop flows the same way: loadShop, then
 * setCheckShopData, then reSyncShop. Timer helpers turn server date strings into remaining
 * milliseconds, corrected by the server-to-device clock offset that LoadUser stores.
 */
package com.garnevan.adelica.Units;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import androidx.collection.SparseArrayCompat;

import com.garnevan.adelica.Activitys.ServerUpdate;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.ProfileDialog;
import com.garnevan.adelica.Models.AchievementItem;
import com.garnevan.adelica.Models.AchievementModel;
import com.garnevan.adelica.Models.ClanMemberItem;
import com.garnevan.adelica.Models.FriendItem;
import com.garnevan.adelica.Models.FriendModel;
import com.garnevan.adelica.Models.GameChargeItem;
import com.garnevan.adelica.Models.GameDataModel;
import com.garnevan.adelica.Models.GameLeagueItem;
import com.garnevan.adelica.Models.GameRewardItem;
import com.garnevan.adelica.Models.GameRewardModel;
import com.garnevan.adelica.Models.GameTypeItem;
import com.garnevan.adelica.Models.GiftRewards;
import com.garnevan.adelica.Models.MainInfo;
import com.garnevan.adelica.Models.MessageItem;
import com.garnevan.adelica.Models.MessageModel;
import com.garnevan.adelica.Models.PackageAward;
import com.garnevan.adelica.Models.RejectReasonItem;
import com.garnevan.adelica.Models.SettingsModel;
import com.garnevan.adelica.Models.ShopData;
import com.garnevan.adelica.Models.ShopItems;
import com.garnevan.adelica.Models.ShopModel;
import com.garnevan.adelica.Models.StadiumItem;
import com.garnevan.adelica.Models.TuterialItem;
import com.garnevan.adelica.Models.TuterialModel;
import com.garnevan.adelica.Models.UserModel;
import com.garnevan.adelica.Models.UserXpItem;
import com.garnevan.adelica.Models.syncDataType;
import com.garnevan.adelica.Models.syncGameDataModel;
import com.garnevan.adelica.Models.syncShopModel;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pushpole.sdk.PushPole;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every member is static, so all screens share one copy of this state. Each callback overwrites a
 * field that other screens read directly. Retrofit on Android delivers enqueue callbacks on the
 * main thread, so these writes and the Runnables that follow them run on the UI thread.
 */
public class PublicFunctions {
    /**
     * Must be assigned before any request method runs, because each one calls a method on it
     * without a null check. Each call shares this one service interface, and its base address is
     * set wherever the interface is built.
     */
    public static RetroInterface retroInterface;
    public static String ApiURL;
    public static String MediaURL;
    public static String SettingServer;
    /**
     * The read handle is used for SELECTs and the write handle for INSERT and UPDATE in the image
     * cache tables Shop, MatchTypes, ChargeTypes and Stadiums. Both must be open before loadShop,
     * loadGameData or reSyncStadiums run.
     */
    public static SQLiteDatabase mDatabaseRead;
    public static SQLiteDatabase mDatabaseWrite;
    /**
     * Replaced as a whole by getFriendList and read by isMyFriend. isMyFriend iterates it
     * directly, so the list must be loaded before that check.
     */
    public static ArrayList<FriendItem> MyFriendLsit;
    public static ArrayList<RejectReasonItem> rejectReasonItems;
    public static ArrayList<TuterialItem> tuterialItems;
    public static ArrayList<AchievementItem> achievementItems;
    public static ArrayList<GameRewardItem> GameRewards;
    public static ArrayList<GameTypeItem> gameTypeItems;
    public static ArrayList<GameLeagueItem> GameLeagues;
    public static ArrayList<GameChargeItem> GameCharge;
    public static ArrayList<StadiumItem> StadiumData;
    public static ArrayList<ShopData> ShopItems;
    public static GiftRewards giftRewards;
    public static ArrayList<UserXpItem> userXps;
    public static ArrayList<TuterialItem> ghesarSentences;
    public static ArrayList<TuterialItem> shopHelps;
    public static ArrayList<MessageItem> messageItems;
    public static SettingsModel settings;
    public static ArrayList<FriendItem> LearderList;
    public static boolean MaintenanceBreak = false;
    public static PackageAward purchased = new PackageAward();
    public static ShopItems purchased_package = new ShopItems();
    /**
     * appVersionCode is the installed build number that CheckForceUpdate and
     * CheckLastVersionUpdate compare against server values. A server value equal to it counts as
     * up to date.
     */
    public static int coinList, moneyList, appVersionCode;
    /**
     * Filled in one pass by loadGameData from the game data response. zarrinpalSupport is also
     * read by loadShop, and androidForceUpdateVersionMyket drives the forced update check after
     * the game data sync.
     */
    public static int androidForceUpdateVersion, androidForceUpdateVersionBazaar, androidForceUpdateVersionMyket, androidForceUpdateVersionIranApps, androidForceUpdateVersionSibApp, androidLastVersionVersionAndroid, androidForceUpdateVersionIOS, showTaplighVideo, showTaplighOnGiftList, showTaplighOnExtraGame, showSupportReward, showInstagram, hasPrediction, zarrinpalSupport, WarQuestionTime, warFreezeCount, warBombCount, clan_create_price, clan_create_price_type, join_war_price, join_war_price_type;
    /**
     * Server clock value from getOnlineTime. LoadUser multiplies it by 1000 before comparing it
     * with device milliseconds, so it is held in seconds.
     */
    public static Long onLineTime;
    /**
     * Server time in milliseconds minus device time at the moment the server answered. It is
     * positive when the server is ahead. Example: server 90 seconds ahead gives 90000. Every
     * countdown helper subtracts it so remaining time follows the server clock rather than the
     * device clock.
     */
    public static Long onLineTimeDif;
    public static UserModel user = new UserModel();
    public static String BANK_ATTACK_ZONE_ID = "YOUR_BANK_ATTACK_ZONE_ID";
    public static String EXTRA_GAME_ZONE_ID = "YOUR_EXTRA_GAME_ZONE_ID";
    public static String TIMELY_REWARD_ZONE_ID = "YOUR_TIMELY_REWARD_ZONE_ID";
    public static String TIME_ATTACK_ZONE_ID = "YOUR_TIME_ATTACK_ZONE_ID";
    public static String TRIPLE_AD_ZONE_ID = "YOUR_TRIPLE_AD_ZONE_ID";
    public static String WIN_DRAW_GAME_ZONE_ID = "YOUR_WIN_DRAW_GAME_ZONE_ID";
    public static Long mLastClickTime;
    public static int mLastClickedID;
    public static boolean OnBtnClicked, TapsellResult = false;

    /**
     * Created on first use in sendFirebaseLogEvent from the current activity, then reused for all
     * later events.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These concatenations run once, when the class is initialized. They capture whatever MediaURL
     * and ApiURL hold at that moment, and later assignments to MediaURL or ApiURL do not change
     * these strings.
     */
    public static String
            avatar = MediaURL + "avatars/",
            badge = MediaURL + "ibadge/",
            stadium = MediaURL + "stadium/",
            Icons = MediaURL + "icons/",
            Challenges = MediaURL + "challenges/",
            Category = MediaURL + "category/",
            NewsPath = MediaURL + "news/",
            clan = MediaURL + "clan/",
            Scripts = ApiURL;

    /**
     * Main info of the signed-in player. Every LoadUser overload and updateEmail replace it, and
     * most requests read its id as the sender or user id.
     */
    public static MainInfo user_info = new MainInfo();
    /**
     * Profile of another player being viewed. Only getUser writes it, so loading someone else's
     * profile leaves user and user_info untouched.
     */
    public static UserModel displayed_user = new UserModel();
    public static int myStaff, Server_update;

    /**
     * Result holder for getCountDownTime. When built there, hasTime is true exactly when timeLeft
     * is above zero.
     */
    public static class TimerData {
        boolean hasTime;
        long timeLeft;

        /**
         * Package-private, so only code in this package creates instances. Elsewhere an existing
         * one can be refilled through put.
         */
        TimerData(long timeLeft, boolean hasTime) {
            this.hasTime = hasTime;
            this.timeLeft = timeLeft;
        }

        /**
         * Overwrites both values in place, so a caller can reuse one holder across ticks instead
         * of allocating a new one.
         */
        public void put(long timeLeft, boolean hasTime) {
            this.hasTime = hasTime;
            this.timeLeft = timeLeft;
        }

        public boolean isHasTime() {
            return hasTime;
        }

        public long getTimeLeft() {
            return timeLeft;
        }
    }

    public enum ClanRolls {
        LEADER,
        CO_LEADER,
        MEMBER,
        VIEWER
    }

    /**
     * Starts an infinite animation from CircleAnimation with the given radius. Each cycle lasts
     * `during` milliseconds and restarts from the beginning. It keeps running until the view's
     * animation is cleared or replaced.
     */
    public static void CirclePathAnimation(View view, int during, int radius) {
        Animation rotate = new CircleAnimation(view, radius);
        rotate.setDuration(during);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        view.startAnimation(rotate);
    }

    public static MediaPlayer mPlayer;
    public static boolean mStopMusic = false;

    /**
     * Opens the profile dialog for userID on the current activity and makes it impossible to
     * dismiss by back press or outside touch. The logged user_id is the signed-in player's id from
     * user_info, not the viewed userID.
     */
    public static void DisplayProfile(long userID) {
        ProfileDialog dlg = new ProfileDialog(HandleUnit.currentActivity, userID);
        dlg.show();
        dlg.setCancelable(false);
        PublicFunctions.sendFirebaseLogEvent(
                "user_profile_view" , new String[] {"user_id"},
                new String[] {String.valueOf(user_info.getId())});
    }

    /**
     * Same as the overload above, but afterRun runs on every dismissal of the dialog, so callers
     * can refresh their screen after the profile closes.
     */
    public static void DisplayProfile(long userID, Runnable afterRun) {
        ProfileDialog dlg = new ProfileDialog(HandleUnit.currentActivity, userID);
        dlg.show();
        dlg.setCancelable(false);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                afterRun.run();
            }
        });
        PublicFunctions.sendFirebaseLogEvent(
                "user_profile_view" , new String[] {"user_id"},
                new String[] {String.valueOf(user_info.getId())});
    }

    /**
     * Opens the dialog only when the model's main info id is non-zero, so a model with a zero id
     * shows nothing and logs no event. The response and main info must be non-null for the check
     * itself to run.
     */
    public static void DisplayProfile(UserModel userModel) {
        if (userModel.getResponse().getMainInfo().getId() != 0) {
            ProfileDialog dlg = new ProfileDialog(HandleUnit.currentActivity, userModel);
            dlg.show();
            dlg.setCancelable(false);
            PublicFunctions.sendFirebaseLogEvent(
                    "user_profile_view" , new String[] {"user_id"},
                    new String[] {String.valueOf(user_info.getId())});
        }
    }

    /**
     * Fetches any player by id in mode GetByID, asking the server to include stadium data when
     * withStadium is true. The result goes to displayed_user, not the signed-in user fields, and
     * afteRun runs only after that assignment.
     */
    public static void getUser(long userID, boolean withStadium, Runnable afteRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "userid", "load_stadium"},
                new String[] {"GetByID", String.valueOf(userID), String.valueOf(withStadium)});
        retroInterface.getUsers(jsonParams)
                .enqueue(new Callback<UserModel>() {
                    @Override
                    public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                        // A null body covers HTTP errors and unparsable replies. The retry
                        // listener rebuilds the whole request through this method rather than
                        // reusing the old Call.
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getUser(userID, withStadium, afteRun);
                                }
                            });
                        else {
                            // Here the retry counter resets only on a successful body. In LoadUser
                            // and most other methods it resets before the null check.
                            NoInternetDialog.retry_count = 0;
                            displayed_user = response.body();
                            afteRun.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserModel> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getUser(userID, withStadium, afteRun);
                            }
                        });
                    }
                });
    }

    /**
     * Loads the signed-in player by id and also refreshes the clock offset. The two requests are
     * enqueued independently, so nothing here orders the offset update relative to afteRun.
     */
    public static void LoadUser(long userID, boolean withStadium, Runnable afteRun) {
        getOnlineTime(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                long now = calendar.getTimeInMillis();
                // Example: onLineTime 100 seconds becomes 100000 ms. With the device at 99000 ms,
                // onLineTimeDif is 1000, meaning the server is one second ahead.
                onLineTimeDif = (onLineTime * 1000) - now;
            }
        });
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "userid", "load_stadium"},
                new String[] {"GetByID", String.valueOf(userID), String.valueOf(withStadium)});
        retroInterface.getUsers(jsonParams)
                .enqueue(new Callback<UserModel>() {
                    @Override
                    public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                        // Reset on any response, even one with a null body, before deciding
                        // whether to show the retry dialog.
                        NoInternetDialog.retry_count = 0;
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LoadUser(userID, withStadium, afteRun);
                                }
                            });
                        else {
                            // Both the full model and its main info are replaced, so other screens
                            // reading user_info see the new player at once. afteRun is called
                            // without a null check in this overload.
                            user = response.body();
                            user_info = response.body().getResponse().getMainInfo();

                            afteRun.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserModel> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LoadUser(userID, withStadium, afteRun);
                            }
                        });
                    }
                });
    }

    /**
     * Email and password sign-in through mode GetByEmail. The password goes into the JSON
     * parameters as given. afteRun may be null here, unlike in the id overload.
     */
    public static void LoadUser(String Email, String Password, boolean withStadium, Runnable afteRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "email", "password", "load_stadium"},
                new String[] {"GetByEmail", Email, Password, String.valueOf(withStadium)});
        retroInterface.getUsers(jsonParams)
                .enqueue(new Callback<UserModel>() {
                    @Override
                    public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                        NoInternetDialog.retry_count = 0;
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LoadUser(Email, Password, withStadium, afteRun);
                                }
                            });
                        else if (response.body().getStatus().contains("PASSWORD_NOT_VALID")) {
                            // A status containing PASSWORD_NOT_VALID shows the invalid-credentials
                            // message and stops. user, user_info and afteRun are left untouched,
                            // so the caller gets no callback on a wrong password.
                            new MessageDialog(HandleUnit.currentActivity)
                                    .setMessageType(2)
                                    .setMessage(R.string.messUsernameOrPasswordNotValid)
                                    .show();
                        } else {
                            user = response.body();
                            user_info = response.body().getResponse().getMainInfo();

                            // afteRun is optional in this overload. Passing null just loads the
                            // player into the static fields.
                            if (afteRun != null)
                                afteRun.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserModel> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LoadUser(Email, Password, withStadium, afteRun);
                            }
                        });
                    }
                });
    }

    /**
     * Sign-in by email alone through mode GoogleSignIn. Status checks use contains and run in
     * order: invalid credentials, then NEW_USER, then any other status is treated as an existing
     * player.
     */
    public static void LoadUser(String Email, boolean withStadium, Runnable afteRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "email", "load_stadium"},
                new String[] {"GoogleSignIn", Email, String.valueOf(withStadium)});
        retroInterface.getUsers(jsonParams)
                .enqueue(new Callback<UserModel>() {
                    @Override
                    public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                        NoInternetDialog.retry_count = 0;
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LoadUser(Email, withStadium, afteRun);
                                }
                            });
                        else if (response.body().getStatus().contains("PASSWORD_NOT_VALID")) {
                            new MessageDialog(HandleUnit.currentActivity)
                                    .setMessageType(2)
                                    .setMessage(R.string.messUsernameOrPasswordNotValid)
                                    .show();
                        } else if (response.body().getStatus().contains("NEW_USER")) {
                            // A new player is stored exactly like an existing one. The only
                            // difference is the preference write below.
                            user = response.body();
                            user_info = response.body().getResponse().getMainInfo();

                            if (afteRun != null)
                                afteRun.run();
                            // Written after afteRun returns. Code in afteRun that reads the
                            // Tuterial preference still sees the old value.
                            HandleUnit.HandleApplication.SavePreferences(HandleUnit.currentActivity, "Tuterial", "0");
                        } else {
                            user = response.body();
                            user_info = response.body().getResponse().getMainInfo();

                            if (afteRun != null)
                                afteRun.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserModel> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LoadUser(Email, withStadium, afteRun);
                            }
                        });
                    }
                });
    }

    /**
     * Sends mode FRIEND_REQUEST from the signed-in id to reciver_id and shows a blocking progress
     * dialog until the reply arrives. afteRun runs only when the server accepts.
     */
    public static void sendFriendRequest(long reciver_id, Runnable afteRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "sender_id", "reciver_id"},
                new String[] {"FRIEND_REQUEST", String.valueOf(user_info.getId()), String.valueOf(reciver_id)});
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.handleFriends(jsonParams)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        NoInternetDialog.retry_count = 0;
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendFriendRequest(reciver_id, afteRun);
                                }
                            });
                        else if (response.body().equals("OK")) {
                            // The body must equal OK exactly, with no surrounding whitespace. Any
                            // other text falls into the already-sent message at the end.
                            new MessageDialog(HandleUnit.currentActivity)
                                    .setMessageType(1)
                                    .setMessage(R.string.messFriendRequestSent)
                                    .show();
                            // Runs after the success dialog has been shown, so the caller's
                            // refresh happens behind it.
                            afteRun.run();
                            PublicFunctions.sendFirebaseLogEvent(
                                    "friend_request_sent" , new String[] {"user_id"},
                                    new String[] {String.valueOf(user_info.getId())});
                        } else
                            new MessageDialog(HandleUnit.currentActivity)
                                    .setMessageType(2)
                                    .setMessage(R.string.messYouHaveSentFriendReqest)
                                    .show();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendFriendRequest(reciver_id, afteRun);
                            }
                        });
                    }
                });
    }

    /**
     * Variant with no callback. The reply is trimmed before the comparison, so OK followed by a
     * newline still counts as success.
     */
    public static void sendFriendRequest(long reciver_id) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "sender_id", "reciver_id"},
                new String[] {"FRIEND_REQUEST", String.valueOf(user_info.getId()), String.valueOf(reciver_id)});
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.handleFriends(jsonParams)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        NoInternetDialog.retry_count = 0;
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendFriendRequest(reciver_id);
                                }
                            });
                        else {
                            // The progress dialog was already closed at the top of the callback.
                            // This second close covers the non-null branch again.
                            HandleUnit.HandleApplication.CloseProgressDialog();
                            if (response.body().trim().equals("OK")) {
                                new MessageDialog(HandleUnit.currentActivity)
                                        .setMessageType(1)
                                        .setMessage(R.string.messFriendRequestSent)
                                        .show();
                                PublicFunctions.sendFirebaseLogEvent(
                                        "friend_request_sent" , new String[] {"user_id"},
                                        new String[] {String.valueOf(user_info.getId())});
                            } else
                                new MessageDialog(HandleUnit.currentActivity)
                                        .setMessageType(2)
                                        .setMessage(R.string.messYouHaveSentFriendReqest)
                                        .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendFriendRequest(reciver_id);
                            }
                        });
                    }
                });
    }

    /**
     * Uses the same handleFriends endpoint as friend requests, told apart only by mode
     * BATTEL_REQUEST. Success again needs the trimmed body to equal OK.
     */
    public static void sendBattelRequest(long reciver_id) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "sender_id", "reciver_id"},
                new String[] {"BATTEL_REQUEST", String.valueOf(user_info.getId()), String.valueOf(reciver_id)});
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.handleFriends(jsonParams)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        NoInternetDialog.retry_count = 0;
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendBattelRequest(reciver_id);
                                }
                            });
                        else {
                            HandleUnit.HandleApplication.CloseProgressDialog();
                            if (response.body().trim().equals("OK")) {
                                new MessageDialog(HandleUnit.currentActivity)
                                        .setMessageType(1)
                                        .setMessage(R.string.messBattelRequestSent)
                                        .show();
                                PublicFunctions.sendFirebaseLogEvent(
                                        "battel_request_sent" , new String[] {"user_id"},
                                        new String[] {String.valueOf(user_info.getId())});
                            } else
                                new MessageDialog(HandleUnit.currentActivity)
                                        .setMessageType(2)
                                        .setMessage(R.string.messYouHaveSentBattelReqest)
                                        .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendBattelRequest(reciver_id);
                            }
                        });
                    }
                });
    }

    /**
     * Sends CANCEL_FRIEND with the signed-in id as user1_id, the other player as user2_id, and a
     * message id. Any non-null body counts as success.
     */
    public static void cancelFriend(long reciver_id, long message_id, Runnable afteRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "user1_id", "user2_id", "message_id"},
                new String[] {"CANCEL_FRIEND", String.valueOf(user_info.getId()), String.valueOf(reciver_id), String.valueOf(message_id)});
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.handleFriends(jsonParams)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        NoInternetDialog.retry_count = 0;
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelFriend(reciver_id, message_id, afteRun);
                                }
                            });
                        else {
                            HandleUnit.HandleApplication.CloseProgressDialog();
                            // The body text is never inspected, so even an error string from the
                            // server shows the canceled message and runs afteRun.
                            new MessageDialog(HandleUnit.currentActivity)
                                    .setMessageType(1)
                                    .setMessage(R.string.messFriendshipCanceled)
                                    .show();
                            afteRun.run();
                            PublicFunctions.sendFirebaseLogEvent(
                                    "friendship_revoke" , new String[] {"user_id"},
                                    new String[] {String.valueOf(user_info.getId())});
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelFriend(reciver_id, message_id, afteRun);
                            }
                        });
                    }
                });
    }

    /**
     * REJECT_REQUEST shares the parameter layout of cancelFriend. On any non-null body it shows no
     * dialog, just runs afteRun and logs the event.
     */
    public static void rejectFriend(long reciver_id, long message_id, Runnable afteRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "user1_id", "user2_id", "message_id"},
                new String[] {"REJECT_REQUEST", String.valueOf(user_info.getId()), String.valueOf(reciver_id), String.valueOf(message_id)});
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.handleFriends(jsonParams)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        NoInternetDialog.retry_count = 0;
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rejectFriend(reciver_id, message_id, afteRun);
                                }
                            });
                        else {
                            HandleUnit.HandleApplication.CloseProgressDialog();
                            afteRun.run();
                            PublicFunctions.sendFirebaseLogEvent(
                                    "friend_request_reject" , new String[] {"user_id"},
                                    new String[] {String.valueOf(user_info.getId())});
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rejectFriend(reciver_id, message_id, afteRun);
                            }
                        });
                    }
                });
    }

    /**
     * CONFIRM_REQUEST accepts a pending request. Like rejectFriend, any non-null body runs afteRun
     * without inspecting it.
     */
    public static void confirmFriend(long reciver_id, long message_id, Runnable afteRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "user1_id", "user2_id", "message_id"},
                new String[] {"CONFIRM_REQUEST", String.valueOf(user_info.getId()), String.valueOf(reciver_id), String.valueOf(message_id)});
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.handleFriends(jsonParams)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        NoInternetDialog.retry_count = 0;
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmFriend(reciver_id, message_id, afteRun);
                                }
                            });
                        else {
                            HandleUnit.HandleApplication.CloseProgressDialog();
                            afteRun.run();
                            PublicFunctions.sendFirebaseLogEvent(
                                    "friend_request_confirmed" , new String[] {"user_id"},
                                    new String[] {String.valueOf(user_info.getId())});
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmFriend(reciver_id, message_id, afteRun);
                            }
                        });
                    }
                });
    }

    /**
     * Loads the signed-in player's friends and replaces MyFriendLsit with the server list. The
     * progress dialog is closed on every response path, including after afteRun returns.
     */
    public static void getFriendList(Runnable afteRun) {
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"userid"},
                new String[] {String.valueOf(user_info.getId())});
        retroInterface.getFriendList(jsonParams)
                .enqueue(new Callback<FriendModel>() {
                    @Override
                    public void onResponse(Call<FriendModel> call, Response<FriendModel> response) {
                        NoInternetDialog.retry_count = 0;
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getFriendList(afteRun);
                                }
                            });
                        else {
                            // The list object from the response is stored directly, so callers
                            // holding the old reference keep seeing the previous list.
                            MyFriendLsit = response.body().getResponse();

                            afteRun.run();
                        }
                        HandleUnit.HandleApplication.CloseProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<FriendModel> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getFriendList(afteRun);
                            }
                        });
                    }
                });
    }

    /**
     * Sends a chat notification through PushPole to each clan member except the signed-in player.
     * No server call or callback is involved.
     */
    public static void sendChatPush(ArrayList<ClanMemberItem> clanMembers) {
        // The try wraps the whole loop, so an exception for one member stops the sends to the rest
        // of the list.
        try {
            for (int i = 0; i < clanMembers.size(); i++) {
                // Members with an empty push id are skipped. A null pushe_id would throw inside
                // the try and end the loop.
                if (clanMembers.get(i).user_id != user_info.getId() && !clanMembers.get(i).pushe_id.equals("")) {
                    // The payload carries only a custom type field, CHAT_PUSH, with show_app set
                    // to false. The receiving client decides what to do with it.
                    String text = "{ \"show_app\":\"false\", \"custom_content\":{\"message\": {\"type\": \"CHAT_PUSH\"}}}";
                    PushPole.sendAdvancedNotifToUser(HandleUnit.currentActivity, clanMembers.get(i).pushe_id, text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies every other member of the signed-in player's clan through PushPole, using the
     * member list cached in user. The activity parameter is not read.
     */
    public static void warStartPush(Activity activity) {
        ArrayList<ClanMemberItem> clanMembers = new ArrayList<>();
        // Copies the cached members into a new list, so iterating here does not walk the model's
        // own list.
        clanMembers.addAll(PublicFunctions.user.getResponse().getCalnData().getClanMembers());
        try {
            for (int i = 0; i < clanMembers.size(); i++) {
                if (clanMembers.get(i).user_id != user_info.getId() && !clanMembers.get(i).pushe_id.equals("")) {
                    // Unlike sendChatPush, this payload has a title and content, and no custom
                    // type.
                    String text = "{ \"title\":\"بازی گروهی\", \"content\":\"بازی گروهی شروع شد\" }";
                    PushPole.sendAdvancedNotifToUser(HandleUnit.currentActivity, clanMembers.get(i).pushe_id, text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mode is passed to the server unchanged and picks which board is returned. The result
     * replaces LearderList before afteRun runs.
     */
    public static void getLearderBoardList(String mode, Runnable afteRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "userid"},
                new String[] {mode, String.valueOf(user_info.getId())});
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.getLearderList(jsonParams)
                .enqueue(new Callback<FriendModel>() {
                    @Override
                    public void onResponse(Call<FriendModel> call, Response<FriendModel> response) {
                        NoInternetDialog.retry_count = 0;
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        if (response.body() == null)
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getLearderBoardList(mode, afteRun);
                                }
                            });
                        else {
                            LearderList = response.body().getResponse();

                            afteRun.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<FriendModel> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getLearderBoardList(mode, afteRun);
                            }
                        });
                    }
                });
    }

    /**
     * Closes any progress dialog and offers a retry through NoInternetDialog. The errorresponse
     * argument is accepted but not read.
     */
    public static void ShowCheckConnection(Activity activity, ResponseBody errorresponse, View.OnClickListener onClickListener) {
        HandleUnit.HandleApplication.CloseProgressDialog();
        // Showing a dialog on a finishing activity would fail, so the retry offer is dropped and
        // nothing is retried.
        if (activity.isFinishing()) return;

        new NoInternetDialog(activity, new Runnable() {
            @Override
            public void run() {
                // A throwaway View exists only so the caller's OnClickListener can be fired with
                // callOnClick. Each retry lambda in this class is written as a click listener.
                View v1 = new View(activity);
                v1.setOnClickListener(onClickListener);
                v1.callOnClick();
            }
        }).show();
    }

    /**
     * Same as above but without the isFinishing guard. Network failures route here, so a failure
     * after the activity closes still tries to show the dialog.
     */
    public static void ShowCheckConnection(Activity activity, View.OnClickListener onClickListener) {
        HandleUnit.HandleApplication.CloseProgressDialog();
        new NoInternetDialog(activity, new Runnable() {
            @Override
            public void run() {
                View v1 = new View(activity);
                v1.setOnClickListener(onClickListener);
                v1.callOnClick();
            }
        }).show();
    }

    /**
     * Sends the game result JSON as the whole request body, with no mode wrapper. afteRun runs on
     * any non-null reply without inspecting it.
     */
    public static void saveGameData(String jsonData, Runnable afteRun) {
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.UpdateGameResult(jsonData)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        NoInternetDialog.retry_count = 0;
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        if (response.body() == null) {
                            PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveGameData(jsonData, afteRun);
                                }
                            });
                        } else {
                            afteRun.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveGameData(jsonData, afteRun);
                            }
                        });
                    }
                });
    }

    /**
     * Linear scan over the cached friends. It returns false on an empty list. It requires
     * getFriendList to have filled MyFriendLsit first, and a friend entry with a null id throws on
     * longValue.
     */
    public static boolean isMyFriend(long FriendID) {
        for (FriendItem item : MyFriendLsit)
            if (item.getFriend_id().longValue() == FriendID)
                return true;
        return false;
    }

    /**
     * Fetches achievements for any player id and replaces achievementItems. No progress dialog is
     * shown, so callers provide their own waiting state.
     */
    public static void getAchievement(long UserID, Runnable AfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"userid"},
                new String[] {String.valueOf(UserID)});
        retroInterface.getAchievement(jsonParams).enqueue(new Callback<AchievementModel>() {
            @Override
            public void onResponse(Call<AchievementModel> call, Response<AchievementModel> response) {
                NoInternetDialog.retry_count = 0;
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getAchievement(UserID, AfterRun);
                        }
                    });
                } else {
                    achievementItems = response.body().getResponse();
                    AfterRun.run();
                }
            }

            @Override
            public void onFailure(Call<AchievementModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAchievement(UserID, AfterRun);
                    }
                });
            }
        });
    }

    /**
     * Reads a player's messages with mode READ through the getNews endpoint and stores them in
     * messageItems before AfterRun runs.
     */
    public static void getMessages(long UserID, Runnable AfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "userid"},
                new String[] {"READ", String.valueOf(UserID) + ""});
        retroInterface.getNews(jsonParams).enqueue(new Callback<MessageModel>() {
            @Override
            public void onResponse(Call<MessageModel> call, Response<MessageModel> response) {
                NoInternetDialog.retry_count = 0;
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getMessages(UserID, AfterRun);
                        }
                    });
                } else {
                    messageItems = response.body().getResponse();
                    AfterRun.run();
                }
            }

            @Override
            public void onFailure(Call<MessageModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMessages(UserID, AfterRun);
                    }
                });
            }
        });
    }

    /**
     * Loads settings with mode READ. The whole response model, not a sub-list, goes into settings.
     */
    public static void getSettings(Runnable AfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode"},
                new String[] {"READ"});
        retroInterface.getSettings(jsonParams).enqueue(new Callback<SettingsModel>() {
            @Override
            public void onResponse(Call<SettingsModel> call, Response<SettingsModel> response) {
                NoInternetDialog.retry_count = 0;
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSettings(AfterRun);
                        }
                    });
                } else {
                    settings = response.body();
                    AfterRun.run();
                }
            }

            @Override
            public void onFailure(Call<SettingsModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSettings(AfterRun);
                    }
                });
            }
        });
    }

    /**
     * Posts a title and message tied to ref_id for the signed-in player. Only this overload logs
     * the send_wrong_question event after AfterRun.
     */
    public static void handleInbox(String title, String message, long ref_id, Runnable AfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"title", "message", "ref_id", "userid"},
                new String[] {title, message, String.valueOf(ref_id), String.valueOf(user_info.getId())});
        retroInterface.handleInbox(jsonParams).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                NoInternetDialog.retry_count = 0;
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleInbox(title, message, ref_id, AfterRun);
                        }
                    });
                } else {
                    AfterRun.run();
                    PublicFunctions.sendFirebaseLogEvent(
                            "send_wrong_question" , new String[] {"user_id"},
                            new String[] {String.valueOf(user_info.getId())});
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleInbox(title, message, ref_id, AfterRun);
                    }
                });
            }
        });
    }

    /**
     * Same endpoint without ref_id and without an analytics event. The server receives no ref_id
     * key at all.
     */
    public static void handleInbox(String title, String message, Runnable AfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"title", "message", "userid"},
                new String[] {title, message, String.valueOf(user_info.getId())});
        retroInterface.handleInbox(jsonParams).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                NoInternetDialog.retry_count = 0;
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleInbox(title, message, AfterRun);
                        }
                    });
                } else
                    AfterRun.run();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleInbox(title, message, AfterRun);
                    }
                });
            }
        });
    }

    /**
     * Mode picks which tutorial set the server returns. Every mode writes into the single
     * tuterialItems field, so a later call replaces an earlier set.
     */
    public static void getTuterial(String Mode, Runnable AfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode"},
                new String[] {Mode});
        retroInterface.getTuterial(jsonParams).enqueue(new Callback<TuterialModel>() {
            @Override
            public void onResponse(Call<TuterialModel> call, Response<TuterialModel> response) {
                NoInternetDialog.retry_count = 0;
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTuterial(Mode, AfterRun);
                        }
                    });
                } else {
                    PublicFunctions.tuterialItems = response.body().getResponse();
                    AfterRun.run();
                }
            }

            @Override
            public void onFailure(Call<TuterialModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTuterial(Mode, AfterRun);
                    }
                });
            }
        });
    }

    /**
     * Fetches rewards with mode NORMAL behind a progress dialog. loadGameData also writes
     * GameRewards, so whichever finishes last wins.
     */
    public static void getGameRewards(Runnable AfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode"},
                new String[] {"NORMAL"});
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.getGameRewards(jsonParams).enqueue(new Callback<GameRewardModel>() {
            @Override
            public void onResponse(Call<GameRewardModel> call, Response<GameRewardModel> response) {
                NoInternetDialog.retry_count = 0;
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getGameRewards(AfterRun);
                        }
                    });
                } else {
                    GameRewards = response.body().getResponse();
                    AfterRun.run();
                }
            }

            @Override
            public void onFailure(Call<GameRewardModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getGameRewards(AfterRun);
                    }
                });
            }
        });
    }

    /**
     * Reads the server clock into onLineTime. Callers compute onLineTimeDif from it; this method
     * only stores the raw value.
     */
    public static void getOnlineTime(Runnable AfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode"},
                new String[] {"NORMAL"});
        retroInterface.getOnlineTime(jsonParams).enqueue(new Callback<Long>() {
            @Override
            public void onResponse(Call<Long> call, Response<Long> response) {
                NoInternetDialog.retry_count = 0;
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getOnlineTime(AfterRun);
                        }
                    });
                } else {
                    onLineTime = response.body();

                    AfterRun.run();
                }
            }

            @Override
            public void onFailure(Call<Long> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOnlineTime(AfterRun);
                    }
                });
            }
        });
    }

    /**
     * Returns a two-slot map. Key 0 holds a Boolean saying whether extra time remains, and key 1
     * holds the remaining milliseconds as a Long, or 0L. It depends on user_info's
     * finish_extra_time string and on onLineTimeDif having been set by LoadUser.
     */
    public static SparseArrayCompat checkExtraTime() {
        SparseArrayCompat r = new SparseArrayCompat(2);
        try {
            //Here set the pattern
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", new Locale("fa_IR"));
            // The server strings carry no zone, so they are read as GMT+04:30 wall time and turned
            // into an absolute instant. The device zone used for the Calendar below does not
            // change that instant.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+04:30"));
            // The pattern takes a four-digit year, a month with one or two digits, a two-digit day
            // and a 24-hour time separated by colons. Other shapes throw ParseException.
            Date date = sdf.parse(user_info.getFinish_extra_time());

            Calendar outOfTime = Calendar.getInstance(TimeZone.getDefault());
            outOfTime.setTime(date);

            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            long now = calendar.getTimeInMillis();
            // Example: target 120000 ms after device now, with the server 60000 ms ahead
            // (onLineTimeDif 60000), gives 60000 ms left, because the server has already used a
            // minute of it.
            long timeLeft = (outOfTime.getTimeInMillis() - now) - onLineTimeDif;
            // Negative or zero remaining time stores false here and 0L at key 1, so callers never
            // see a negative count.
            r.put(0, (timeLeft > 0));
            if (timeLeft > 0) {
                r.put(1, timeLeft);
            } else {
                r.put(1, 0L);
            }
            return r;
        } catch (ParseException e) {
            // An unparsable string reads as no time left rather than propagating the exception.
            e.printStackTrace();
            r.put(0, false);
            r.put(1, 0L);
            return r;
        }
    }

    /**
     * Same calculation as checkExtraTime, applied to next_video_prize. Key 1 is a Long when time
     * remains, but the zero stored on the other paths is an Integer, so readers must not cast key
     * 1 to Long unconditionally.
     */
    public static SparseArrayCompat checkTimelyGiftTime() {
        SparseArrayCompat r = new SparseArrayCompat(2);
        //Here set the pattern
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", new Locale("fa_IR"));
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+04:30"));
            Date date = sdf.parse(user_info.getNext_video_prize());

            Calendar nextTime = Calendar.getInstance(TimeZone.getDefault());
            nextTime.setTime(date);

            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            long now = calendar.getTimeInMillis();
            long timeLeft = (nextTime.getTimeInMillis() - now) - onLineTimeDif;

            r.put(0, (timeLeft > 0));
            if (timeLeft > 0) {
                r.put(1, timeLeft);
            } else {
                // Boxes to Integer 0, not Long.
                r.put(1, 0);
            }
            return r;
        } catch (ParseException e) {
            e.printStackTrace();
            r.put(0, false);
            r.put(1, 0);
            return r;
        }
    }

    /**
     * General countdown to any server date string. Unlike the two SparseArrayCompat helpers, a
     * past date keeps its negative leftTime in the result, with hasTime false.
     */
    public static TimerData getCountDownTime(String DateTime) {
        //Here set the pattern
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", new Locale("fa_IR"));
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+04:30"));
            Date date = sdf.parse(DateTime);

            Calendar endTime = Calendar.getInstance(TimeZone.getDefault());
            endTime.setTime(date);

            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            long now = calendar.getTimeInMillis();
            long leftTime = (endTime.getTimeInMillis() - now) - onLineTimeDif;

            // Example: 5000 ms past the end gives TimerData(-5000, false). Callers that show
            // timeLeft should check isHasTime first.
            return new TimerData(leftTime, (leftTime > 0));

        } catch (ParseException e) {
            e.printStackTrace();
            return new TimerData(0, false);
        }
    }

    /**
     * Splits milliseconds into clock parts. Example: 3725000 gives seconds 3725 mod 60 = 5,
     * minutes 62 mod 60 = 2 and hours 1, before if1Char formats the minute and second parts. Hours
     * wrap at 24.
     */
    public static String convertTime(Long time) {
        long seconds = time / 1000 % 60;
        long minutes = time / (60 * 1000) % 60;
        long hours = time / (60 * 60 * 1000) % 24;
        return hours + ":" + HandleUnit.HandleString.if1Char(String.valueOf(minutes)) + ":" + HandleUnit.HandleString.if1Char(String.valueOf(seconds));
    }

    /**
     * Loads the main shop page, then syncs cached package images before AfterRun runs. The user id
     * comes from the saved preference, not user_info, so it works before sign-in.
     */
    public static void loadShop(Runnable AfterRun) {
        String user_id = HandleUnit.HandleApplication.LoadPreferences(HandleUnit.currentActivity, "userid");
        // A missing preference reads as empty and is sent as user id 0.
        if (user_id.equals("")) user_id = "0";
        boolean zarrinSupport = PublicFunctions.zarrinpalSupport == 1;
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "userid"},
                new String[] {"mainPage", user_id});
        retroInterface.loadShop(jsonParams).enqueue(new Callback<ShopModel>() {
            @Override
            public void onResponse(Call<ShopModel> call, Response<ShopModel> response) {
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadShop(AfterRun);
                        }
                    });
                } else {
                    // The chain continues only through reSyncShop. AfterRun runs once the image
                    // sync reply has been written to the Shop table.
                    ShopItems = response.body().getResponse();
                    reSyncShop(setCheckShopData(), AfterRun);
                }
            }

            @Override
            public void onFailure(Call<ShopModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadShop(AfterRun);
                    }
                });
            }
        });
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(Object value) {
        // String.valueOf turns null into the text null, so a null value is stored as those four
        // letters. Example: O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Mirrors the award images of the shop's last group into the Shop table. It then returns, as a
     * JSON array string of objects with id and image_path, every row whose cached image is still
     * empty. ShopItems must hold at least one group, since the last index is read directly.
     */
    public static String setCheckShopData() {
        // Only the final element of ShopItems is walked, so awards in earlier groups never reach
        // the local table.
        for (int i = 0; i < ShopItems.get(ShopItems.size() - 1).getItems().size(); i++) {
            for (int j = 0; j < ShopItems.get(ShopItems.size() - 1).getItems().get(i).getPackage_awards().size(); j++) {
                Cursor cur = HandleUnit.HandleDataBase.ReadData(mDatabaseRead, "SELECT * FROM Shop WHERE id = " + ShopItems.get(ShopItems.size() - 1).getItems().get(i).getPackage_awards().get(j).getId());
                PackageAward pack = ShopItems.get(ShopItems.size() - 1).getItems().get(i).getPackage_awards().get(j);
                // A new id is inserted with an empty img_base64, and a changed image_path resets
                // img_base64 to empty. In both cases the row lands in the pending list built
                // below.
                if (HandleUnit.HandleDataBase.isCurEmpty(cur))
                    HandleUnit.HandleDataBase.InsertData(mDatabaseWrite,
                            "INSERT INTO Shop (id, image_path, img_base64) VALUES (" + pack.getId() + ", '" + escapeSql(pack.getImage_path()) + "', '')");
                else if (!pack.getImage_path().equals(cur.getString(cur.getColumnIndex("image_path"))))
                    HandleUnit.HandleDataBase.UpdateData(mDatabaseWrite,
                            "UPDATE Shop SET image_path = '" + escapeSql(pack.getImage_path()) + "', img_base64 = '' WHERE id = " + pack.getId());
                // Each lookup cursor is closed inside the loop, so one cursor stays open at a time
                // however many awards there are.
                cur.close();
            }
        }

        JSONArray jsonArray = new JSONArray();
        // Pending rows include ones left empty by earlier runs whose sync never completed, not
        // only rows touched in this pass.
        Cursor cur = HandleUnit.HandleDataBase.ReadData(mDatabaseRead, "SELECT * FROM Shop WHERE img_base64 = ''");
        try {
            if (!HandleUnit.HandleDataBase.isCurEmpty(cur)) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", cur.getString(cur.getColumnIndex("id")));
                    jsonObject.put("image_path", cur.getString(cur.getColumnIndex("image_path")));
                    jsonArray.put(jsonObject);
                    cur.moveToNext();
                }
            }
        } catch (Exception ignored) {
        }
        cur.close();

        // Example result: [{"id":"7","image_path":"a.png"}]. The id is read as a string, so it is
        // quoted in the JSON. An empty table or no pending rows gives [].
        return jsonArray.toString();
    }

    /**
     * Sends the pending list under shopData and writes each returned base64 image into the Shop
     * row with the matching id. Ids the server leaves out stay empty and are sent again on the
     * next load.
     */
    public static void reSyncShop(String jsonData, Runnable AfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "shopData"},
                new String[] {"SYNC_DATA", jsonData});
        retroInterface.reSyncShop(jsonParams).enqueue(new Callback<ArrayList<syncShopModel>>() {
            @Override
            public void onResponse(Call<ArrayList<syncShopModel>> call, Response<ArrayList<syncShopModel>> response) {
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reSyncShop(jsonData, AfterRun);
                        }
                    });
                } else {
                    // Each returned item becomes its own UPDATE statement, and no transaction
                    // wraps them. An exception partway leaves earlier rows updated and skips
                    // AfterRun.
                    for (int i = 0; i < response.body().size(); i++) {
                        HandleUnit.HandleDataBase.UpdateData(mDatabaseWrite,
                                "UPDATE Shop SET img_base64 = '" + escapeSql(response.body().get(i).getImage_base64()) + "' WHERE id = " + response.body().get(i).getId());
                    }

                    AfterRun.run();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<syncShopModel>> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reSyncShop(jsonData, AfterRun);
                    }
                });
            }
        });
    }

    /**
     * Startup loader. It copies every game setting into static fields, runs showSplash, then
     * either opens the server update screen or continues to the image sync and the force-update
     * check. AfterRun is reached only through that second path.
     */
    public static void loadGameData(Runnable showSplash, Runnable AfterRun) {
        // matchID 0 is the only parameter sent, so the same global data set is requested every
        // time.
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"matchID"},
                new String[] {"0"});
        retroInterface.loadGameData(jsonParams).enqueue(new Callback<GameDataModel>() {
            @Override
            public void onResponse(Call<GameDataModel> call, Response<GameDataModel> response) {
                NoInternetDialog.retry_count = 0;
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadGameData(showSplash, AfterRun);
                        }
                    });
                } else if (response.body() != null) {
                    GameDataModel gameDataModel = response.body();

                    rejectReasonItems = gameDataModel.getResponse().getRejectReason();
                    gameTypeItems = gameDataModel.getResponse().getGameTypes();
                    GameRewards = gameDataModel.getResponse().getGameRewards();
                    GameLeagues = gameDataModel.getResponse().getGameLeagues();
                    GameCharge = gameDataModel.getResponse().getGameCharge();
                    StadiumData = gameDataModel.getResponse().getStadiumData();
                    giftRewards = gameDataModel.getResponse().getGiftRewards();
                    userXps = gameDataModel.getResponse().getUserXps();
                    ghesarSentences = gameDataModel.getResponse().getGhesarSentences();
                    androidForceUpdateVersion = gameDataModel.getResponse().getAndroidForceUpdateVersion();
                    androidForceUpdateVersionBazaar = gameDataModel.getResponse().getAndroidForceUpdateVersionBazaar();
                    androidForceUpdateVersionMyket = gameDataModel.getResponse().getAndroidForceUpdateVersionMyket();
                    androidForceUpdateVersionIranApps = gameDataModel.getResponse().getAndroidForceUpdateVersionIranApps();
                    androidForceUpdateVersionSibApp = gameDataModel.getResponse().getAndroidForceUpdateVersionSibApp();
                    androidLastVersionVersionAndroid = gameDataModel.getResponse().getAndroidLastVersionVersionAndroid();
                    androidForceUpdateVersionIOS = gameDataModel.getResponse().getAndroidForceUpdateVersionIOS();
                    showTaplighVideo = gameDataModel.getResponse().getShowTaplighVideo();
                    showTaplighOnGiftList = gameDataModel.getResponse().getShowTaplighOnGiftList();
                    showTaplighOnExtraGame = gameDataModel.getResponse().getShowTaplighOnExtraGame();
                    showSupportReward = gameDataModel.getResponse().getShowSupportReward();
                    showInstagram = gameDataModel.getResponse().getShowInstagram();
                    Server_update = gameDataModel.getResponse().getServer_update();
                    hasPrediction = gameDataModel.getResponse().getHasPrediction();
                    zarrinpalSupport = gameDataModel.getResponse().getZarrinpalSupport();
                    WarQuestionTime = gameDataModel.getResponse().getWarQuestionTime();
                    warFreezeCount = gameDataModel.getResponse().getWarFreezeCount();
                    warBombCount = gameDataModel.getResponse().getWarBombCount();
                    clan_create_price = gameDataModel.getResponse().getClan_create_price();
                    clan_create_price_type = gameDataModel.getResponse().getClan_create_price_type();
                    join_war_price = gameDataModel.getResponse().getJoin_war_price();
                    join_war_price_type = gameDataModel.getResponse().getJoin_war_price_type();

                    // Runs before the update check, so the splash step happens even when the
                    // server update screen follows.
                    showSplash.run();

                    // When Server_update is 1, the server update activity opens and the chain
                    // stops. No image sync runs and AfterRun is never called.
                    if (Server_update == 1) {
                        Intent intent = new Intent(HandleUnit.currentActivity, ServerUpdate.class);
                        // FLAG_ACTIVITY_CLEAR_TOP only clears activities when an instance of the
                        // target is already in the task. Otherwise a new instance is started on
                        // top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        HandleUnit.currentActivity.startActivity(intent);
                    } else
                        reSyncGameData(mergGameData(), AfterRun);
                }
            }

            @Override
            public void onFailure(Call<GameDataModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadGameData(showSplash, AfterRun);
                    }
                });
            }
        });
    }

    /**
     * Syncs stadium images alone, outside the startup chain. It reads StadiumData, so loadGameData
     * must have filled it. The activity parameter is not read.
     */
    public static void reSyncStadiums(Activity activity) {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObjectStadiumData = new JSONObject();
            jsonObjectStadiumData.put("StadiumData", checkStadiumData());
            jsonArray.put(jsonObjectStadiumData);
        } catch (Exception ignored) {
        }

        // The empty Runnable is the one passed through to CheckForceUpdate. A newer forced version
        // still shows the update dialog from here.
        reSyncGameData(jsonArray.toString(), new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Builds [{"MatchTypes": [...], "ChargeTypes": [...]}] for reSyncGameData. Both check methods
     * update the local tables as a side effect before returning their pending rows. Stadiums are
     * synced only through reSyncStadiums.
     */
    public static String mergGameData() {
        JSONArray jsonArray = new JSONArray();

        try {
            JSONObject jsonObjectMatchTypes = new JSONObject();
            jsonObjectMatchTypes.put("MatchTypes", checkMatchTypes());
            jsonObjectMatchTypes.put("ChargeTypes", checkChargeTypes());
            jsonArray.put(jsonObjectMatchTypes);
        } catch (Exception ignored) {
        }

        return jsonArray.toString();
    }

    /**
     * Same upsert-then-collect pattern as setCheckShopData, over gameTypeItems and the MatchTypes
     * table. A changed img_logo clears img_base64 so the image is fetched again.
     */
    public static JSONArray checkMatchTypes() {
        for (int i = 0; i < gameTypeItems.size(); i++) {
            Cursor cur = HandleUnit.HandleDataBase.ReadData(mDatabaseRead, "SELECT * FROM MatchTypes WHERE id = " + gameTypeItems.get(i).getId());
            if (HandleUnit.HandleDataBase.isCurEmpty(cur))
                HandleUnit.HandleDataBase.InsertData(mDatabaseWrite,
                        "INSERT INTO MatchTypes (id, title, img_logo, img_base64)VALUES (" + gameTypeItems.get(i).getId() + ", '" + escapeSql(gameTypeItems.get(i).getTitle()) + "', '" + escapeSql(gameTypeItems.get(i).getImg_logo()) + "', '')");
            else if (!gameTypeItems.get(i).getImg_logo().equals(cur.getString(cur.getColumnIndex("img_logo"))))
                HandleUnit.HandleDataBase.UpdateData(mDatabaseWrite,
                        "UPDATE MatchTypes SET img_logo = '" + escapeSql(gameTypeItems.get(i).getImg_logo()) + "', img_base64 = '' WHERE id = " + gameTypeItems.get(i).getId());
        }

        JSONArray jsonArray = new JSONArray();

        Cursor cur = HandleUnit.HandleDataBase.ReadData(mDatabaseRead, "SELECT * FROM MatchTypes WHERE img_base64 = ''");
        try {
            if (!HandleUnit.HandleDataBase.isCurEmpty(cur)) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    JSONObject jsonobject = new JSONObject();
                    jsonobject.put("id", cur.getString(cur.getColumnIndex("id")));
                    // The column is img_logo, but the key is image_path, so all three tables send
                    // the server the same object shape as the shop sync.
                    jsonobject.put("image_path", cur.getString(cur.getColumnIndex("img_logo")));
                    jsonArray.put(jsonobject);
                    cur.moveToNext();
                }
            }
        } catch (Exception ignored) {
        }

        return jsonArray;
    }

    /**
     * Same pattern over GameCharge and the ChargeTypes table. The charge item's image_path is
     * stored in the img_logo column.
     */
    public static JSONArray checkChargeTypes() {
        for (int i = 0; i < GameCharge.size(); i++) {
            Cursor cur = HandleUnit.HandleDataBase.ReadData(mDatabaseRead, "SELECT * FROM ChargeTypes WHERE id = " + GameCharge.get(i).getId());
            if (HandleUnit.HandleDataBase.isCurEmpty(cur))
                HandleUnit.HandleDataBase.InsertData(mDatabaseWrite,
                        "INSERT INTO ChargeTypes (id, title, img_logo, img_base64)VALUES (" + GameCharge.get(i).getId() + ", '" + escapeSql(GameCharge.get(i).getTitle()) + "', '" + escapeSql(GameCharge.get(i).getImage_path()) + "', '')");
            else if (!GameCharge.get(i).getImage_path().equals(cur.getString(cur.getColumnIndex("img_logo"))))
                HandleUnit.HandleDataBase.UpdateData(mDatabaseWrite,
                        "UPDATE ChargeTypes SET img_logo = '" + escapeSql(GameCharge.get(i).getImage_path()) + "', img_base64 = '' WHERE id = " + GameCharge.get(i).getId());
        }

        JSONArray jsonArray = new JSONArray();

        Cursor cur = HandleUnit.HandleDataBase.ReadData(mDatabaseRead, "SELECT * FROM ChargeTypes WHERE img_base64 = ''");
        try {
            if (!HandleUnit.HandleDataBase.isCurEmpty(cur)) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    JSONObject jsonobject = new JSONObject();
                    jsonobject.put("id", cur.getString(cur.getColumnIndex("id")));
                    jsonobject.put("image_path", cur.getString(cur.getColumnIndex("img_logo")));
                    jsonArray.put(jsonobject);
                    cur.moveToNext();
                }
            }
        } catch (Exception ignored) {
        }

        return jsonArray;
    }

    /**
     * Same pattern over StadiumData and the Stadiums table, keyed on extended_image as the stored
     * img_logo.
     */
    public static JSONArray checkStadiumData() {
        for (int i = 0; i < StadiumData.size(); i++) {
            Cursor cur = HandleUnit.HandleDataBase.ReadData(mDatabaseRead, "SELECT * FROM Stadiums WHERE id = " + StadiumData.get(i).getId());
            if (HandleUnit.HandleDataBase.isCurEmpty(cur))
                HandleUnit.HandleDataBase.InsertData(mDatabaseWrite,
                        "INSERT INTO Stadiums (id, title, img_logo, img_base64)VALUES (" + StadiumData.get(i).getId() + ", '" + escapeSql(StadiumData.get(i).getTitle()) + "', '" + escapeSql(StadiumData.get(i).getExtended_image()) + "', '')");
            else if (!StadiumData.get(i).getExtended_image().equals(cur.getString(cur.getColumnIndex("img_logo"))))
                HandleUnit.HandleDataBase.UpdateData(mDatabaseWrite,
                        "UPDATE Stadiums SET img_logo = '" + escapeSql(StadiumData.get(i).getExtended_image()) + "', img_base64 = '' WHERE id = " + StadiumData.get(i).getId());
        }

        JSONArray jsonArray = new JSONArray();

        Cursor cur = HandleUnit.HandleDataBase.ReadData(mDatabaseRead, "SELECT * FROM Stadiums WHERE img_base64 = ''");
        try {
            if (!HandleUnit.HandleDataBase.isCurEmpty(cur)) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    JSONObject jsonobject = new JSONObject();
                    jsonobject.put("id", cur.getString(cur.getColumnIndex("id")));
                    jsonobject.put("image_path", cur.getString(cur.getColumnIndex("img_logo")));
                    jsonArray.put(jsonobject);
                    cur.moveToNext();
                }
            }
        } catch (Exception ignored) {
        }

        return jsonArray;
    }

    /**
     * Posts the pending image list under the key GamehData and writes returned base64 images into
     * MatchTypes, ChargeTypes and Stadiums by id. All three lists are read from every reply,
     * including the stadium-only sync. It then hands AfterRun to the force-update check.
     */
    public static void reSyncGameData(String jsonData, Runnable AfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "GamehData"},
                new String[] {"SYNC_DATA", jsonData});
        retroInterface.reSyncGameData(jsonParams).enqueue(new Callback<syncGameDataModel>() {
            @Override
            public void onResponse(Call<syncGameDataModel> call, Response<syncGameDataModel> response) {
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reSyncGameData(jsonData, AfterRun);
                        }
                    });
                } else {
                    for (int i = 0; i < response.body().getMatchTypes().size(); i++) {
                        HandleUnit.HandleDataBase.UpdateData(mDatabaseWrite,
                                "UPDATE MatchTypes SET img_base64 = '" + escapeSql(response.body().getMatchTypes().get(i).getImage_base64()) + "' WHERE id = " + response.body().getMatchTypes().get(i).getId());
                    }
                    for (int i = 0; i < response.body().getChargeTypes().size(); i++) {
                        HandleUnit.HandleDataBase.UpdateData(mDatabaseWrite,
                                "UPDATE ChargeTypes SET img_base64 = '" + escapeSql(response.body().getChargeTypes().get(i).getImage_base64()) + "' WHERE id = " + response.body().getChargeTypes().get(i).getId());
                    }
                    for (int i = 0; i < response.body().getStadiumData().size(); i++) {
                        HandleUnit.HandleDataBase.UpdateData(mDatabaseWrite,
                                "UPDATE Stadiums SET img_base64 = '" + escapeSql(response.body().getStadiumData().get(i).getImage_base64()) + "' WHERE id = " + response.body().getStadiumData().get(i).getId());
                    }

                    // The threshold is androidForceUpdateVersionMyket for every caller. The other
                    // store-specific version fields are not consulted here.
                    PublicFunctions.CheckForceUpdate(PublicFunctions.androidForceUpdateVersionMyket, AfterRun);
                }
            }

            @Override
            public void onFailure(Call<syncGameDataModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reSyncGameData(jsonData, AfterRun);
                    }
                });
            }
        });
    }

    /**
     * Runs AfterRun when version is at most appVersionCode. Otherwise it shows a blocking message
     * and AfterRun never runs. Example: version 42 against installed 40 shows the dialog, while 40
     * against 40 continues.
     */
    public static void CheckForceUpdate(int version, Runnable AfterRun) {
        if (version <= appVersionCode)
            AfterRun.run();
        else
            new MessageDialog(HandleUnit.currentActivity).setMessageType(2).setBtnCaption("بروز رسانی").setMessage("به دلیل برخی تغییرات لازم است تا بازی را بروزرسانی نمایید").setAltKey("خروج", new MessageDialog.OnBtnClick() {
                @Override
                public void onBtnClick() {
                    // The exit button closes every activity in the task, which ends the app's
                    // visible screens.
                    HandleUnit.currentActivity.finishAffinity();
                }
            }).setOnClickBtns(new MessageDialog.OnBtnClick() {
                @Override
                public void onBtnClick() {
                    // Opens the store app named by setPackage at this app's listing. If that
                    // package is missing, startActivity throws ActivityNotFoundException, and
                    // finishAffinity below is never reached.
                    Intent myketIntent = new Intent(Intent.ACTION_VIEW);
                    myketIntent.setData(Uri.parse("myket://details?id=com.garnevan.adelica"));
                    myketIntent.setPackage("ir.mservices.market");

                    HandleUnit.currentActivity.startActivity(myketIntent);
                    HandleUnit.currentActivity.finishAffinity();
                }
            }).show();
    }

    /**
     * Optional update prompt. Unlike CheckForceUpdate, AfterRun runs only when already up to date
     * and is not called from either dialog button.
     */
    public static void CheckLastVersionUpdate(int version, Runnable AfterRun) {
        if (version <= appVersionCode) {
            AfterRun.run();
        } else {
            new ConfirmDialog(HandleUnit.currentActivity).setMessage("نسخه جدیدی از فوتبالیکا موجود است. آیا تمایل به بروزرسانی دارید؟").setCaptions("بلی", "خیر").setOnClickBtns(new ConfirmDialog.IOpration() {
                @Override
                public void onBtnYesClick() {
                    // Both answers record androidLastVersionVersionAndroid as AskedVersion,
                    // whatever version was passed in.
                    HandleUnit.HandleApplication.SavePreferences(HandleUnit.currentActivity, "AskedVersion", String.valueOf(androidLastVersionVersionAndroid));

                    Intent myketIntent = new Intent(Intent.ACTION_VIEW);
                    myketIntent.setData(Uri.parse("myket://details?id=com.garnevan.adelica"));
                    myketIntent.setPackage("ir.mservices.market");

                    HandleUnit.currentActivity.startActivity(myketIntent);
                    HandleUnit.currentActivity.finishAffinity();
                }

                @Override
                public void onBtnNoClick() {
                    HandleUnit.HandleApplication.SavePreferences(HandleUnit.currentActivity, "AskedVersion", String.valueOf(androidLastVersionVersionAndroid));
                }
            }).show();
        }
    }

    /**
     * Attaches an email to the signed-in player with mode AddEmail. Status checks run in order: an
     * email already in use shows an error, EMAIL_CONNECTED_BEFORE reloads the player and runs
     * reAfterRun, and any other status reloads the player and runs AfterRun.
     */
    public static void updateEmail(String email, Runnable AfterRun, Runnable reAfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "email", "userid"},
                new String[] {"AddEmail", email, String.valueOf(user_info.getId())});
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.handleUser(jsonParams).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                NoInternetDialog.retry_count = 0;
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null)
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateEmail(email, AfterRun, reAfterRun);
                        }
                    });
                else if (response.body().getStatus().contains("EMAIL_IS_EXISTS"))
                    new MessageDialog(HandleUnit.currentActivity)
                            .setMessageType(2)
                            .setMessage(R.string.messEmailExists)
                            .show();
                else if (response.body().getStatus().contains("EMAIL_CONNECTED_BEFORE")) {
                    // The server returns the player tied to that email, so the signed-in user may
                    // switch to that account.
                    user = response.body();
                    user_info = response.body().getResponse().getMainInfo();

                    reAfterRun.run();
                } else {
                    user = response.body();
                    user_info = response.body().getResponse().getMainInfo();

                    AfterRun.run();
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateEmail(email, AfterRun, reAfterRun);
                    }
                });
            }
        });
    }

    /**
     * Claims a one-time support reward with mode USER_SUPPORTS. USER_SUPPORTS_BEFORE runs
     * reAfterRun and USER_SUPPORTS_US runs AfterRun. A status containing neither runs nothing, so
     * the caller gets no callback.
     */
    public static void userSupports(Runnable AfterRun, Runnable reAfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "userid"},
                new String[] {"USER_SUPPORTS", String.valueOf(user_info.getId())});
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.handleUser(jsonParams).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                NoInternetDialog.retry_count = 0;
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null)
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userSupports(AfterRun, reAfterRun);
                        }
                    });
                else if (response.body().getStatus().contains("USER_SUPPORTS_BEFORE")) {
                    // Checked first, so a status containing both texts takes this branch.
                    reAfterRun.run();
                } else if (response.body().getStatus().contains("USER_SUPPORTS_US")) {

                    AfterRun.run();
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userSupports(AfterRun, reAfterRun);
                    }
                });
            }
        });
    }

    /**
     * Same flow as userSupports with mode JOIN_INSTAGRAM. The server answers with the same two
     * status texts, and neither user nor user_info is updated.
     */
    public static void userJoinInstagram(Runnable AfterRun, Runnable reAfterRun) {
        String jsonParams = HandleUnit.HandleString.CreateInputJSON(
                new String[] {"mode", "userid"},
                new String[] {"JOIN_INSTAGRAM", String.valueOf(user_info.getId())});
        HandleUnit.HandleApplication.ShowProgressDialog(HandleUnit.currentActivity);
        retroInterface.handleUser(jsonParams).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                NoInternetDialog.retry_count = 0;
                HandleUnit.HandleApplication.CloseProgressDialog();
                if (response.body() == null)
                    PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userJoinInstagram(AfterRun, reAfterRun);
                        }
                    });
                else if (response.body().getStatus().contains("USER_SUPPORTS_BEFORE")) {
                    reAfterRun.run();
                } else if (response.body().getStatus().contains("USER_SUPPORTS_US")) {
                    AfterRun.run();
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                PublicFunctions.ShowCheckConnection(HandleUnit.currentActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userJoinInstagram(AfterRun, reAfterRun);
                    }
                });
            }
        });
    }
    /**
     * Formats time left until a server date as localized text. It shows hours and minutes, only
     * minutes, or only seconds, and returns empty when the time has passed or the string does not
     * parse.
     */
    public static String getRemainingTime(String DateTime) {
        //Here set the pattern
        try {
            // This formatter uses the device's default locale instead of the fa_IR one used by the
            // other timer helpers, so digit parsing follows the device settings.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+04:30"));
            Date date = sdf.parse(DateTime);

            Calendar endTime = Calendar.getInstance();
            endTime.setTime(date);

            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();
            long tmpTime = (endTime.getTimeInMillis() - now) - onLineTimeDif;

            // Example: 3725000 ms gives hours 1 and minutes 2, shown with the hours and minutes
            // labels, with seconds dropped. 125000 gives only 2 minutes, and 45000 gives 45
            // seconds. Hours wrap at 24.
            if (tmpTime > 0) {
                long minutes = tmpTime / (60 * 1000) % 60;
                long hours = tmpTime / (60 * 60 * 1000) % 24;
                long seconds = tmpTime / 1000 % 60;

                if (hours > 0)
                    return (hours + " " +
                            HandleUnit.currentActivity.getString(R.string.lblHours) +
                            " " + minutes + " " +
                            HandleUnit.currentActivity.getString(R.string.lblMins));
                else if (minutes > 0)
                    return (minutes + " " + HandleUnit.currentActivity.getString(R.string.lblMins));
                else
                    return (seconds + " " + HandleUnit.currentActivity.getString(R.string.lblsecondes));
            } else
                return "";
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Pairs keys and values by index into a Bundle of strings and logs the event. bundleValues
     * must be at least as long as bundleKeys, or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static void sendFirebaseLogEvent(String eventName, String[] bundleKeys, String[] bundleValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < bundleKeys.length; i++)
            bundle.putString(bundleKeys[i], bundleValues[i]);

        // Lazy setup from the current activity means the first event needs
        // HandleUnit.currentActivity to be set.
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(HandleUnit.currentActivity);

        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
