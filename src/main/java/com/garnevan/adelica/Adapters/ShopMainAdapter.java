/*
 * Drives the shop screen's outer RecyclerView, where each ShopData row becomes one of three views
 * chosen by its type: a one-column list of special offers, a three-column grid of normal items, or
 * a single banner image. Special and banner rows run their own purchase flow. A row flagged as
 * bouncing is claimed at once through updatePackage. Any other row opens ShopConfirmDialog, whose
 * callback reads the shared purchased_package, drops the bought item, shows GetSomethingDialog and
 * reloads the shop and user. Grid cells open ShopDialog instead, but only while canClick is set,
 * and every path ends by invoking the optional IOpration callback.
 */
package com.garnevan.adelica.Adapters;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.CustomViews.PushRelativeLayout;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Dialogs.GetSomethingDialog;
import com.garnevan.adelica.Dialogs.NoInternetDialog;
import com.garnevan.adelica.Dialogs.ShopConfirmDialog;
import com.garnevan.adelica.Models.ShopData;
import com.garnevan.adelica.Models.ShopDialog;
import com.garnevan.adelica.Models.ShopItems;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.RecyclerItemClickListener;
import com.garnevan.dpakit.Units.HandleUnit.HandleAnimations;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleString;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.garnevan.adelica.Units.PublicFunctions.LoadUser;
import static com.garnevan.adelica.Units.PublicFunctions.ShowCheckConnection;
import static com.garnevan.adelica.Units.PublicFunctions.coinList;
import static com.garnevan.adelica.Units.PublicFunctions.moneyList;
import static com.garnevan.adelica.Units.PublicFunctions.myStaff;
import static com.garnevan.adelica.Units.PublicFunctions.purchased_package;
import static com.garnevan.adelica.Units.PublicFunctions.retroInterface;
import static com.garnevan.adelica.Units.PublicFunctions.user_info;

