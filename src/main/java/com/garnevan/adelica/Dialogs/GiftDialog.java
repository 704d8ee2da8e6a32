/*
 * Shows a dialog that lists ways to earn coins, each one an icon, a label, a coin amount and a
 * Runnable that performs the action when the row is used. fillData builds that list from the
 * static flags, user data and reward amounts in PublicFunctions, and GiftsListAdapter shows it in
 * a one-column grid. Actions that leave the app (store comment, Instagram, Google sign-in) are
 * started for a result, and onActivityResult sends the matching request code on to a server call
 * that reports the reward. The video action runs showTripleAd, then handleTripleAd, which replaces
 * the shared PublicFunctions.user_info before its callback runs. After a sign-up or a Google link,
 * fillData is run again and the adapter is refreshed, so rows whose condition no longer holds
 * disappear.
 */
package com.garnevan.adelica.Dialogs;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.Adapters.GiftsListAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.UserModel;
import com.garnevan.adelica.Models.giftItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellShowOptions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Used as a DialogFragment. The optional Runnable passed to the constructor runs only after the
 * video-reward dialog is dismissed.
 */
public class GiftDialog extends DialogFragment {

    /**
     * Grid that shows giftItems. Its width is set in onCreateView, and its adapter is cast back to
     * GiftsListAdapter whenever the list is rebuilt.
     */
    private RecyclerView gd_rcv_main;
    /**
     * Rebuilt from scratch by every fillData call. The field is reassigned to a new list each
     * time, so any later Refresh must be passed the current field.
     */
    private ArrayList<giftItem> giftItems;
    private PushImageView md_btn_close; // Cancel button
    /**
     * May be null when the no-argument constructor is used, so it is null-checked before being
     * run.
     */
    private Runnable AfterRun;


    //for Google signIN
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request codes are told apart only in onActivityResult, so these three values must stay
     * distinct.
     */
    private int RC_SIGN_IN = 1;
    private int RC_SUPPORT_US = 100; // Request for support us
    private int RC_SUPPORT_INSTA = 200; // Request for Instagram page


    /**
     * The no-argument constructor leaves AfterRun null, and the video reward then skips the
     * callback.
     */
    public GiftDialog() {
        super();
    }

    public GiftDialog(Runnable AfterRun) {
        super();
        this.AfterRun = AfterRun;
    }


    /**
     * Must run before gd_rcv_main or md_btn_close is touched in onCreateView. Both IDs are looked
     * up in the inflated gift_dialog layout.
     */
    private void initViews(View v) {
        gd_rcv_main = v.findViewById(R.id.gd_rcv_main);
        md_btn_close = v.findViewById(R.id.md_btn_close);
    }

