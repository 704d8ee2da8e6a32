/*
 * Hosts the main five-page screen (game history, challenges, home, group, shop) with a custom
 * navigation bar, and coordinates background work around it. On creation it uploads any locally
 * saved game results and checks whether the launching intent carries a payment return. It also
 * starts a 30-second poll that counts matches where it is the user's turn, to badge the navigation
 * bar. Once the tutorial flag is set, it shows unseen public messages one after another. Purchases
 * flow from setupPayment through onActivityResult or getZarrinResponse into verifyPurchase, which
 * on success updates cached shop state via checkPurchase and consumes the purchase. Other screens
 * reach this activity through the static mainPageHandler, whose methods assume pager fragments at
 * fixed indexes.
 */
package com.garnevan.adelica.Activitys;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.garnevan.adelica.Adapters.FragmentPagerItemAdapter;
import com.garnevan.adelica.Adapters.ShopMainAdapter;
import com.garnevan.adelica.CustomViews.CustomNavigationBar;
import com.garnevan.adelica.CustomViews.CustomViewPager;
import com.garnevan.adelica.Dialogs.AdelSpeakDialog;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.GetSomethingDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.PublicMessageDialog;
import com.garnevan.adelica.Fragments.ChallengeFragment;
import com.garnevan.adelica.Fragments.GameHistoryFragment;
import com.garnevan.adelica.Fragments.GroupFragment;
import com.garnevan.adelica.Fragments.HomeFragment;
import com.garnevan.adelica.Fragments.ShopFragment;
import com.garnevan.adelica.Models.FragmentPagerItem;
import com.garnevan.adelica.Models.FragmentPagerItems;
import com.garnevan.adelica.Models.MatchListModel;
import com.garnevan.adelica.Models.MessageItem;
import com.garnevan.adelica.Models.MessageModel;
import com.garnevan.adelica.Models.PackageAward;
import com.garnevan.adelica.Models.PurchaseResponseModel;
import com.garnevan.adelica.Models.ShopData;
import com.garnevan.adelica.Models.ShopItems;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.adelica.Units.RunAsyncTask;
import com.garnevan.dpakit.Units.HandleUnit;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pushpole.sdk.NotificationButtonData;
import com.pushpole.sdk.NotificationData;
import com.pushpole.sdk.PushPole;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainPageActivity extends CoreActivity {

    /**
     * Pager whose paging can be switched off with setPagingEnabled; the tutorial steps in
     * HandleMainPage lock and unlock it.
     */
    CustomViewPager mpViewPager;
    public CustomNavigationBar mnbNavigation;
    /**
     * Context returned by SetActivityParams in onCreate; used for preferences and sound calls.
     */
    Context mContext;
    /**
     * Billing service proxy, set only when the binding made in setupPayment connects and cleared
     * on disconnect.
     */
    IInAppBillingService mService;
    /**
     * Latest billing connection; onDestroy unbinds it only if setupPayment was called at least
     * once.
     */
    ServiceConnection mServiceConn;
    /**
     * Count of unfinished matches whose status contains MY_TURN. Each getMatchData response
     * recomputes it, and that call's callback reads it.
     */
    int URTurn;
    FragmentPagerItemAdapter fragmentPagerItemAdapter;
    /**
     * Created with the activity and cancelled in onDestroy; startTimer schedules the turn poll on
     * it.
     */
    Timer timer=new Timer();
    /**
     * Static so other components can call back into the live main page; replaced each time
     * onCreate runs.
     */
    public static HandleMainPage mainPageHandler;
    /**
     * Public messages from the last successful getPublicMessages response; checkPublicMessage
     * reads at most the first five.
     */
    ArrayList<MessageItem> messageItems;

    @Override
    public void onBackPressed() {

        // Exit needs confirmation; on yes, finishAffinity closes this activity and those below it
        // in the same task.
        new ConfirmDialog(MainPageActivity.this)
                .setMessage(R.string.messDoYouWantToExit)
                .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                    @Override
                    public void onBtnYesClick() {
                        finishAffinity();
                    }
                })
                .show();

    }

    /**
     * Binds to the store app's billing service. Once connected, it asks for a buy intent with the
     * item id as SKU (API version 3, type inapp) and launches it with request code 1001, which
     * onActivityResult handles. Example: itemID 42 requests SKU "42". Any failure while getting or
     * launching the intent, such as a bundle without BUY_INTENT, is printed and no purchase screen
     * opens.
     */
    public void setupPayment(Long itemID) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);

                try {
                    String sku_id=String.valueOf(itemID);
                    Bundle buyIntentBundle = mService.getBuyIntent(3,
                            getPackageName(),
                            sku_id, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                    PendingIntent pendingIntent = buyIntentBundle
                            .getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), 0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The explicit package is needed because bindService rejects implicit service intents on
        // Android 5 and later.
        Intent serviceIntent = new Intent(
                "ir.mservices.market.InAppBillingService.BIND");
        serviceIntent.setPackage("ir.mservices.market");
        // BIND_AUTO_CREATE starts the billing service if needed and keeps it alive while bound.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Requests the user's unfinished games and counts those whose status contains MY_TURN, storing
     * the count in URTurn before running afterRun. A null body returns early and a failed call
     * does nothing, so afterRun runs only on a usable response and the badge keeps its last value
     * otherwise. Example: three games, two of them with MY_TURN in their status, give URTurn 2.
     */
    private void getMatchData(Runnable afterRun) {
        String params[] = new String[]{"mode", "userid"};
        String paramsContent[] = new String[]{"UNFINISHED_GAMES", String.valueOf(PublicFunctions.user_info.getId())};
        String entry = HandleUnit.HandleString.CreateInputJSON(params, paramsContent);
        PublicFunctions.retroInterface.getMatchList(entry).enqueue(new Callback<MatchListModel>() {
            @Override
            public void onResponse(Call<MatchListModel> call, Response<MatchListModel> response) {
                if (response.body() == null) return;
                // A response arrived, so the no-internet dialog's shared retry counter is reset.
                NoInternetDialog.retry_count=0;
                // Zeroed first so each poll counts afresh instead of adding to the previous total.
                URTurn = 0;
                for (int i = 0; i < response.body().getResponse().size(); i++) {
                    if (response.body().getResponse().get(i).getStatus_result().contains("MY_TURN")) {
                        URTurn++;
                    }
                }
                afterRun.run();
            }
            @Override
            public void onFailure(Call<MatchListModel> call, Throwable t) {

            }
        });
    }

    /**
     * Must run after SetActivityParams in onCreate, which is given the layout that holds these
     * views.
     */
    private void initViews() {
        mpViewPager = findViewById(R.id.mpViewPager);
        mnbNavigation = findViewById(R.id.mnbNavigation);
    }

    //region Payment
    private int findPurchased(ArrayList<PackageAward> packageAwards, int award_id) {
        // Linear search for the index of the award with award_id; returns 0 when none matches.
        for (int i = 0; i < packageAwards.size(); i++) {
            if (packageAwards.get(i).getId() == award_id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Searches the package awards of every item in the last shop category for award_id. When the
     * match has singel_buy equal to 1, it is removed from that list. Removal depends only on that
     * flag. The break leaves only the inner loop, so the scan goes on through the remaining items
     * and a later match replaces an earlier one. Null is returned when nothing matches.
     */
    private PackageAward findPurchased(int award_id, boolean delete) {
        PackageAward packageAward = null;
        int i, j;
        for (j = 0; j < PublicFunctions.ShopItems.get(PublicFunctions.ShopItems.size() - 1).getItems().size(); j++) {
            for (i = 0; i < PublicFunctions.ShopItems.get(PublicFunctions.ShopItems.size() - 1).getItems().get(j).getPackage_awards().size(); i++) {
                if (PublicFunctions.ShopItems.get(PublicFunctions.ShopItems.size() - 1).getItems().get(j).getPackage_awards().get(i).getId() == award_id) {
                    packageAward = PublicFunctions.ShopItems.get(PublicFunctions.ShopItems.size() - 1).getItems().get(j).getPackage_awards().get(i);
                    if (packageAward.getSingel_buy() == 1) {
                        PublicFunctions.ShopItems.get(PublicFunctions.ShopItems.size() - 1).getItems().get(j).getPackage_awards().remove(i);
                    }
                    break;
                }
            }
        }
        return packageAward;
    }

    /**
     * Index of the shop item with item_id in the list, or 0 when none matches; checkPurchase
     * removes the item at the returned index.
     */
    private int findPurchased_package(ArrayList<ShopItems> items, int item_id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item_id) {
                return i;
            }
        }
        return 0;
    }
    //endregion

    @Override
    public void onResume() {
        super.onResume();
        // The shared mStopMusic flag decides whether this resume touches the menu music. When it
        // is true, a paused player is resumed, or a new looping menu track is created if there is
        // no player. Errors are printed and ignored so a sound failure does not stop the screen.
        if (PublicFunctions.mStopMusic) {
            try {
                if (PublicFunctions.mPlayer != null) {
                    if (!PublicFunctions.mPlayer.isPlaying())
                        HandleUnit.HandleSounds.ChangeSoundState(mContext, PublicFunctions.mPlayer, HandleUnit.HandleSounds.SoundState.PLAY, HandleUnit.HandleSounds.SoundType.MUSIC);
                } else {
                    Log.d("MUSIC_STARTS", "STARTS");
                    PublicFunctions.mPlayer = HandleUnit.HandleSounds.playSound(mContext, R.raw.menu, HandleUnit.HandleSounds.SoundType.MUSIC);
                    PublicFunctions.mPlayer.setLooping(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reset to true whatever it was. A false value set before leaving skips both the pause in
        // onPause and the restart here, for that one trip only.
        PublicFunctions.mStopMusic = true;
        // When the group page is showing on return, its content is rebuilt; the instanceof check
        // avoids a cast failure if that slot holds another fragment.
        if(mpViewPager.getCurrentItem()==3 && fragmentPagerItemAdapter.getFragments().get(3) instanceof GroupFragment) {
            ((GroupFragment) fragmentPagerItemAdapter.getFragments().get(3)).resetFragments(null);
        }
    }

    /**
     * Fetches public messages and shows at most the first five in order, each only after the
     * previous dialog runs its afterRun. Messages already recorded as seen are skipped without a
     * dialog, so the chain moves on at once. Entries past the fifth are not shown in this pass.
     */
    private void checkPublicMessage()
    {

        getPublicMessages(new Runnable() {
            @Override
            public void run() {
                if(messageItems.size()>0)
                {
                    showPublicMessage(messageItems.get(0), new Runnable() {
                        @Override
                        public void run() {
                            if(messageItems.size()>1)
                            {
                                showPublicMessage(messageItems.get(1), new Runnable() {
                                    @Override
                                    public void run() {
                                        if(messageItems.size()>2)
                                        {
                                            showPublicMessage(messageItems.get(2), new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(messageItems.size()>3)
                                                    {
                                                        showPublicMessage(messageItems.get(3), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if(messageItems.size()>4)
                                                                {
                                                                    showPublicMessage(messageItems.get(4), new Runnable() {
                                                                        @Override
                                                                        public void run() {

                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the message only if its id is not yet in the local PublicMessages table, then inserts
     * the id so the message is shown once per local database. The dialog gets afterRun, so the
     * chain waits on it. If the id is already stored, afterRun runs immediately so
     * checkPublicMessage continues to the next message.
     */
    private void showPublicMessage(MessageItem messageItem,Runnable afterRun)
    {
        if(HandleUnit.HandleDataBase.isCurEmpty(HandleUnit.HandleDataBase.ReadData(PublicFunctions.mDatabaseRead,"SELECT * FROM PublicMessages WHERE id = "+messageItem.getId())))
        {
            new PublicMessageDialog(MainPageActivity.this,messageItem,afterRun).show();
            HandleUnit.HandleDataBase.InsertData(PublicFunctions.mDatabaseWrite,"INSERT INTO PublicMessages (id)"+" VALUES ("+messageItem.getId()+")");
        }
        else {
            afterRun.run();
        }
    }

    /**
     * On a null body or a failed call, a connection dialog is shown whose button retries with the
     * same afterRun. Only a successful body replaces messageItems and runs afterRun.
     */
    private void getPublicMessages(Runnable afterRun)
    {
        String params[] = new String[]{"mode", "userid"};
        String paramsContent[] = new String[]{"READ_PUBLIC_MESSAGE_BY_USER", String.valueOf(PublicFunctions.user_info.getId())};
        String entry = HandleUnit.HandleString.CreateInputJSON(params, paramsContent);
        PublicFunctions.retroInterface.getNews(entry).enqueue(new Callback<MessageModel>() {
            @Override
            public void onResponse(Call<MessageModel> call, Response<MessageModel> response) {
                if(response.body()==null)
                {
                    PublicFunctions.ShowCheckConnection(MainPageActivity.this,response.errorBody(),new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPublicMessages(afterRun);
                        }
                    });
                }
                else {
                    NoInternetDialog.retry_count=0;
                    messageItems=response.body().getResponse();
                    afterRun.run();
                }
            }
            @Override
            public void onFailure(Call<MessageModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(MainPageActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPublicMessages(afterRun);
                    }
                });
            }
        });
    }

    /**
     * Handles three saved results: LastPlayData, LastPrize and LastWarData. Each one that is
     * non-empty in preferences is sent with saveGameData, and its key is reset to "" only in that
     * call's completion callback. A value therefore stays stored until the callback runs, and if
     * it never does, the next onCreate sends it again.
     */
    private void checkForUnfinishedGame()
    {
        String game_data=HandleUnit.HandleApplication.LoadPreferences(MainPageActivity.this,"LastPlayData");
        if(!game_data.equals(""))
        {
            PublicFunctions.saveGameData(game_data, new Runnable() {
                @Override
                public void run() {
                    HandleUnit.HandleApplication.SavePreferences(MainPageActivity.this,"LastPlayData","");
                }
            });
        }

        String prize_data=HandleUnit.HandleApplication.LoadPreferences(MainPageActivity.this,"LastPrize");
        if(!prize_data.equals(""))
        {
            PublicFunctions.saveGameData(prize_data, new Runnable() {
                @Override
                public void run() {
                    HandleUnit.HandleApplication.SavePreferences(MainPageActivity.this,"LastPrize","");
                }
            });
        }

        String war_data=HandleUnit.HandleApplication.LoadPreferences(mContext,"LastWarData");
        if(!war_data.equals(""))
        {
            PublicFunctions.saveGameData(war_data, new Runnable() {
                @Override
                public void run() {
                    HandleUnit.HandleApplication.SavePreferences(mContext,"LastWarData","");
                }
            });
        }
    }

    private void setupPushe() {
        // Registers the push listener. It acts only on custom content; the four notification
        // callbacks are left empty.
        PushPole.setNotificationListener(new PushPole.NotificationListener() {
            @Override
            public void onNotificationReceived(NotificationData notification) {
            }

            @Override
            public void onNotificationClicked(NotificationData notification) {
            }

            @Override
            public void onNotificationDismissed(NotificationData notification) {
            }

            @Override
            public void onNotificationButtonClicked(NotificationData notification, NotificationButtonData buttonData) {
            }

            @Override
            public void onCustomContentReceived(JSONObject customContent) {
                Log.i("Pushe", "Custom json Message: " + customContent.toString());
                // A quick substring test on the whole JSON runs before parsing, and message.type
                // then picks the action. Content without a message object or a type string throws
                // JSONException, which is printed and ignored. A type that passed the substring
                // test but names no case does nothing.
                if (customContent.toString().contains("AchievmentsUpdate") || customContent.toString().contains("News") || customContent.toString().contains("CHAT_PUSH")) {
                    try {
                        JSONObject message = customContent.getJSONObject("message");
                        String message_type = message.getString("type");
                        switch (message_type) {
                            case "AchievmentsUpdate":
                                checkForAchievments();
                                break;
                            case "News":
                                checkForNews();
                                break;
                            case "CHAT_PUSH":
                                refreshChats();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Refreshes messages through PublicFunctions.getMessages; nothing further is done here once
     * they arrive.
     */
    private void checkForNews() {
        PublicFunctions.getMessages(PublicFunctions.user_info.getId(), new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Delegates to the handler, which rebuilds the group page only if it is currently showing.
     */
    private void refreshChats() {
        mainPageHandler.refreshChatList();
    }

    /**
     * Reloads the user's achievements after an AchievmentsUpdate push and logs when that finishes.
     */
    private void checkForAchievments() {
        PublicFunctions.getAchievement(PublicFunctions.user_info.getId(), new Runnable() {
            @Override
            public void run() {
                Log.d("Pushe", "Achievments Updated");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses the menu music on leaving unless mStopMusic was cleared beforehand; any
            // exception is swallowed.
            if (PublicFunctions.mStopMusic)
                HandleUnit.HandleSounds.ChangeSoundState(mContext, PublicFunctions.mPlayer, HandleUnit.HandleSounds.SoundState.PAUSE, HandleUnit.HandleSounds.SoundType.MUSIC);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared player and stops the polling timer so no further match requests are
        // posted. It also unbinds the billing connection if setupPayment was called.
        super.onDestroy();
        HandleUnit.HandleSounds.releasePlayer(PublicFunctions.mPlayer);
        timer.cancel();
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the first onResume starts or resumes the menu music.
        PublicFunctions.mStopMusic=true;
        // Assigned before the pager is set up, so the static handler already points at this
        // activity when its fragments are created.
        mainPageHandler =new HandleMainPage();
        PublicFunctions.sendFirebaseLogEvent("game_login", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
        mContext = HandleUnit.HandleApplication.SetActivityParams(this, R.layout.activity_main_page, false);
        MainPageActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        setupPushe();
        // Handles a payment return only if the launching intent carries a data Uri; otherwise it
        // does nothing.
        getZarrinResponse();
        checkForUnfinishedGame();
        // The order of adds sets each fragment's pager index: history 0, challenge 1, home 2,
        // group 3, shop 4. HandleMainPage and onResume cast fragments by these indexes, so
        // changing the order breaks those casts.
        FragmentPagerItems pages = new FragmentPagerItems(mContext);
        pages.add(FragmentPagerItem.of("", GameHistoryFragment.class));
        pages.add(FragmentPagerItem.of("", ChallengeFragment.class));
        pages.add(FragmentPagerItem.of("", HomeFragment.class));
        pages.add(FragmentPagerItem.of("", GroupFragment.class));
        pages.add(FragmentPagerItem.of("", ShopFragment.class));

        fragmentPagerItemAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        mnbNavigation.setViewPager(mpViewPager);
        mpViewPager.setAdapter(fragmentPagerItemAdapter);
        // Opens on the home page.
        mpViewPager.setCurrentItem(2);
        // With five pages, a limit of 5 keeps every created page attached rather than destroying
        // pages far from the current one.
        mpViewPager.setOffscreenPageLimit(5);

        // A ShowNotification extra of exactly "True" moves the navigation bar to position 0. Any
        // other value, or no extras, leaves the home page selected.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.getString("ShowNotification")!=null) {
                if (extras.getString("ShowNotification").equals("True")) {
                    mnbNavigation.setCurrentPos(0);
                }
            }
        }
        // Keeps the navigation bar's highlight in step with swipes.
        mpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mnbNavigation.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Initial turn count for the badge. startTimer also fires at once, so two match requests
        // go out at start.
        getMatchData(new Runnable() {
            @Override
            public void run() {
                mnbNavigation.setNotification(URTurn, 0);
                if (URTurn > 0) {
                     mnbNavigation.setVibration(0);
                }
            }
        });
        startTimer();
       // Public messages are checked only once the Tuterial preference is "1"; otherwise they are
       // skipped on this launch.
       if(HandleUnit.HandleApplication.LoadPreferences(mContext,"Tuterial").equals("1"))
       {
           checkPublicMessage();
       }
    }

    private void startTimer()
    {
        // Polls match data every 30000 ms, starting immediately. The TimerTask runs on the timer's
        // background thread, so the request and badge update are posted to the UI thread. Polling
        // continues while the activity is paused and stops only in onDestroy.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMatchData(new Runnable() {
                            @Override
                            public void run() {
                                mnbNavigation.setNotification(URTurn, 0);
                                if (URTurn > 0)
                                    mnbNavigation.setVibration(0);
                            }
                        });
                    }
                });
            }
        }, 0, 30000);
    }

    /**
     * Applies a verified purchase to the cached shop; id is the SKU passed to verifyPurchase. It
     * matches the pending item when it equals the item's id or "adelica_" plus that id. Otherwise
     * it matches the pending package when it equals the package id. Example: a pending item with
     * id 17 and id "17" takes the item branch. Nothing happens when both pending ids are 0.
     */
    private void checkPurchase(String id) {
        String award_id = "adelica_" + PublicFunctions.purchased.getId();
        if (PublicFunctions.purchased.getId() != 0 || PublicFunctions.purchased_package.getId() != 0) {
            // Switches the navigation bar to the shop position, which is 5 in this class's calls.
            mnbNavigation.setCurrentPos(5, false);
            if (String.valueOf(PublicFunctions.purchased.getId()).equals(id) || award_id.equals(id)) {
                // Drops the award from the last shop category when it is single-buy.
                findPurchased(PublicFunctions.purchased.getId(), true);
                GetSomethingDialog getSomethingDialog = new GetSomethingDialog(MainPageActivity.this, PublicFunctions.purchased.getTitle(), " ", PublicFunctions.purchased.getImage_path(), R.raw.buy_item);
                getSomethingDialog.show();
                getSomethingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The pending item is reset on dismiss so later results are not matched
                        // against it, and then the shop is fetched again.
                        PublicFunctions.purchased = new PackageAward();
                        mainPageHandler.reloadShop();
                    }
                });
            } else if (String.valueOf(PublicFunctions.purchased_package.getId()).equals(id) || award_id.equals(id)) {
                // Removes the bought package from the first shop category's items.
                int pack_pos = findPurchased_package(PublicFunctions.ShopItems.get(0).getItems(), (int) PublicFunctions.purchased_package.getId());
                PublicFunctions.ShopItems.get(0).getItems().remove(pack_pos);
                GetSomethingDialog getSomethingDialog = new GetSomethingDialog(MainPageActivity.this, PublicFunctions.purchased_package.getTitle(), " ", PublicFunctions.purchased_package.getImage(), R.raw.buy_item);
                getSomethingDialog.show();
                getSomethingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        PublicFunctions.purchased_package=new ShopItems();
                        mainPageHandler.reloadShop();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code: 1 for Google sign-in, 1364 for a reward check, 110
        // for a payment return, and 1001 for the purchase screen opened by setupPayment.
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == 1) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                //TODO: Handle Google Sign in Response
            } catch (ApiException e) {
                Log.w("GoogleSignIn_", "signInResult:failed code=" + e.getStatusCode());
            }
        }
        // After request 1364 returns, userSupports is called. Its first callback shows a reward
        // dialog with the coin count from giftRewards.getInstagram(); its second does nothing.
        if(requestCode==1364)
        {
            PublicFunctions.userSupports(new Runnable() {
                @Override
                public void run() {
                    new GetSomethingDialog(MainPageActivity.this,"جایزه پیوستن به اینستاگرام",PublicFunctions.giftRewards.getInstagram()+" تا سکه بردی",R.drawable.ic_big_coin," ",R.raw.buy_item).show();
                }
            }, new Runnable() {
                @Override
                public void run() {

                }
            });
        }
        // Re-runs getZarrinResponse, which reads the data Uri of the intent that launched this
        // activity.
        if (requestCode == 110) {
            getZarrinResponse();
        }
        if (requestCode == 1001) {
            // Only an intent carrying INAPP_PURCHASE_DATA is processed; a result without data or
            // without that extra is ignored silently.
            if (data != null) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                if (purchaseData != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(purchaseData);
                        // Strips the "adelica_" prefix from the product id, so "adelica_17"
                        // becomes "17" while "17" passes unchanged. The rewritten id, user id,
                        // store id and purchase type are then added before the data is sent for
                        // verification. The type is item when a pending item id is set, else
                        // package.
                        String productId = "";
                        if (jsonObject.getString("productId").contains("adelica_"))
                            productId = jsonObject.getString("productId").replace("adelica_", "");
                        else
                            productId = jsonObject.getString("productId");

                        jsonObject.put("productId", productId);
                        String purchaseToken = jsonObject.getString("purchaseToken");
                        jsonObject.put("userId", PublicFunctions.user_info.getId());
                        jsonObject.put("marketId", "ir.mservices.market");
                        if (PublicFunctions.purchased.getId() != 0) {
                            jsonObject.put("purchaseType", "item");
                        } else {
                            jsonObject.put("purchaseType", "package");
                        }
                        verifyPurchase(jsonObject.toString(), productId, purchaseToken);
                    } catch (Exception e) {
                        // Malformed purchase JSON, or a missing productId or purchaseToken, ends
                        // here with the transaction-failed message.
                        new MessageDialog(this)
                                .setMessageType(2)
                                .setMessage(R.string.messTransactionFailed)
                                .show();
                    }
                }


            }
        }
    }

    /**
     * Reads the Authority and Status query parameters of the launching intent's data Uri. With
     * Status "OK", it builds a verification body that uses Authority as the purchase token, with
     * an empty developer payload. The product is the pending item's id (type item) when set,
     * otherwise the pending package's id (type package). Any other status shows the
     * transaction-failed message. So does a Uri without Status, because getQueryParameter gives
     * null and the equals call throws.
     */
    private void getZarrinResponse() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            try {
                String Authority = uri.getQueryParameter("Authority");
                String PaypalState = uri.getQueryParameter("Status");
                if (PaypalState.equals("OK")) {
                    String productId = PublicFunctions.purchased.getId() != 0 ? PublicFunctions.purchased.getStringId() : PublicFunctions.purchased_package.getStringId();
                    String purchaseType = PublicFunctions.purchased.getId() != 0 ? "item" : "package";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userId", PublicFunctions.user_info.getId());
                    jsonObject.put("marketId", "ir.mservices.market");
                    jsonObject.put("purchaseToken", Authority);
                    jsonObject.put("developerPayload", "");
                    jsonObject.put("purchaseType", purchaseType);
                    jsonObject.put("productId", productId);
                    verifyPurchase(jsonObject.toString(), String.valueOf(productId), Authority);
                } else {
                    new MessageDialog(this)
                            .setMessageType(2)
                            .setMessage(R.string.messTransactionFailed)
                            .show();
                }
            } catch (Exception ex) {
                new MessageDialog(this)
                        .setMessageType(2)
                        .setMessage(R.string.messTransactionFailed)
                        .show();
            }
        }
    }

    /**
     * Sends the purchase for server verification behind a progress dialog. A null body or a failed
     * call offers a retry with the same arguments. Status 1 applies the purchase to the cached
     * shop and reloads the user, then refreshes the shop page's user data. It then consumes the
     * token through the billing service on a thread-pool executor, off the UI thread. Other
     * statuses do nothing further here.
     */
    private void verifyPurchase(final String input, final String sku, final String purchaseToken) {
        HandleUnit.HandleApplication.ShowProgressDialog(MainPageActivity.this);
        PublicFunctions.retroInterface.verifyPurchase(input).enqueue(new Callback<PurchaseResponseModel>() {
            @Override
            public void onResponse(Call<PurchaseResponseModel> call, Response<PurchaseResponseModel> response) {
                if(response.body()==null)
                {
                    PublicFunctions.ShowCheckConnection(MainPageActivity.this,response.errorBody(),new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyPurchase(input,sku,purchaseToken);
                        }
                    });
                }
                else {
                    NoInternetDialog.retry_count=0;
                    if (response.body().getStatus() == 1) {
                        checkPurchase(sku);
                        mainPageHandler.reloadUser(new Runnable() {
                            @Override
                            public void run() {
                                ((ShopFragment) fragmentPagerItemAdapter.getFragments().get(4)).fillUserData();
                            }
                        });
                        new RunAsyncTask(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Any exception from the consume call is printed and ignored,
                                    // so it does not undo the purchase already applied above.
                                    mService.consumePurchase(3, getPackageName(), purchaseToken);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
            @Override
            public void onFailure(Call<PurchaseResponseModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(MainPageActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verifyPurchase(input,sku,purchaseToken);
                    }
                });
            }
        });
    }

    /**
     * Entry points that other components reach through the static mainPageHandler. Methods read
     * the pager's fragment list by fixed index (2 home, 3 group, 4 shop) and cast. The home and
     * shop casts are unchecked, while group access is guarded with instanceof.
     */
    public class HandleMainPage {
        /**
         * Runs the same turn-count and badge refresh as the timer, on demand.
         */
        public void checkForTurn() {
            getMatchData(new Runnable() {
                @Override
                public void run() {
                    mnbNavigation.setNotification(URTurn, 0);
                    if (URTurn > 0)
                         mnbNavigation.setVibration(0);
                }
            });
        }

        /**
         * Moves to the group position, then presses the group page's search button only if slot 3
         * holds a GroupFragment.
         */
        public void readyToSearchFriends() {
            mnbNavigation.setCurrentPos(4, false);
            if (fragmentPagerItemAdapter.getFragments().get(3) instanceof GroupFragment) {
                ((GroupFragment) fragmentPagerItemAdapter.getFragments().get(3)).ff_btn_search.callOnClick();
            }
        }

        /**
         * Reloads the user with no follow-up; the overload below runs the given Runnable once
         * loading finishes.
         */
        public void reloadUser() {
            PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        public void reloadUser(Runnable runnable) {
            PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, runnable);
        }

        /**
         * After the user reloads, the home page reloads its data and is handed runnable to run.
         */
        public void reloadUserOnHomePage(Runnable runnable) {
            PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                @Override
                public void run() {
                    ((HomeFragment) fragmentPagerItemAdapter.getFragments().get(2)).homePageHandler.reloadUserData(runnable);
                }
            });
        }

        /**
         * Fetches the shop again, then redraws the shop list from the new
         * PublicFunctions.ShopItems. refreshShop redraws from the cached list without a request.
         */
        public void reloadShop() {
            PublicFunctions.loadShop(new Runnable() {
                @Override
                public void run() {
                    ((ShopMainAdapter) ((ShopFragment) fragmentPagerItemAdapter.getFragments().get(4)).sf_rcv_Item.getAdapter()).Refresh(PublicFunctions.ShopItems);
                }
            });
        }

        public void refreshShop() {
            ((ShopMainAdapter) ((ShopFragment) fragmentPagerItemAdapter.getFragments().get(4)).sf_rcv_Item.getAdapter()).Refresh(PublicFunctions.ShopItems);

        }

        /**
         * Switches to the shop. When FirstTime is true, it also loads the SHOP tutorial and shows
         * its first two entries. After that dialog, it marks the first shop category as bouncing
         * and locks the navigation bar, shop clicks and swiping. In this class only openFriends
         * unlocks them again.
         */
        public void openShop(Boolean FirstTime) {
            mnbNavigation.setCurrentPos(5, false);

            if(FirstTime) {
                // Cleared before the request so the callback reads entries from this load; the
                // callback needs at least two.
                PublicFunctions.tuterialItems=new ArrayList<>();
                PublicFunctions.getTuterial("SHOP", new Runnable() {
                    @Override
                    public void run() {
                        ArrayList tuterialItems=new ArrayList<>();
                        tuterialItems.add(PublicFunctions.tuterialItems.get(0));
                        tuterialItems.add(PublicFunctions.tuterialItems.get(1));
                        new AdelSpeakDialog(MainPageActivity.this, tuterialItems, new Runnable() {
                            @Override
                            public void run() {
                                List<ShopData> shopDataList = new ArrayList<>();
                                // The list copy is shallow, so setBouncing changes the ShopData
                                // object shared with PublicFunctions.ShopItems.
                                shopDataList.addAll(PublicFunctions.ShopItems);
                                shopDataList.get(0).setBouncing(true);
                                ((ShopMainAdapter) ((ShopFragment) fragmentPagerItemAdapter.getFragments().get(4)).sf_rcv_Item.getAdapter()).Refresh(shopDataList);
                                mnbNavigation.canClick(false);
                                ((ShopMainAdapter) ((ShopFragment) fragmentPagerItemAdapter.getFragments().get(4)).sf_rcv_Item.getAdapter()).setCanClick(false);
                                mpViewPager.setPagingEnabled(false);
                            }
                        }).show();
                    }
                });
            }
        }

        public void openClan() {
            mnbNavigation.setCurrentPos(4, false);
        }

        /**
         * True when the group page, index 3, is the one showing.
         */
        public boolean isOnClan() {
            return mpViewPager.getCurrentItem() == 3;
        }

        /**
         * Switches navigation to position 3 and asks the home page's handler to open prediction.
         */
        public void openPrediction() {
            mnbNavigation.setCurrentPos(3, false);
            ((HomeFragment) fragmentPagerItemAdapter.getFragments().get(2)).homePageHandler.openPrediction();
        }

        /**
         * Next tutorial step after the shop: it unlocks the controls, shows tutorial entry 2, then
         * moves to the group page and opens friend search while locking again. Five seconds later
         * entry 3 is shown. When it closes, the controls unlock and the tutorial list is cleared,
         * the home page rechecks its tutorial button, and a tuterial_finished event is logged. It
         * reads indexes 2 and 3, so the list must still hold at least four entries.
         */
        public void openFriends() {
            mnbNavigation.canClick(true);
            ((ShopMainAdapter) ((ShopFragment) fragmentPagerItemAdapter.getFragments().get(4)).sf_rcv_Item.getAdapter()).setCanClick(true);
            mpViewPager.setPagingEnabled(true);
            new AdelSpeakDialog(MainPageActivity.this, PublicFunctions.tuterialItems.get(2), new Runnable() {
                @Override
                public void run() {
                    readyToSearchFriends();
                    mnbNavigation.canClick(false);
                    mpViewPager.setPagingEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AdelSpeakDialog(MainPageActivity.this, PublicFunctions.tuterialItems.get(3), new Runnable() {
                                @Override
                                public void run() {
                                    mnbNavigation.setCurrentPos(3,false);
                                    mnbNavigation.canClick(true);
                                    mpViewPager.setPagingEnabled(true);
                                    PublicFunctions.tuterialItems=new ArrayList<>();
                                    ((HomeFragment) fragmentPagerItemAdapter.getFragments().get(2)).ChkeckButtonTuterial();
                                    PublicFunctions.sendFirebaseLogEvent("tuterial_finished", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                }
                            }).show();

                        }
                    }, 5000);
                }
            }).show();

        }

        /**
         * Rebuilds the group page only when it is the current page; otherwise a chat push changes
         * nothing here.
         */
        public void refreshChatList() {
            if (mpViewPager.getCurrentItem() == 3 && fragmentPagerItemAdapter.getFragments().get(3) instanceof GroupFragment) {
                ((GroupFragment) fragmentPagerItemAdapter.getFragments().get(3)).resetFragments(null);
            }
        }
    }
}
