/*
 * Shows a list of purchasable game charges in a RecyclerView. Each row loads its image from the
 * local ChargeTypes table by id and shows the title and the price with a currency icon. For charge
 * types 1 and 2 it also shows what remains of the user's extra time or extra games. Tapping a row
 * asks for confirmation, then sends the charge id and user id to the server through setExtraGames;
 * only a "TRANSACTION_COMPELETE" reply shows a reward dialog with the same image and logs a
 * purchase event. User state is read from the shared user_info, and the row list is replaced by
 * Refresh or extended by AddData.
 */
package com.garnevan.adelica.Adapters;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Dialogs.ConfirmDialog;
import com.garnevan.adelica.Dialogs.GetSomethingDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Models.GameChargeItem;
import com.garnevan.adelica.R;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleDataBase;
import com.garnevan.dpakit.Units.HandleUnit.HandleImages;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.garnevan.adelica.Units.PublicFunctions.ShowCheckConnection;
import static com.garnevan.adelica.Units.PublicFunctions.mDatabaseRead;
import static com.garnevan.adelica.Units.PublicFunctions.retroInterface;
import static com.garnevan.adelica.Units.PublicFunctions.sendFirebaseLogEvent;
import static com.garnevan.adelica.Units.PublicFunctions.user_info;
import static com.garnevan.dpakit.Units.HandleUnit.HandleString.CreateInputJSON;