public class ShopMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callback the host registers to refill its own views after the user is reloaded following a
     * purchase or claim, or after ShopDialog completes.
     */
    public interface IOpration {
        void onFillData();
    }

    private AppCompatActivity mActivity;
    /**
     * Adapter-owned copy of the rows. The constructor, Refresh and AddData copy elements into it,
     * so later edits to the caller's list do not change what is shown.
     */
    private List<ShopData> data = new ArrayList<>();
    /**
     * Row view types, matched against ShopData.getType(); any other type value maps to view type
     * 0.
     */
    private final int
            TYPE_SPECIAL = 1,
            TYPE_GRID = 2,
            TYPE_BANNER = 3;
    /**
     * Optional; every call site checks it for null before invoking it.
     */
    private IOpration onFillData = null;
    private FragmentManager mFragmentManager;
    /**
     * Read by grid cells at click time; when false, tapping a grid item does nothing.
     */
    private boolean canClick = false;

    /**
     * mActivity is used for inflation, layout managers and dialogs, and mFragmentManager hosts the
     * confirm and shop dialogs.
     */
    public ShopMainAdapter(AppCompatActivity mActivity, FragmentManager mFragmentManager, boolean canClick, List<ShopData> data_input) {
        this.data.addAll(data_input);
        this.mActivity = mActivity;
        this.canClick = canClick;
        this.mFragmentManager = mFragmentManager;
    }

    public ShopMainAdapter setOnFillData(IOpration onFillData) {
        this.onFillData = onFillData;
        return this;
    }

    /**
     * Also rebinds every row, though grid cells read the flag on each tap, so the new value
     * already applies to the next click.
     */
    public void setCanClick(Boolean canClick) {
        this.canClick = canClick;
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it show only after a
     * notify call.
     */
    public List<ShopData> getData() {
        return data;
    }

    /**
     * Callers must not pass the list returned by getData. In that case clear() would empty it
     * before addAll runs, leaving zero rows, which is why the purchase callbacks copy data into a
     * new list first.
     */
    public void Refresh(List<ShopData> data_input) {
        data.clear();
        data.addAll(data_input);
        notifyDataSetChanged();
    }

    /**
     * Appends without any check for duplicates, so the same rows passed twice appear twice.
     */
    public void AddData(List<ShopData> data_input) {
        data.addAll(data_input);
        notifyDataSetChanged();
    }

    /**
     * Maps the row's type to one of the three view types. For example, a row of type 2 yields
     * TYPE_GRID and is later bound with a three-column grid.
     */
    @Override
    public int getItemViewType(int position) {
        switch (data.get(position).getType()) {
            case TYPE_SPECIAL:
                return TYPE_SPECIAL;
            case TYPE_GRID:
                return TYPE_GRID;
            case TYPE_BANNER:
                return TYPE_BANNER;
            default:
                return 0;
        }
    }

    /**
     * Special and grid rows share shop_lists_layout and differ only in their holder, which picks
     * the inner adapter and column count; banners use shop_banner_layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_SPECIAL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_lists_layout, parent, false);
            viewHolder = new ssViewHolder(v);
        } else if (viewType == TYPE_GRID) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_lists_layout, parent, false);
            viewHolder = new snViewHolder(v);

        } else if (viewType == TYPE_BANNER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_banner_layout, parent, false);
            viewHolder = new sbViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * Dispatches by holder class; the three checks are exclusive because each holder is created
     * for exactly one view type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ssViewHolder) {
            ((ssViewHolder) holder).SetBindData(data.get(position));
        }
        if (holder instanceof snViewHolder) {
            ((snViewHolder) holder).SetBindData(data.get(position));
        }
        if (holder instanceof sbViewHolder) {
            ((sbViewHolder) holder).SetBindData(data.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holder for special-offer rows: an inner one-column list whose taps start either a direct
     * claim or a confirmed purchase.
     */
    class ssViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        RecyclerView sll_rcv_Item;

        ssViewHolder(View view) {
            super(view);
            sll_rcv_Item = view.findViewById(R.id.sll_rcv_Item);
            MyView = view;
            // The listener is attached once per holder, so it reads the current row through
            // getAdapterPosition rather than a captured index. Here position is the tapped index
            // inside the inner list.
            sll_rcv_Item.addOnItemTouchListener(new RecyclerItemClickListener(mActivity, sll_rcv_Item, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    // Bouncing entries are claimed directly, without the confirm dialog
                    if (data.get(getAdapterPosition()).getBouncing()) {
                        // A one-millisecond scale back to 1 ends the bounce visually. Clearing the
                        // flag keeps the next bind from restarting the bounce and sends later taps
                        // to the confirm dialog.
                        sll_rcv_Item.animate().scaleX(1).scaleY(1).setDuration(1).start();
                        data.get(getAdapterPosition()).setBouncing(false);
                        // The claim request carries the first item's id and a trans_id of 0, while
                        // updatePackage receives the tapped inner index to pick the item it
                        // records and shows.
                        String json = HandleString.CreateInputJSON(
                                new String[]{"package_id", "userid", "trans_id"},
                                new String[]{String.valueOf(data.get(getAdapterPosition()).getItems().get(0).getId()), String.valueOf(user_info.getId()), "0"
                                });
                        updatePackage(json, getAdapterPosition(), position);
                    } else {
                        // The runnable is the confirm dialog's completion callback, and it relies
                        // on the shared purchased_package to know what was bought.
                        new ShopConfirmDialog(mActivity, data.get(getAdapterPosition()).getItems().get(position), new Runnable() {
                            @Override
                            public void run() {
                                // Nothing changes on screen when the recorded package has id 0 or
                                // price type 1.
                                if (purchased_package.getId() == 0 || purchased_package.getPrice_type() == 1) return;
                                // Removes the bought item from this row's item list; the row
                                // itself stays even if it becomes empty.
                                data.get(getAdapterPosition()).getItems().remove(position);
                                // The copy is required because Refresh clears data before adding
                                // its input.
                                List<ShopData> mList = new ArrayList<>();
                                mList.addAll(data);
                                Refresh(mList);
                                GetSomethingDialog getSomethingDialog = new GetSomethingDialog(mActivity, purchased_package.getTitle(), " ", purchased_package.getBanner_image(), R.raw.buy_item);
                                    getSomethingDialog.show();
                                // Resetting purchased_package on dismiss keeps a later callback
                                // from acting on this purchase again.
                                getSomethingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        purchased_package = new ShopItems();
                                    }
                                });
                                // reloadShop and LoadUser both run right after the dialog opens,
                                // not after it closes; onFillData fires only once LoadUser calls
                                // back.
                                MainPageActivity.mainPageHandler.reloadShop();
                                LoadUser(user_info.getId(), false, new Runnable() {
                                    @Override
                                    public void run() {
                                        if ( onFillData != null) {
                                            onFillData.onFillData();
                                        }
                                    }
                                });
                            }
                        }).show(mFragmentManager, "");

                    }
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));

        }

        /**
         * Builds a fresh inner adapter on every bind, so the inner list always reflects
         * item.getItems() at bind time; the bounce restarts only while the row's flag is still
         * set.
         */
        void SetBindData(ShopData item) {
            sll_rcv_Item.setAdapter(new SpecialItemAdapter(item.getItems(), R.layout.shop_special_offer_item));
            sll_rcv_Item.setLayoutManager(new GridLayoutManager(mActivity, 1));
            if (item.getBouncing()) {
                HandleAnimations.BounceAnimation(sll_rcv_Item, 500);
            }
        }
    }

    /**
     * Holder for grid rows: three columns of NormalItemAdapter cells, each of which handles its
     * own click.
     */
    class snViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        RecyclerView sll_rcv_Item;

        snViewHolder(View view) {
            super(view);
            sll_rcv_Item = view.findViewById(R.id.sll_rcv_Item);
            MyView = view;
        }

        void SetBindData(ShopData item) {
            sll_rcv_Item.setAdapter(new NormalItemAdapter(item.getItems(), R.layout.shop_normal_item));
            sll_rcv_Item.setLayoutManager(new GridLayoutManager(mActivity, 3));

        }
    }

    /**
     * Holder for banner rows, which show and sell only the first item of their row.
     */
    class sbViewHolder extends RecyclerView.ViewHolder {
        View MyView;
        AppCompatImageView sbl_img_image;

        sbViewHolder(View view) {
            super(view);
            sbl_img_image = view.findViewById(R.id.sbl_img_image);
            sbl_img_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same direct-claim path as special rows, with the inner index fixed at 0.
                    if (data.get(getAdapterPosition()).getBouncing()) {
                        v.animate().scaleX(1).scaleY(1).setDuration(1).start();
                        data.get(getAdapterPosition()).setBouncing(false);
                        String json = HandleString.CreateInputJSON(
                                new String[]{"package_id", "userid", "trans_id"},
                                new String[]{String.valueOf(data.get(getAdapterPosition()).getItems().get(0).getId()), String.valueOf(user_info.getId()), "0"
                                });
                        updatePackage(json, getAdapterPosition(), 0);
                    } else {
                        new ShopConfirmDialog(mActivity, data.get(getAdapterPosition()).getItems().get(0), new Runnable() {
                            @Override
                            public void run() {
                                if (purchased_package.getId() == 0 || purchased_package.getPrice_type() == 1)
                                    return;
                                // Unlike special rows, a banner row with no items left is removed
                                // entirely. For example, a banner row holding one item disappears
                                // after that item is bought.
                                data.get(getAdapterPosition()).getItems().remove(0);
                                if ( data.get(getAdapterPosition()).getItems().size() == 0 ) {
                                    data.remove(getAdapterPosition());
                                }
                                // The row removal above happens before the copy, so Refresh
                                // receives the shortened list and rebinds all rows.
                                List<ShopData> mList = new ArrayList<>();
                                mList.addAll(data);
                                Refresh(mList);
                                // Banner purchases pass the item's image, not its banner image, to
                                // the reward dialog.
                                GetSomethingDialog getSomethingDialog = new GetSomethingDialog(mActivity, purchased_package.getTitle(), " ", purchased_package.getImage(), R.raw.buy_item);
                                getSomethingDialog.show();
                                getSomethingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        purchased_package = new ShopItems();
                                    }
                                });
                                MainPageActivity.mainPageHandler.reloadShop();
                                LoadUser(user_info.getId(), false, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onFillData != null) {
                                            onFillData.onFillData();
                                        }
                                    }
                                });

                            }
                        }).show(mFragmentManager, "");
                    }
                }
            });
            MyView = view;
        }

        /**
         * Only item 0 is read. Because the click handler removes a banner row once its last item
         * is bought, such emptied rows are not bound again.
         */
        void SetBindData(ShopData shopData) {
            Picasso.get().load(shopData.getItems().get(0).getBanner_image()).into(sbl_img_image);
            if (shopData.getBouncing())
                HandleAnimations.BounceAnimation(sbl_img_image, 500);
        }
    }

    /**
     * Inner adapter for special rows. It keeps its own copy of the items, so an item removed from
     * ShopData shows only once the outer row is rebound with a new instance.
     */
    private class SpecialItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ShopItems> data = new ArrayList<>();
        private int mLayoutID;

        SpecialItemAdapter(List<ShopItems> data_input, int layoutID) {
            this.data.addAll(data_input);
            mLayoutID = layoutID;
        }

        public void Refresh(List<ShopItems> data_input) {
            data.clear();
            data.addAll(data_input);
            notifyDataSetChanged();
        }

        public void AddData(List<ShopItems> data_input) {
            data.addAll(data_input);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v;
            // The layout id comes from the constructor; special rows pass shop_special_offer_item.
            v = mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
            return new ItemView(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ItemView) holder).SetBindData(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ItemView extends RecyclerView.ViewHolder {
            View MyView;
            AppCompatImageView ssoi_img_offer_2, ssoi_img_offer_1, ssoi_img_offer_3, ssoi_img_offer_4, ssoi_img_price;
            StrokeTextView ssoi_txt_title, ssoi_txt_price;
            ItemView(View view) {
                super(view);
                ssoi_txt_title = view.findViewById(R.id.ssoi_txt_title);
                ssoi_img_offer_1 = view.findViewById(R.id.ssoi_img_offer_1);
                ssoi_img_offer_2 = view.findViewById(R.id.ssoi_img_offer_2);
                ssoi_img_offer_3 = view.findViewById(R.id.ssoi_img_offer_3);
                ssoi_img_offer_4 = view.findViewById(R.id.ssoi_img_offer_4);
                ssoi_img_price = view.findViewById(R.id.ssoi_img_price);
                ssoi_txt_price = view.findViewById(R.id.ssoi_txt_price);
                MyView = view;

            }

            /**
             * Fills one of four award slots and hides the slot when its index is past the award
             * list or its image path is empty. With two awards, slots 1 and 2 load images and
             * slots 3 and 4 become GONE.
             */
            void LoadImage(ShopItems item, int index, AppCompatImageView ssoi_img_offer) {
                if (index < item.getPackage_awards().size()) {
                   if (!item.getPackage_awards().get(index).getImage_path().equals("")) {
                       Picasso.get().load(item.getPackage_awards().get(index).getImage_path()).into(ssoi_img_offer);
                   } else {
                       ssoi_img_offer.setVisibility(View.GONE);
                   }
                } else {
                    ssoi_img_offer.setVisibility(View.GONE);
                }

            }

            /**
             * Sets the price text with thousand separators first, and then the switch picks the
             * currency icon. Price type 0 shows the free icon and blanks the text, while types
             * outside 0 to 3 leave the icon untouched.
             */
            void SetBindData(ShopItems item) {
                ssoi_txt_title.setText(item.getTitle());
                LoadImage(item, 0, ssoi_img_offer_1);
                LoadImage(item, 1, ssoi_img_offer_2);
                LoadImage(item, 2, ssoi_img_offer_3);
                LoadImage(item, 3, ssoi_img_offer_4);
                ssoi_txt_price.setText(HandleString.SetThousandSeparator(String.valueOf(item.getPrice())));
                switch (item.getPrice_type()) {
                    case 0:
                        ssoi_img_price.setImageResource(R.mipmap.ic_free);
                        ssoi_txt_price.setText("");
                        break;
                    case 1:
                        ssoi_img_price.setImageResource(R.mipmap.ic_toman);
                        break;
                    case 2:
                        ssoi_img_price.setImageResource(R.drawable.ic_coin);
                        break;
                    case 3:
                        ssoi_img_price.setImageResource(R.drawable.ic_money);
                        break;
                }
            }
        }
    }

    /**
     * Inner adapter for grid rows; besides binding cells, it records in shared fields where
     * certain items sit.
     */
    public class NormalItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ShopItems> data = new ArrayList<>();
        private int mLayoutID;


        NormalItemAdapter(List<ShopItems> data_input, int layoutID) {
            this.data.addAll(data_input);
            mLayoutID = layoutID;
        }

        public void Refresh(List<ShopItems> data_input) {
            data.clear();
            data.addAll(data_input);
            notifyDataSetChanged();
        }

        public void AddData(List<ShopItems> data_input) {
            data.addAll(data_input);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v;
            v = mActivity.getLayoutInflater().inflate(mLayoutID, parent, false);
            return new ItemView(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            ((ItemView) holder).SetBindData(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ItemView extends RecyclerView.ViewHolder {
            View MyView;
            StrokeTextView sni_txt_title;
            AppCompatImageView sni_img_item_image;
            PushRelativeLayout sni_lay_main;


            ItemView(View view) {
                super(view);
                sni_txt_title = view.findViewById(R.id.sni_txt_title);
                sni_img_item_image = view.findViewById(R.id.sni_img_item_image);
                sni_lay_main = view.findViewById(R.id.sni_lay_main);
                MyView = view;
                // Tapping opens ShopDialog only while canClick is set, passing the cell's index
                // within this grid.
                sni_lay_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( canClick ) {
                            // The callback given to ShopDialog only forwards to onFillData, with
                            // no shop or user reload at this point.
                            new ShopDialog(mActivity, mFragmentManager, getAdapterPosition(), new Runnable() {
                                @Override
                                public void run() {
                                    if ( onFillData != null) {
                                        onFillData.onFillData();
                                    }

                                }
                            }).show();
                        }
                    }
                });
            }

            /**
             * Besides setting title and image, binding stores this cell's grid index in shared
             * fields: coinList or moneyList when the title equals one of two fixed strings, and
             * myStaff for price type 3. When several cells match, the one bound last wins.
             */
            void SetBindData(ShopItems item) {
                sni_txt_title.setText(item.getTitle());
                Picasso.get().load(item.getImage()).into(sni_img_item_image);
                if ( item.getTitle().equals("سکه") ) {
                    coinList = getAdapterPosition();
                }
                if (item.getTitle().equals("پول")) {
                    moneyList = getAdapterPosition();
                }
                if ( item.getPrice_type() == 3 ) {
                    myStaff = getAdapterPosition();
                }
            }
        }
    }

    /**
     * Sends the claim asynchronously behind a progress dialog. adapterPosition picks the outer row
     * and position picks the item within it, and both are read again when the response arrives.
     */
    private void updatePackage(String json, int adapterPosition, int position) {
        HandleApplication.ShowProgressDialog(mActivity);
        retroInterface.updatePackage(json).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                HandleApplication.CloseProgressDialog();
                // A null body counts as failure. ShowCheckConnection receives the error body with
                // a listener that does nothing, and no local state is restored, so the bouncing
                // flag stays cleared.
                if (response.body() == null) {
                    ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    return;
                }
                // A successful response resets NoInternetDialog's shared retry counter.
                NoInternetDialog.retry_count = 0;
                // Records the claimed item in the shared purchased_package; the dialog title comes
                // from item 0, while the banner image comes from the claimed item.
                purchased_package = data.get(adapterPosition).getItems().get(position);
                GetSomethingDialog getSomethingDialog = new GetSomethingDialog(mActivity, data.get(adapterPosition).getItems().get(0).getTitle(), "", data.get(adapterPosition).getItems().get(position).getBanner_image(), R.raw.buy_item);
                // Here the reloads wait for dismissal. The shared package is reset, the shop and
                // user reload, onFillData fires after LoadUser returns, and openFriends switches
                // the main page.
                getSomethingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        purchased_package = new ShopItems();
                        MainPageActivity.mainPageHandler.reloadShop();
                        LoadUser(user_info.getId(), false, new Runnable() {
                            @Override
                            public void run() {
                                if ( onFillData != null) {
                                    onFillData.onFillData();
                                }
                            }
                        });
                        MainPageActivity.mainPageHandler.openFriends();
                    }
                });
                getSomethingDialog.show();
                // Rebinds all rows so the cleared bouncing flag takes effect and no row restarts
                // its bounce.
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure shows ShowCheckConnection with a no-op listener, and no
                // adapter state changes.
                ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        });
    }

}
