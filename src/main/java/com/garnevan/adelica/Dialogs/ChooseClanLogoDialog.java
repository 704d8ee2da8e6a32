/*
 * Shows a dialog that fetches clan logos from the server and lists them in a three-column grid.
 * Tapping a logo stores its image group on the sender view's tag and closes the dialog. onCreate
 * binds the views, then calls getClanLogos with a Runnable that builds the adapter, so the grid
 * appears only after a successful response fills clanLogos. Failures and empty bodies go through
 * PublicFunctions.ShowCheckConnection, whose retry listener calls getClanLogos again with the same
 * Runnable.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.ClanLogoListAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.ClanLogoItem;
import com.garnevan.adelica.Models.ClanLogoModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit.HandleString;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.garnevan.adelica.Dialogs.NoInternetDialog.retry_count;
import static com.garnevan.dpakit.Units.HandleUnit.HandleApplication.CloseProgressDialog;
import static com.garnevan.dpakit.Units.HandleUnit.HandleApplication.ShowProgressDialog;

public class ChooseClanLogoDialog extends MasterDialog {
    Activity mActivity;
    public ChooseClanLogoDialog(Activity activity, View sender) {
        super(activity);
        this.sender = sender;
        mActivity = activity;
    }

    private PushImageView md_btn_close;
    private CardView ccld_cdv_main;
    private RecyclerView ccld_rcv_items;
    private ArrayList<ClanLogoItem> clanLogos;
    /**
     * View that opened the dialog; its tag receives the chosen logo's image group.
     */
    private View sender;

    /**
     * Sends a GET_CLAN_LOGO request and shows a progress dialog until a reply or failure arrives.
     * afterRun runs only when the body's status contains OK; any other status closes the progress
     * dialog and leaves the dialog without a list.
     */
    private void getClanLogos(final Runnable afterRun){
        String jsonInput = HandleString.CreateInputJSON(
                new String[]{"mode"},
                new String[]{"GET_CLAN_LOGO"});

        ShowProgressDialog(mActivity);
        Call<ClanLogoModel> ClanLogoCall = PublicFunctions.retroInterface.getClanLogos(jsonInput);
        ClanLogoCall.enqueue(new Callback<ClanLogoModel>() {
            @Override
            public void onResponse(Call<ClanLogoModel> call, Response<ClanLogoModel> response) {
                CloseProgressDialog();
                // A null body means an error response; the retry listener repeats the whole
                // request, progress dialog included.
                if (response.body() == null){
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getClanLogos(afterRun);
                        }
                    });
                }else {
                    // Any parsed body resets the shared retry_count from NoInternetDialog before
                    // the status is checked.
                    retry_count = 0;
                    if(response.body().getStatus().contains("OK")){
                        clanLogos = response.body().getResponse();
                        afterRun.run();
                    }
                }
            }

            @Override
            public void onFailure(Call<ClanLogoModel> call, Throwable t) {
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getClanLogos(afterRun);
                    }
                });
            }
        });
    }

    private void initViews(){
        ccld_cdv_main = findViewById(R.id.ccld_cdv_main);
        ccld_rcv_items = findViewById(R.id.ccld_rcv_items);
        md_btn_close = findViewById(R.id.md_btn_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_clan_logo_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();

        // The adapter is created inside the callback because clanLogos stays null until the
        // response arrives.
        getClanLogos(new Runnable() {
            @Override
            public void run() {
                ccld_rcv_items.setAdapter(new ClanLogoListAdapter(mActivity, clanLogos, R.layout.clan_logo_item).setOnItemClick(new ClanLogoListAdapter.IOpration() {
                    @Override
                    public void onItemClick(ClanLogoItem clanLogoItem) {
                        // The tag is set before dismiss, so it is already in place when the dialog
                        // closes.
                        sender.setTag(clanLogoItem.getImg_group());
                        dismiss();
                    }
                }));

                ccld_rcv_items.setLayoutManager(new GridLayoutManager(mActivity, 3));

            }
        });

        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
