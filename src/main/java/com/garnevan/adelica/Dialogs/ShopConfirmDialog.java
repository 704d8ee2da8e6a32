/*
 * Shows a confirmation dialog for buying one shop entry, either a PackageAward item or a ShopItems
 * package, depending on which constructor built it. onCreateView fills the title, image, price and
 * price icon from that object and sends the buy button to buyItem or buyPackage. Price type 1
 * hands the purchase to a payment sheet or to MainPageActivity.setupPayment. Any other price type
 * posts a JSON request through retroInterface; on a non-null body it stores the bought object in
 * the shared static purchased or purchased_package, dismisses, and runs the caller's Runnable.
 * Both statics are reset each time the view is created, so they start out empty for each showing.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.garnevan.adelica.Activitys.MainPageActivity;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.PushRelativeLayout;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.PackageAward;
import com.garnevan.adelica.Models.ShopItems;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit.HandleApplication;
import com.garnevan.dpakit.Units.HandleUnit.HandleDataBase;
import com.garnevan.dpakit.Units.HandleUnit.HandleImages;
import com.garnevan.dpakit.Units.HandleUnit.HandleString;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.garnevan.adelica.Dialogs.NoInternetDialog.retry_count;
import static com.garnevan.adelica.Units.PublicFunctions.OnBtnClicked;
import static com.garnevan.adelica.Units.PublicFunctions.mDatabaseRead;
import static com.garnevan.adelica.Units.PublicFunctions.purchased;
import static com.garnevan.adelica.Units.PublicFunctions.purchased_package;
import static com.garnevan.dpakit.Units.HandleUnit.xdpi;

public class ShopConfirmDialog extends DialogFragment {
    private Activity mActivity;
    private CardView scd_cdv_main;
    private StrokeTextView scd_txt_title;
    private PushImageView scd_btn_close;
    private StrokeTextView scd_txt_qty;
    private AppCompatImageView scd_img_item_image;
    private PushRelativeLayout scd_btn_buy;
    private AppCompatImageView scd_img_price;
    private StrokeTextView scd_txt_price;
    private ShopItems Items;
    /**
     * Only one of Items and Item is set by a constructor, and onCreateView branches on whether
     * Item is non-null.
     */
    private PackageAward Item;
    /**
     * True only through the PackageAward constructor with mine set. It replaces the price with a
     * use label and forces price type 0, so buying takes the server path rather than a payment.
     */
    Boolean isMyStaff;
    /**
     * Runs right after dismiss, once a payment has been handed off or a server update has returned
     * a body. It is not run on a null body or a failed call.
     */
    Runnable mRunnable;
    /**
     * Clears the shared OnBtnClicked flag each time the dialog becomes visible to the user.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            OnBtnClicked = false;
        }
    }


    /**
     * The framework needs this no-argument constructor to re-create the fragment. It leaves both
     * Item and Items null, and onCreateView treats that as a restored instance.
     */
    public ShopConfirmDialog() {
    }

    public ShopConfirmDialog(Activity mActivity,ShopItems items,Runnable runnable) {
        this.mActivity = mActivity;
        this.Items = items;
        this.isMyStaff = false;
        this.mRunnable = runnable;
    }

    public ShopConfirmDialog(Activity mActivity, PackageAward award,Boolean mine, Runnable runnable) {
        this.mActivity = mActivity;
        this.Item = award;
        this.isMyStaff = mine;
        this.mRunnable = runnable;
    }

    private void initViews(View view){
        scd_cdv_main = view.findViewById(R.id.scd_cdv_main);
        scd_txt_title = view.findViewById(R.id.scd_txt_title);
        scd_btn_close = view.findViewById(R.id.scd_btn_close);
        scd_txt_qty = view.findViewById(R.id.scd_txt_qty);
        scd_img_item_image = view.findViewById(R.id.scd_img_item_image);
        scd_btn_buy = view.findViewById(R.id.scd_btn_buy);
        scd_img_price = view.findViewById(R.id.scd_img_price);
        scd_txt_price = view.findViewById(R.id.scd_txt_price);
    }

    /**
     * Reads the Shop row whose id equals item_id through the shared mDatabaseRead handle and
     * returns the img_base64 column of its first row. It returns an empty string when the cursor
     * has no rows.
     */
    private String gerBase64Image(int item_id){
        Cursor cur = HandleDataBase.ReadData(mDatabaseRead, "SELECT * FROM Shop WHERE id = " + item_id);
        if (!HandleDataBase.isCurEmpty(cur)){
            cur.moveToFirst();
            return cur.getString(cur.getColumnIndex("img_base64"));
        }

        return "";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // restored by the system: the item and what follows its purchase are lost, the shop opens it again
        if (Item == null && Items == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.shop_confirm_dialog, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both shared results are reset before any purchase can start. A success branch later
        // overwrites one of them with the bought object.
        purchased = new PackageAward();
        purchased_package = new ShopItems();

        initViews(view);
        // This changes the caller's PackageAward object itself. Because buyItem only opens a
        // payment for price type 1, an owned item always goes through updateCoins.
        if(isMyStaff){
            Item.setPrice_type(0);
        }
        if(Item != null) {
            scd_txt_title.setText(Item.getTitle());
            // Quantity is shown only for item types 1 and 2. For every other type the view is
            // removed from the layout.
            if (Item.getType() == 1 || Item.getType() == 2)
                scd_txt_qty.setText(String.valueOf(Item.getQty()));
            else
                scd_txt_qty.setVisibility(View.GONE);

            // Item images come from the local Shop table by item id, while packages in the else
            // branch load theirs from a URL with Picasso.
            HandleImages.LoadBase64InImageView(scd_img_item_image, gerBase64Image(Item.getId()), false, false);
            // Sets the formatted price first; the owned-item branch or price type 0 then overwrite
            // it. An unlisted price type keeps this text and the layout's default icon.
            scd_txt_price.setText(HandleString.SetThousandSeparator(String.valueOf(Item.getPrice())));
            if(isMyStaff){
                scd_img_price.setVisibility(View.GONE);
                scd_txt_price.setText(mActivity.getString(R.string.lblUse));
            }else {
                switch (Item.getPrice_type()) {
                    case 0:
                        scd_img_price.setImageResource(R.mipmap.ic_free);
                        scd_txt_price.setText("");
                        break;
                    case 1:
                        scd_img_price.setImageResource(R.mipmap.ic_toman);
                        break;
                    case 2:
                        scd_img_price.setImageResource(R.drawable.ic_coin);
                        break;
                    case 3:
                        scd_img_price.setImageResource(R.drawable.ic_money);
                        break;
                }
            }

            LinearLayout.LayoutParams cdvParams = (LinearLayout.LayoutParams) scd_cdv_main.getLayoutParams();
            // Card width is 85 percent of xdpi with integer division. For example, xdpi 1001 gives
            // 85085 / 100 = 850.
            cdvParams.width = (xdpi * 85) / 100;
            scd_cdv_main.setLayoutParams(cdvParams);

            scd_btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            scd_btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyItem();
                }
            });

        }else{
            scd_txt_title.setText(Items.getTitle());
            scd_txt_qty.setVisibility(View.GONE);
            Picasso.get().load(Items.getImage()).into(scd_img_item_image);

            scd_txt_price.setText(HandleString.SetThousandSeparator(String.valueOf(Items.getPrice())));
            // The same icon mapping as the item branch, but with no owned-item case.
            switch (Items.getPrice_type()){
                case 0:
                    scd_img_price.setImageResource(R.mipmap.ic_free);
                    scd_txt_price.setText("");
                    break;
                case 1:
                    scd_img_price.setImageResource(R.mipmap.ic_toman);
                    break;
                case 2:
                    scd_img_price.setImageResource(R.drawable.ic_coin);
                    break;
                case 3:
                    scd_img_price.setImageResource(R.drawable.ic_money);
                    break;
            }

            LinearLayout.LayoutParams cdvParams = (LinearLayout.LayoutParams) scd_cdv_main.getLayoutParams();
            cdvParams.width = (xdpi * 85) / 100;
            scd_cdv_main.setLayoutParams(cdvParams);

            scd_btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            scd_btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyPackage();
                }
            });
        }

        return view;
    }

    private void buyItem() {
        // Price type 1 is the only paid path. The item is stored in purchased before the payment
        // starts, while other types clear it until the server confirms.
        if(Item.getPrice_type() == 1){
            purchased = Item;
            // The zarrinpalSupport flag chooses between the in-app payment sheet and the host
            // activity's setupPayment. The sheet gets the displayed price text, separators
            // included, as its amount. The cast requires the host to be a MainPageActivity.
            if (PublicFunctions.zarrinpalSupport == 1)
                new PaymentBottomSheet(mActivity).setOnClickBtns(new ZarrinpalPaymentListener(this)).setAmount(scd_txt_price.getText().toString()).setBuyDescription(Item.getTitle()).setEmail(PublicFunctions.user_info.getEmail()).show();
            else
                ((MainPageActivity)getActivity()).setupPayment((long) Item.getId());
            // Dismiss and the callback run at once after the hand-off. The payment outcome is not
            // awaited here.
            dismiss();
            mRunnable.run();
        }else{
            purchased = new PackageAward();
            // The request carries the item id, the user id and a trans_id of "0", since no payment
            // transaction exists on this path.
            final String input = HandleString.CreateInputJSON(
                    new String[]{"item_id","userid","trans_id"},
                    new String[]{String.valueOf(Item.getId()),String.valueOf(PublicFunctions.user_info.getId()),"0"}
            );
            updateCoins(input);
        }
    }

    private void updateCoins(final String input) {
        // The progress dialog stays up until onResponse closes it. Each retry opens it again,
        // because the retry calls this method anew.
        HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface.updateCoins(input).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                HandleApplication.CloseProgressDialog();
                // A null body counts as a failed update. The check-connection prompt gets the
                // error body and a retry that resends the same input string.
                if(response.body() == null){
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateCoins(input);
                        }
                    });
                }else {
                    // On success the shared retry_count is reset, and purchased is set only now,
                    // before dismiss and the callback.
                    retry_count = 0;
                    purchased = Item;
                    dismiss();
                    mRunnable.run();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the same retry prompt is shown, without an error body.
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateCoins(input);
                    }
                });
            }
        });
    }

    private void buyPackage() {
        // Mirrors buyItem for packages: purchased_package is stored for price type 1 and cleared
        // otherwise, and the request uses package_id.
        if(Items.getPrice_type() == 1){
            purchased_package = Items;
            if (PublicFunctions.zarrinpalSupport == 1)
                new PaymentBottomSheet(mActivity).setOnClickBtns(new ZarrinpalPaymentListener(this)).setAmount(scd_txt_price.getText().toString()).setBuyDescription(Items.getTitle()).setEmail(PublicFunctions.user_info.getEmail()).show();
            else
                ((MainPageActivity)getActivity()).setupPayment(Items.getId());
            dismiss();
            mRunnable.run();
        }else{
            purchased_package = new ShopItems();
            final String input = HandleString.CreateInputJSON(
                    new String[]{"package_id","userid","trans_id"},
                    new String[]{String.valueOf(Items.getId()),String.valueOf(PublicFunctions.user_info.getId()),"0"}
            );
            updatePackage(input);
        }
    }

    /**
     * Same request, retry and success flow as updateCoins, but it sends the package request and
     * sets purchased_package on success.
     */
    private void updatePackage(final String input) {
        HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface.updatePackage(input).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                HandleApplication.CloseProgressDialog();
                if(response.body() == null){
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updatePackage(input);
                        }
                    });
                }else {
                    retry_count = 0;
                    purchased_package = Items;
                    dismiss();
                    mRunnable.run();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updatePackage(input);
                    }
                });
            }
        });
    }
}
