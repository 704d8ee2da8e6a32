/*
 * Shows one shop category as a dialog. The awards of the entry at pos in the last element of
 * PublicFunctions.ShopItems are copied into a three-column grid, with a close button and a help
 * button. Opening logs an analytics event based on the first award's type. While
 * PublicFunctions.shopHelps is still null, it also loads the shop help texts behind a progress
 * dialog. Tapping a row opens ShopConfirmDialog, whose callback logs the purchase, updates the
 * lists, shows a reward dialog, reloads the shop and the user, and then runs the caller's optional
 * Runnable. A row the user cannot afford opens a message instead.
 */
package com.garnevan.adelica.Models;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.PushRelativeLayout;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.AdelSpeakDialog;
import com.garnevan.adelica.Dialogs.GetSomethingDialog;
import com.garnevan.adelica.Dialogs.MasterDialog;
import com.garnevan.adelica.Dialogs.MessageDialog;
import com.garnevan.adelica.Dialogs.ShopConfirmDialog;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

import java.util.ArrayList;
import java.util.List;

public class ShopDialog extends MasterDialog
{
    private PushImageView sd_btn_close, sd_btn_help;
    private RecyclerView sd_rcv_main;
    private CardView sd_cdv_main;
    private Activity mActivity;
    /**
     * Holds whatever getPackage_awards returned for the category. The adapter keeps its own copy,
     * so a change here reaches the grid only through Refresh.
     */
    private ArrayList<PackageAward> packageAwards;
    /**
     * Optional callback, run after the user reload that follows a purchase. It stays null with the
     * three-argument constructor.
     */
    private Runnable runnable;
    /**
     * True when the category's type is 3. Rows then show a use label instead of a price, and no
     * analytics events or list removals happen.
     */
    private Boolean isMyStaff;
    /**
     * Used only to show ShopConfirmDialog when a row is tapped.
     */
    private FragmentManager fragmentManager;
    /**
     * Index into the last category's items and, for the help button, into
     * PublicFunctions.shopHelps.
     */
    private int pos;

    /**
     * Both constructors read the entry at pos from the last element of PublicFunctions.ShopItems.
     * That list must be non-empty and pos must be in range before construction, or get throws
     * IndexOutOfBoundsException.
     */
    public ShopDialog(Activity activity, FragmentManager fragmentManager, int pos) {
        super(activity);
        packageAwards = PublicFunctions.ShopItems.get(PublicFunctions.ShopItems.size() -1).getItems().get(pos).getPackage_awards();
        runnable = null;
        mActivity = activity;
        // type 3 is the user's own items
        isMyStaff = PublicFunctions.ShopItems.get(PublicFunctions.ShopItems.size() -1).getItems().get(pos).getType() == 3;
        this.fragmentManager = fragmentManager;
        this.pos = pos;
    }

    /**
     * Same as the other constructor, but keeps run, which is called once PublicFunctions.LoadUser
     * finishes after a purchase.
     */
    public ShopDialog(Activity activity, FragmentManager fragmentManager, int pos, Runnable run) {
        super(activity);
        this.packageAwards = PublicFunctions.ShopItems.get(PublicFunctions.ShopItems.size() -1).getItems().get(pos).getPackage_awards();
        this.runnable = run;
        isMyStaff = PublicFunctions.ShopItems.get(PublicFunctions.ShopItems.size() -1).getItems().get(pos).getType() == 3;
        this.fragmentManager = fragmentManager;
        this.pos = pos;
        mActivity = activity;
    }