    /**
     * Rows are added in display order, and each conditional row is left out when its flag or user
     * condition does not hold. Because the list is rebuilt from the current static state, calling
     * this again after user_info changes drops rows whose condition no longer holds.
     */
    private void fillData() {
        // A new list rather than clear(), so the list the adapter already holds is not changed
        // until Refresh is called.
        giftItems = new ArrayList<>();


        // The gift-code row shows an amount of 0 and opens RewardCodeDialog.
        giftItems.add(new giftItem(R.drawable.ic_gift, R.string.txtInputGiftCode, R.drawable.ic_coin, 0, new Runnable() {
            @Override
            public void run() {
                new RewardCodeDialog(getActivity()).show();
            }
        }));

        // The store-comment row is always present, but its shown amount stays 0 unless
        // showSupportReward is 1. For example, with the flag at 0 and a comment reward of 50, the
        // row shows 0.
        int comment_reward = 0;
        if (PublicFunctions.showSupportReward == 1)
            comment_reward = PublicFunctions.giftRewards.getComment();
        giftItems.add(new giftItem(R.drawable.like, R.string.lblSupportUs, R.drawable.ic_coin, comment_reward, new Runnable() {
            @Override
            public void run() {

                Intent marketIntent = new Intent();
                marketIntent.setAction(Intent.ACTION_VIEW);
                // The store's comment screen is opened with a custom URI scheme. It is started for
                // a result so that onActivityResult receives RC_SUPPORT_US when the user returns.
                marketIntent.setData(Uri.parse("myket://comment?id=com.garnevan.adelica"));
                try {
                    startActivityForResult(marketIntent, RC_SUPPORT_US);
                } catch (ActivityNotFoundException ignored) {
                    // no store app on the device to comment in
                }

                // The analytics event is sent even when no store app was found and the exception
                // was ignored.
                PublicFunctions.sendFirebaseLogEvent("send_store_comment", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
            }
        }));

        // The Instagram row is added only when showInstagram is 1, and it carries the Instagram
        // amount from giftRewards.
        if (PublicFunctions.showInstagram == 1)
            giftItems.add(new giftItem(R.drawable.insta, R.string.lblInstagram, R.drawable.ic_coin, PublicFunctions.giftRewards.getInstagram(), new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse("http://instagram.com/example_account");
                    Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);

                    // The intent is first pinned to the Instagram app. When that app is missing,
                    // ActivityNotFoundException falls through to an unpinned VIEW intent for the
                    // same page. Both use RC_SUPPORT_INSTA, so either path leads to the same
                    // reward request.
                    likeIntent.setPackage("com.instagram.android");

                    try {
                        startActivityForResult(likeIntent, RC_SUPPORT_INSTA);
                    } catch (ActivityNotFoundException e) {
                        startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://instagram.com/example_account")), RC_SUPPORT_INSTA);
                    }
                }
            }));


        // The video-ad row is added only when showTaplighOnGiftList is 1.
        if (PublicFunctions.showTaplighOnGiftList == 1)
            giftItems.add(new giftItem(R.drawable.video, R.string.lblShowAdv, R.drawable.ic_coin, PublicFunctions.giftRewards.getVideo(), new Runnable() {
                @Override
                public void run() {
                    PublicFunctions.getRemainingTime(PublicFunctions.user_info.getNext_watch_video());
                    // getVideo() greater than 0 means a watch is still allowed, so the ad flow
                    // starts. Otherwise the user is shown the remaining time computed from
                    // getNext_watch_video(), and the user is reloaded.
                    if (PublicFunctions.user_info.getVideo() > 0) {
                        // This Runnable runs only after handleTripleAd has stored the server's
                        // updated user, which happens only when the ad's onRewarded reported
                        // completion.
                        showTripleAd(new Runnable() {
                            @Override
                            public void run() {

                                //I Must reload user
                                PublicFunctions.LoadUser(PublicFunctions.user_info.getId(),false,new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });

                                // The coins shown are taken from giftRewards.getVideo(), not from
                                // the server response.
                                String strGold = String.valueOf(PublicFunctions.giftRewards.getVideo());
                                //Show reward Dialog
                                GetSomethingDialog getSomethingDialog =
                                        new GetSomethingDialog(getActivity(),
                                                "جایزه مشاهده تبلیغ",
                                                strGold + " تا سکه بردی",
                                                R.drawable.ic_big_coin," ",R.raw.buy_item);
                                getSomethingDialog.show();
                                // The listener is set after show(), so AfterRun and the analytics
                                // event run only when this reward dialog is dismissed.
                                getSomethingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        if (AfterRun != null)
                                            AfterRun.run();
                                        //Must Send result to FireBase
                                        PublicFunctions.sendFirebaseLogEvent("video_get_coin", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                    }
                                });

                            }
                        });
                    } else {
                        // Message type 2 is used here for the cooldown notice, and also for the ad
                        // errors in showTripleAd.
                        MessageDialog messageDialog = new MessageDialog(getActivity());
                        messageDialog.setMessageType(2)
                                .setMessage("برای مشاهده تبلیغ بیشتر " + PublicFunctions.getRemainingTime(PublicFunctions.user_info.getNext_watch_video()) + " دیگر مراجعه نمایید")
                                .show();
                        // Reloads the user so that later taps use fresh video and next-watch
                        // values. Its callback is empty.
                        PublicFunctions.LoadUser(PublicFunctions.user_info.getId(),false,new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }
            }));


        // The invite row opens the system share chooser with a text that carries the invite reward
        // amount, the store link and the user's referral code.
        giftItems.add(new giftItem(R.drawable.invite_friend, R.string.txtInviteFriends, R.drawable.ic_coin, PublicFunctions.giftRewards.getInvite_friend(), new Runnable() {
            @Override
            public void run() {
                //Show Share Dialog
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The referral code is getRef_id() without its first character. For example, a ref
                // id of X123 is shared as 123.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "دوست خوبم،\n" +
                                "با لینک زیر فوتبالیکا رو نصب کن و موقع ثبت نام کد معرف رو وارد کن تا " +
                                PublicFunctions.giftRewards.getInvite_friend() + " تا سکه رایگان بگیری." +
                                "\n\n" +
                                "https://myket.ir/app/com.garnevan.adelica"+
                                "\n"+
                                "کد معرف: " +
                                PublicFunctions.user_info.getRef_id().substring(1));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txtInviteFriends));
                // createChooser makes the system show an app picker even if the user has set a
                // default share target.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.txtInviteFriends)));
                PublicFunctions.sendFirebaseLogEvent("share_app", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
            }
        }));

        // The sign-up row is shown only while the user status is not 2. After a sign-up that sets
        // status 2, the rebuild removes this row.
        if (PublicFunctions.user_info.getStatus() != 2)
            giftItems.add(new giftItem(R.drawable.ic_avatar_large, R.string.txtSignupCompelete, R.drawable.ic_coin, PublicFunctions.giftRewards.getSign_up(), new Runnable() {
                @Override
                public void run() {
                    //Show SignUP Dialog
                    SignUpDialog signUpDialog = new SignUpDialog(getActivity(), new Runnable() {
                        @Override
                        public void run() { //Refresh user on HomePage
                            MainPageActivity.mainPageHandler.reloadUserOnHomePage(new Runnable() {
                                @Override
                                public void run() {
                                    // The reward dialog is shown only if the reloaded user now has
                                    // status 2. An unfinished sign-up returns silently.
                                    if (PublicFunctions.user_info.getStatus() == 2) {
                                        GetSomethingDialog getSomethingDialog =
                                                new GetSomethingDialog(getActivity(),
                                                        "جایزه ثبت نام",
                                                        PublicFunctions.giftRewards.getSign_up() + " تا سکه بردی",
                                                        R.drawable.ic_big_coin," ",R.raw.buy_item);
                                        getSomethingDialog.show();
                                        // On dismiss, fillData runs while status is 2, so the new
                                        // list leaves out the sign-up row, and the adapter is
                                        // given that new list.
                                        getSomethingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                //Update giftItems list form GiftListAdapter
                                                fillData();
                                                ((GiftsListAdapter) gd_rcv_main.getAdapter()).Refresh(giftItems);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                    signUpDialog.show();
                }
            }));

        // The Google row is shown only while the stored email does not contain @gmail.com. Once a
        // Gmail address is saved, a rebuild drops it.
        if (PublicFunctions.user_info.getEmail().contains("@gmail.com") == false)
            giftItems.add(new giftItem(R.drawable.google_plus, R.string.txtGoogleSignIn, R.drawable.ic_coin, PublicFunctions.giftRewards.getGoogle_sign_in(), new Runnable() {
                @Override
                public void run() {

                    // Requests an email scope so that handleSignInResult can read
                    // account.getEmail().
                    GoogleSignInOptions gso = new GoogleSignInOptions
                            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();
                    mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    // FLAG_ACTIVITY_NO_HISTORY keeps the sign-in screen out of the back stack once
                    // the user leaves it.
                    signInIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // The result arrives in onActivityResult under RC_SIGN_IN.
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }));


        // The bug-report and comment rows both open SendErrorDialog and differ only in the mode
        // value, 1 or 2, and in the analytics event name.
        giftItems.add(new giftItem(R.drawable.ic_bug, R.string.txtReport, R.drawable.ic_coin, PublicFunctions.giftRewards.getReport_bug(), new Runnable() {
            @Override
            public void run() {
                // Send Error To Server
                // 1 as Report a BUG
                // 2 as Send an other COMMENT
                SendErrorDialog sendErrorDialog = new SendErrorDialog(getActivity(), 1);
                sendErrorDialog.show();
                PublicFunctions.sendFirebaseLogEvent("report_error", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
            }
        }));
        // This row shows the same comment amount from giftRewards as the store-comment row, but it
        // does not depend on showSupportReward.
        giftItems.add(new giftItem(R.drawable.ic_comment, R.string.txtComment, R.drawable.ic_coin, PublicFunctions.giftRewards.getComment(), new Runnable() {
            @Override
            public void run() {
                // Send Error To Server
                // 1 as Report a BUG
                // 2 as Send an other COMMENT
                SendErrorDialog sendErrorDialog = new SendErrorDialog(getActivity(), 2);
                sendErrorDialog.show();
                PublicFunctions.sendFirebaseLogEvent("send_comment", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
            }
        }));


    }


    /**
     * Inflates the layout, hides the dialog title and makes its window background transparent, so
     * that only the layout's own drawing shows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gift_dialog, container, false);
        // requestFeature must be called before the window content is set, which is why it is done
        // here during onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews(v);
        ViewGroup.LayoutParams params = gd_rcv_main.getLayoutParams();
        // The grid is set to 95 percent of HandleUnit.xdpi using integer math. For example, 1080
        // gives 102600 / 100 = 1026.
        params.width = (HandleUnit.xdpi * 95) / 100;
        gd_rcv_main.setLayoutParams(params);

        // fillData must run before the adapter is built, because the adapter is given giftItems
        // directly.
        fillData();
        GiftsListAdapter giftsListAdapter = new GiftsListAdapter(getActivity(), giftItems, R.layout.gift_dialog_item);
        gd_rcv_main.setAdapter(giftsListAdapter);
        // A span count of 1 gives a single column, so the grid lays out like a vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        gd_rcv_main.setLayoutManager(gridLayoutManager);
        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftDialog.this.dismiss();
            }
        });
        return v;
    }


    /**
     * Requests are routed by requestCode only. resultCode is not read, so returning from the
     * launched screen in any way leads to the matching server request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The sign-in result intent is handed to the Google library, and handleSignInResult deals
        // with both success and failure.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        // The support reward is requested only when showSupportReward is 1, which matches the
        // amount shown on the row. The failure runnable is empty.
        if (requestCode == RC_SUPPORT_US && PublicFunctions.showSupportReward == 1) {
            //User Supports Us
            PublicFunctions.userSupports(new Runnable() {
                @Override
                public void run() {
                    GetSomethingDialog getSomethingDialog =
                            new GetSomethingDialog(getActivity(),
                                    "جایزه حمایت از ما",
                                    PublicFunctions.giftRewards.getComment() + " تا سکه بردی",
                                    R.drawable.ic_big_coin," ",R.raw.buy_item);
                    getSomethingDialog.show();
                }
            }, new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        //for instagram Follow Page
        if (requestCode == RC_SUPPORT_INSTA) {
            //User joins Instagram
            PublicFunctions.userJoinInstagram(new Runnable() {
                @Override
                public void run() {
                    // First of the two runnables given to userJoinInstagram. It shows the
                    // Instagram amount from giftRewards. The second runnable is empty.
                    GetSomethingDialog getSomethingDialog =
                            new GetSomethingDialog(getActivity(),
                                    "جایزه پیوستن به اینستاگرام",
                                    PublicFunctions.giftRewards.getInstagram() + " تا سکه بردی",
                                    R.drawable.ic_big_coin," ",R.raw.buy_item);
                    getSomethingDialog.show();
                }
            }, new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    //Google SignIn Methods
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        // getResult throws ApiException when sign-in fails or is cancelled, so those cases only
        // log the status code.
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                // The Google email is sent to the server. Each of the two runnables shows the same
                // confirmation message, and the difference is what runs when its button is
                // pressed.
                PublicFunctions.updateEmail(account.getEmail(), new Runnable() {
                    @Override
                    public void run() {
                        //Ok
                        new MessageDialog(getActivity())
                                .setMessageType(1)
                                .setMessage("ایمیل شما به نشانی \n" + account.getEmail() + "\n ثبت شد.")
                                .setOnClickBtns(new MessageDialog.OnBtnClick() {
                                    @Override
                                    public void onBtnClick() {
                                        //Show User about Rewarded

                                        if (PublicFunctions.user_info.getEmail().contains("@gmail.com")) {
                                            //Have been Approved
                                            GetSomethingDialog getSomethingDialog =
                                                    new GetSomethingDialog(getActivity(),
                                                            "جایزه اتصال به حساب گوگل",
                                                            PublicFunctions.giftRewards.getGoogle_sign_in() + " تا سکه بردی",
                                                            R.drawable.coin," ",R.raw.buy_item);
                                            getSomethingDialog.show();
                                            // Shown only if the user_info email now contains
                                            // @gmail.com. On dismiss it logs the event and
                                            // rebuilds the list, which then leaves out the Google
                                            // row.
                                            getSomethingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    PublicFunctions.sendFirebaseLogEvent("google_signin", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                                    //Update giftItems
                                                    fillData();
                                                    ((GiftsListAdapter) gd_rcv_main.getAdapter()).Refresh(giftItems);
                                                }
                                            });
                                        }

                                    }
                                }).show();

                    }
                }, new Runnable() {
                    // Second runnable given to updateEmail. Its button only rebuilds and refreshes
                    // the list, and it shows no reward.
                    @Override
                    public void run() {
                        //not approved
                        new MessageDialog(getActivity())
                                .setMessageType(1)
                                .setMessage("ایمیل شما به نشانی \n" + account.getEmail() + "\n ثبت شد.")
                                .setOnClickBtns(new MessageDialog.OnBtnClick() {
                                    @Override
                                    public void onBtnClick() {
                                        //Refresh giftItems list on giftListAdatper
                                        fillData();
                                        ((GiftsListAdapter) gd_rcv_main.getAdapter()).Refresh(giftItems);
                                    }
                                }).show();
                    }
                });

            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("GoogleSignIn_", "signInResult:failed code=" + e.getStatusCode());
        }
    }


    //For Tapsell Show

    private void showTripleAd(final Runnable onRewardCompelete) {
        // show ad

        TapsellShowOptions options = new TapsellShowOptions();
        // The ad is shown with back disabled and the library's own dialog turned on. Rotation mode
        // 3 is passed through as it stands.
        options.setBackDisabled(true);
        options.setShowDialog(true);
        options.setRotationMode(3);
        // The progress dialog opened here is closed in onOpened or in either onError. onClosed
        // does not close it.
        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());

        // The ad is requested for PublicFunctions.TRIPLE_AD_ZONE_ID. Only when an ad is available
        // is it shown with the same zone and the returned adId.
        Tapsell.requestAd(getActivity(), PublicFunctions.TRIPLE_AD_ZONE_ID, new TapsellAdRequestOptions(), new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(final String adId) {
                Tapsell.showAd(getActivity(), PublicFunctions.TRIPLE_AD_ZONE_ID, adId, options, new TapsellAdShowListener() {
                    @Override
                    public void onOpened() {
                        HandleUnit.HandleApplication.CloseProgressDialog();
                    }

                    @Override
                    public void onClosed() {
                        // onRewarded sets the static TapsellResult before the close, and only a
                        // completed reward leads to the server update. A skipped ad closes without
                        // any reward.
                        if (PublicFunctions.TapsellResult == true) {
                            //Update mode as VIDEO_VIEW
                            handleTripleAd("VIDEO_VIEW", onRewardCompelete);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        new MessageDialog(getActivity())
                                .setMessageType(2)
                                .setMessage(R.string.messNoVideoToShow)
                                .show();
                    }

                    @Override
                    public void onRewarded(boolean completed) {
                        // The completion flag is kept in a static field because it is read later
                        // in onClosed.
                        PublicFunctions.TapsellResult = completed;
                    }
                });
            }

            @Override
            public void onError(String error) {
                // A failed request shows the same no-video message as a failed show.
                HandleUnit.HandleApplication.CloseProgressDialog();
                new MessageDialog(getActivity())
                        .setMessageType(2)
                        .setMessage(R.string.messNoVideoToShow)
                        .show();
            }
        });
    }

    /**
     * Reports an ad mode for the current user to the server, then stores the returned user.
     * afterRun runs only after a non-null body has been stored.
     */
    private void handleTripleAd(final String mode, final Runnable afterRun) {
        // The request body is a JSON string built from two parallel arrays, one of keys and one of
        // values, with the user id turned into text.
        String input_json = HandleUnit.HandleString.CreateInputJSON(
                new String[]{"mode", "userid"},
                new String[]{mode, String.valueOf(PublicFunctions.user_info.getId())});

        HandleUnit.HandleApplication.ShowProgressDialog(getActivity());

        // The call is made asynchronously with enqueue, and the progress dialog shown above is
        // closed in both onResponse and onFailure.
        PublicFunctions.retroInterface.handleUser(input_json).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // Any HTTP response resets NoInternetDialog.retry_count, even one whose body is
                // null.
                NoInternetDialog.retry_count = 0;
                HandleUnit.HandleApplication.CloseProgressDialog();

                // A null body, for example from an error status, shows the connection dialog with
                // errorBody. Its retry button calls this method again with the same mode and
                // callback.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(getActivity(), response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleTripleAd(mode, afterRun);
                        }
                    });
                } else {
                    // Both the main info and the whole model are replaced before afterRun runs, so
                    // the callback reads the updated video count.
                    PublicFunctions.user_info = response.body().getResponse().getMainInfo();
                    PublicFunctions.user = response.body();

                    //Do After Operation
                    afterRun.run();
                }

            }


            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                // A network failure offers the same retry as a null body, but without an error
                // body.
                PublicFunctions.ShowCheckConnection(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleTripleAd(mode, afterRun);
                    }
                });
            }
        });

    }

}