public class GameChargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter-owned list: the constructor copies the caller's items into a new list, so later
     * changes to the caller's list show only after Refresh or AddData.
     */
    private List<GameChargeItem> data;
    private Activity mActivity;
    /**
     * Layout resource inflated for every row; it must contain the gci_* view ids looked up in
     * ItemView.
     */
    private int mLayoutID;

    public GameChargeAdapter(Activity activity, List<GameChargeItem> _data, int layoutID) {
        data = new ArrayList<>();
        data.addAll(_data);
        mLayoutID = layoutID;
        mActivity = activity;
    }

    /**
     * Replaces all rows with the given ones and redraws the whole list.
     */
    public void Refresh(List<GameChargeItem> _data) {
        data.clear();
        data.addAll(_data);
        notifyDataSetChanged();
    }

    /**
     * Appends the given rows after the current ones; notifyDataSetChanged redraws every row, not
     * just the new range.
     */
    public void AddData(List<GameChargeItem> _data) {
        data.addAll(_data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View myView;
        myView = mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
        return new ItemView(myView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemView) holder).SetBindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The click listener is set once per holder and reads the item at the holder's current adapter
     * position, so it follows whatever item the holder is bound to at tap time.
     */
    class ItemView extends RecyclerView.ViewHolder {

        PushImageView gci_img_image;
        AutoResizeTextView gci_txt_username;
        AppCompatImageView gci_img_reward;
        AutoResizeTextView gci_txt_reward;
        AutoResizeTextView gci_txt_left;
        View MyView;

        ItemView(View itemView) {
            super(itemView);
            gci_img_image = itemView.findViewById(R.id.gci_img_image);
            gci_txt_username = itemView.findViewById(R.id.gci_txt_username);
            gci_img_reward = itemView.findViewById(R.id.gci_img_reward);
            gci_txt_reward = itemView.findViewById(R.id.gci_txt_reward);
            gci_txt_left = itemView.findViewById(R.id.gci_txt_left);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ConfirmDialog(mActivity)
                            .setMessage(R.string.messAreYouSure)
                            .setOnClickBtns(new ConfirmDialog.IYesOpration() {
                                @Override
                                public void onBtnYesClick() {
                                    // The image is read before the request is sent so the reward
                                    // dialog can show it once the purchase succeeds.
                                    final String imgBase64 = gerBase64Image(data.get(getAdapterPosition()).getId());
                                    // This Runnable runs only on a success reply; an empty or
                                    // failed reply leads to the retry prompt in chooseCharge
                                    // instead.
                                    chooseCharge(data.get(getAdapterPosition()).getId(), new Runnable() {
                                        @Override
                                        public void run() {
                                            new GetSomethingDialog(
                                                    mActivity,
                                                    data.get(getAdapterPosition()).getTitle(),
                                                    "",
                                                    imgBase64,
                                                    "",
                                                    R.raw.achivment_collect).show();
                                            // Event name is "buy_" followed by the item's charge
                                            // title, with the user id as its only parameter.
                                            sendFirebaseLogEvent("buy_" + data.get(getAdapterPosition()).getCharge_title(), new String[]{"user_id"}, new String[]{String.valueOf(user_info.getId())});
                                        }
                                    });

                                }
                            })
                            .show();
                }
            });
            MyView = itemView;
        }

        /**
         * Looks up the image string for a charge id in ChargeTypes, returning "" when no row
         * matches; the cursor is closed in both cases.
         */
        private String gerBase64Image(int id) {
            String result = "";
            Cursor cur = HandleDataBase.ReadData(
                    mDatabaseRead,
                    "SELECT * FROM ChargeTypes WHERE id = " + id
            );
            if (!HandleDataBase.isCurEmpty(cur)) {
                cur.moveToFirst();
                result = cur.getString(cur.getColumnIndex("img_base64"));
            }
            cur.close();
            return result;
        }

        /**
         * Called on every bind. Only charge types 1 and 2 change the remaining label gci_txt_left.
         */
        void SetBindData(GameChargeItem item) {
            HandleImages.LoadBase64InImageView(
                    gci_img_image,
                    gerBase64Image(item.getId())
            );

            gci_txt_username.setText(item.getTitle());

            // Type 2 counts extra games: with 3 left the label reads the lblExtraLeft text
            // followed by " 3", and with 0 it is hidden.
            if (item.getCharge_type() == 2) {
                if (user_info.getExtra_games() > 0) {
                    gci_txt_left.setVisibility(View.VISIBLE);
                    gci_txt_left.setText(mActivity.getString(R.string.lblExtraLeft) + " " + user_info.getExtra_games());
                } else
                    gci_txt_left.setVisibility(View.GONE);
            }

            // Type 1 is timed: the user's finish time is parsed and the hours and minutes until
            // then are shown.
            if (item.getCharge_type() == 1) {
                Date strDate = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd hh:mm:ss");
                try {
                    strDate = sdf.parse(user_info.getFinish_extra_time());
                    Calendar end = Calendar.getInstance();
                    end.setTime(strDate);
                    Calendar now = Calendar.getInstance();

                    long diffMilSec = end.getTimeInMillis() - now.getTimeInMillis();

                    // A finish time that is now or already past hides the label.
                    if (diffMilSec > 0) {
                        // Worked example: a difference of 5,430,000 ms is 90 whole minutes, so
                        // minutes = 90 % 60 = 30, and hours = 5,430,000 / 3,600,000 = 1, so 1 % 24
                        // = 1. Any whole days are removed by the % 24.
                        long diffMinutes = (diffMilSec / (60 * 1000)) % 60;
                        long diffHours = (diffMilSec / (60 * 60 * 1000)) % 24;

                        gci_txt_left.setVisibility(View.VISIBLE);
                        gci_txt_left.setText(
                                diffHours + " " + mActivity.getString(R.string.lblHours) + " " +
                                        diffMinutes + " " + mActivity.getString(R.string.lblMins) + " " +
                                        mActivity.getString(R.string.lblUnlimiteTimeLeft)
                        );
                    } else
                        gci_txt_left.setVisibility(View.GONE);
                } catch (ParseException e) {
                    // On an unparsable finish time the label keeps the visibility and text it
                    // already had.
                    e.printStackTrace();
                }
            }

            gci_txt_reward.setText(String.valueOf(item.getPrice()));
            // price type: 0 free, 1 toman, 2 coin, 3 money
            switch (item.getPrice_type()) {
                case 0:
                    gci_img_reward.setImageResource(R.mipmap.ic_free);
                    break;
                case 1:
                    gci_img_reward.setImageResource(R.mipmap.ic_toman);
                    break;
                case 2:
                    gci_img_reward.setImageResource(R.drawable.ic_coin);
                    break;
                case 3:
                    gci_img_reward.setImageResource(R.drawable.ic_money);
                    break;
            }
        }
    }

    /**
     * Sends the purchase request with a progress dialog showing. Both the empty-reply path and the
     * failure path offer a retry that calls this method again with the same id and callback.
     */
    private void chooseCharge(final int id, final Runnable afterChoose) {
        String bodyRequest = CreateInputJSON(
                new String[]{
                        "charge_id",
                        "userid",
                },
                new String[]{
                        String.valueOf(id),
                        String.valueOf(user_info.getId()),
                }
        );
        HandleApplication.ShowProgressDialog(mActivity);
        retroInterface.setExtraGames(bodyRequest).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed before any branch so it does not stay over the
                // error or message dialogs.
                HandleApplication.CloseProgressDialog();
                // A null body means a non-success reply; its error body is passed to the
                // connection dialog.
                if (response.body() == null)//handle error
                {
                    ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chooseCharge(id, afterChoose);
                        }
                    });
                    return;
                }
                // The shared retry counter is reset once the server has answered with a body.
                NoInternetDialog.retry_count = 0;
                // Only this exact text, after trimming, counts as success; any other body is
                // reported as not enough cash or gold.
                if (response.body().trim().equals("TRANSACTION_COMPELETE"))
                    afterChoose.run();
                else
                    new MessageDialog(mActivity)
                            .setMessageType(2)
                            .setMessage(R.string.messNotEnoughCashOrGold)
                            .show();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure offers the same retry as an empty reply, but without an error
                // body.
                ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseCharge(id, afterChoose);
                    }
                });
            }
        });
    }
}