    /**
     * Must run after setContentView, because findViewById only finds views of the inflated
     * shop_dialog layout.
     */
    private void initViews()
    {
        sd_rcv_main = findViewById(R.id.sd_rcv_main);
        sd_cdv_main = findViewById(R.id.sd_cdv_main);
        sd_btn_close = findViewById(R.id.sd_btn_close);
        sd_btn_help = findViewById(R.id.sd_btn_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature is only accepted before content is set, so it has to stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shop_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initViews();

        // Picks the event name from the first award's type; for example, a first award of type 3
        // logs shop_avatar_clicked. An empty list, an own-items category or a type outside 1 to 5
        // logs nothing.
        if (packageAwards.size() > 0 && !isMyStaff) {
            switch (packageAwards.get(0).getType()) {
                case 1:
                    PublicFunctions.sendFirebaseLogEvent("shop_gold_clicked",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                    break;
                case 2:
                    PublicFunctions.sendFirebaseLogEvent("shop_money_clicked",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                    break;
                case 3:
                    PublicFunctions.sendFirebaseLogEvent("shop_avatar_clicked",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                    break;
                case 4:
                    PublicFunctions.sendFirebaseLogEvent("shop_logo_clicked",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                    break;
                case 5:
                    PublicFunctions.sendFirebaseLogEvent("shop_stadium_clicked",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                    break;
            }
        }

        // Reset before the fetch. The callback below copies whatever PublicFunctions.tuterialItems
        // holds at that point into the cached help list.
        PublicFunctions.tuterialItems = new ArrayList<>();
        // The help texts are cached in a static list and fetched only while it is null. The
        // progress dialog stays up until the callback closes it.
        if (PublicFunctions.shopHelps == null) {
            HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
            PublicFunctions.getTuterial("SHOP_HELP", new Runnable() {
                @Override
                public void run() {
                    PublicFunctions.shopHelps = new ArrayList<>();
                    PublicFunctions.shopHelps.addAll(PublicFunctions.tuterialItems);
                    HandleUnit.HandleApplication.CloseProgressDialog();
                }
            });
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sd_rcv_main.getLayoutParams();
        // Width is 90 percent of HandleUnit.xdpi in integer arithmetic, so a value of 1080 gives
        // 972 (1080 * 90 = 97200, / 100 = 972).
        layoutParams.width = (HandleUnit.xdpi * 90) / 100;
        sd_rcv_main.setLayoutParams(layoutParams);
        // The adapter copies packageAwards at this point, so later removals from that list need
        // Refresh to show.
        sd_rcv_main.setAdapter(new RecyclerListItemAdapter(packageAwards, R.layout.shop_item));
        // Three columns, so nine awards fill three rows.
        sd_rcv_main.setLayoutManager(new GridLayoutManager(mActivity, 3));
        sd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        sd_btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the help entry at the same pos as the category, so shopHelps needs at
                // least pos + 1 entries. The Runnable logs help_on_shop.
                new AdelSpeakDialog(mActivity, PublicFunctions.shopHelps.get(pos), new Runnable() {
                    @Override
                    public void run() {
                        PublicFunctions.sendFirebaseLogEvent("help_on_shop",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                    }
                }).show();
            }
        });
    }

    /**
     * Grid adapter over a private copy of the awards. Every row inflates mLayoutID and is filled
     * by ItemView.SetBindData.
     */
    private class RecyclerListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<PackageAward> data = new ArrayList<>();
        private int mLayoutID;

        RecyclerListItemAdapter(List<PackageAward> data, int layout) {
            this.data.addAll(data);
            mLayoutID = layout;
        }

        /**
         * Replaces the whole copy and redraws every row. Passing the adapter's own list would
         * clear it first and leave it empty.
         */
        public void Refresh(List<PackageAward> data) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Appends without checking for duplicates, then redraws all rows.
         */
        public void AddData(List<PackageAward> data) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot set to false, since RecyclerView attaches the row itself.
            View view = getLayoutInflater().inflate(mLayoutID, parent, false);
            return new ItemView(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemView view = (ItemView) holder;
            view.SetBindData(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Holds one row's views. The buy listener is built once per holder and put back on each
         * bind, because binding an unaffordable award swaps in a message listener.
         */
        class ItemView extends RecyclerView.ViewHolder {
            StrokeTextView si_txt_title, si_txt_price;
            AppCompatImageView si_img_item_image, si_img_price;
            PushRelativeLayout si_prl_main;
            View MyView;
            View.OnClickListener buy;

            ItemView(View itemView) {
                super(itemView);
                si_txt_title = itemView.findViewById(R.id.si_txt_title);
                si_img_item_image = itemView.findViewById(R.id.si_img_item_image);
                si_img_price = itemView.findViewById(R.id.si_img_price);
                si_txt_price = itemView.findViewById(R.id.si_txt_price);
                si_prl_main = itemView.findViewById(R.id.si_prl_main);
                // getAdapterPosition is read when the row is tapped, so a recycled holder opens
                // the award it currently shows.
                si_prl_main.setOnClickListener(buy = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ShopConfirmDialog(mActivity, data.get(getAdapterPosition()), isMyStaff, new Runnable() {
                            @Override
                            public void run() {
                                // Logged before any list change below, so the position still
                                // points at the confirmed award; for example, type 2 logs
                                // shop_money_purchased.
                                if (!isMyStaff)
                                    switch (data.get(getAdapterPosition()).getType()) {
                                        case 1:
                                            PublicFunctions.sendFirebaseLogEvent("shop_gold_purchased",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                            break;
                                        case 2:
                                            PublicFunctions.sendFirebaseLogEvent("shop_money_purchased",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                            break;
                                        case 3:
                                            PublicFunctions.sendFirebaseLogEvent("shop_avatar_purchased",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                            break;
                                        case 4:
                                            PublicFunctions.sendFirebaseLogEvent("shop_logo_purchased",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                            break;
                                        case 5:
                                            PublicFunctions.sendFirebaseLogEvent("shop_stadium_purchased",new String[]{"user_id"},new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                            break;
                                    }
                                // List updates and the reward dialog happen only when
                                // PublicFunctions.purchased has a non-zero id and a price type
                                // other than 1.
                                if (PublicFunctions.purchased.getId()!=0 && PublicFunctions.purchased.getPrice_type() != 1) {
                                    // If no award matches, the index is 0, so the first award's
                                    // single-buy flag is checked.
                                    int indx = findPurchased(packageAwards, PublicFunctions.purchased.getId());
                                    // A single-buy award moves from this category into the
                                    // own-items category at index PublicFunctions.myStaff of the
                                    // same last element. Own-items rows are never removed here.
                                    if (packageAwards.get(indx).getSingel_buy() == 1 && !isMyStaff)
                                    {
                                        // remove item from list
                                        packageAwards.remove(indx);
                                        // Refresh copies the shortened list into the adapter's own
                                        // list, and that is what updates the grid.
                                        RecyclerListItemAdapter.this.Refresh(packageAwards);
                                        // add item to personal shopItem
                                        PublicFunctions.ShopItems.get(PublicFunctions.ShopItems.size() -1).getItems().get(PublicFunctions.myStaff).getPackage_awards().add(PublicFunctions.purchased);
                                    }
                                    // refresh category list
                                    MainPageActivity.mainPageHandler.refreshShop();
                                    // show GetSomethingDialog
                                    GetSomethingDialog getSomethingDialog = new GetSomethingDialog(mActivity,
                                            PublicFunctions.purchased.getTitle(),
                                            " ", gerBase64Image(PublicFunctions.purchased.getId()),
                                            " ", R.raw.buy_item);
                                    getSomethingDialog.show();
                                    // Resets PublicFunctions.purchased once the reward dialog
                                    // closes, so the next purchase starts from a new object.
                                    getSomethingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            PublicFunctions.purchased = new PackageAward();
                                        }
                                    });
                                    // reload main shop items
                                    MainPageActivity.mainPageHandler.reloadShop();
                                    // Reloads the user and then runs the caller's callback, if one
                                    // was given. With the three-argument constructor it is null,
                                    // so nothing more runs.
                                    PublicFunctions.LoadUser(PublicFunctions.user_info.getId(), false, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (runnable != null)
                                                runnable.run();
                                        }
                                    });
                                }
                            }
                        }).show(fragmentManager,"");
                    }
                });
                MyView = itemView;
            }

            /**
             * Fills the title, image and price for one award, then changes the price area by price
             * type unless the category is the user's own.
             */
            void SetBindData(PackageAward item) {
                // a recycled row may come from an avatar, or from an award the user could not afford
                si_txt_title.setVisibility(View.VISIBLE);
                si_txt_price.setStrokeAndTextColor(android.R.color.black, android.R.color.black);
                si_prl_main.setOnClickListener(buy);
                // Types 1 and 2 show the quantity, type 3 hides the title, and any other type
                // shows the title text.
                if (item.getType() == 1 || item.getType() == 2)
                    si_txt_title.setText(String.valueOf(item.getQty()));
                else if (item.getType() == 3)
                    si_txt_title.setVisibility(View.GONE);
                else si_txt_title.setText(String.valueOf(item.getTitle()));
                // The image comes from the local Shop table by award id. An id with no row passes
                // an empty string.
                HandleUnit.HandleImages.LoadBase64InImageView(si_img_item_image, gerBase64Image(item.getId()), false, false);
                si_txt_price.setText(HandleUnit.HandleString.SetThousandSeparator(String.valueOf(item.getPrice())));
                // Own items show the use label in place of a price and keep the buy listener.
                if (isMyStaff) {
                    si_img_price.setVisibility(View.GONE);
                    si_txt_price.setText(mActivity.getString(R.string.lblUse));
                }
                else {
                    // Type 0 shows the free icon with an empty price and type 1 the toman icon.
                    // Types 2 and 3 compare the price with the user's coins or cash.
                    switch (item.getPrice_type()) {
                        case 0:
                            si_img_price.setImageResource(R.mipmap.ic_free);
                            si_txt_price.setText("");
                            break;
                        case 1:
                            si_img_price.setImageResource(R.mipmap.ic_toman);
                            break;
                        case 2:
                            si_img_price.setImageResource(R.drawable.ic_coin);
                            // The comparison is strict. A 500 coin award with 300 coins turns red
                            // and its tap shows the not-enough-gold message instead of the confirm
                            // dialog, while exactly 500 coins still allows the purchase.
                            if (item.getPrice() > PublicFunctions.user_info.getCoins()) {
                                si_txt_price.setStrokeAndTextColor(R.color.lose_color, R.color.light_text);
                                si_prl_main.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new MessageDialog(mActivity)
                                                .setMessageType(2)
                                                .setMessage(R.string.messNotEnoughGold)
                                                .show();
                                    }
                                });
                            }
                            break;
                        case 3:
                            si_img_price.setImageResource(R.drawable.ic_money);
                            // Same check against cash, showing the not-enough-cash message
                            // instead.
                            if (item.getPrice() > PublicFunctions.user_info.getCashs()) {
                                si_txt_price.setStrokeAndTextColor(R.color.lose_color, R.color.light_text);
                                si_prl_main.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new MessageDialog(mActivity)
                                                .setMessageType(2)
                                                .setMessage(R.string.messNotEnoughCash)
                                                .show();
                                    }
                                });
                            }
                            break;
                    }
                }
            }
        }

        /**
         * Reads img_base64 from the Shop row with this id and closes the cursor on both paths. No
         * row gives an empty string.
         */
        private String gerBase64Image(int id) {
            Cursor dt = HandleUnit.HandleDataBase.ReadData(PublicFunctions.mDatabaseRead, "SELECT * FROM Shop WHERE id = " + id);
            if (!HandleUnit.HandleDataBase.isCurEmpty(dt)) {
                dt.moveToFirst();
                String image = dt.getString(dt.getColumnIndex("img_base64"));
                dt.close();
                return image;
            }
            dt.close();
            return "";
        }

        /**
         * Linear search by id that returns the first matching index, or 0 when none matches.
         */
        private int findPurchased(ArrayList<PackageAward> data, int find) {
            for (int i=0; i<data.size(); i++)
                if (data.get(i).getId() == find) return i;
            return 0;
        }
    }
}
