/*
 * Shows a form for creating a clan, or for editing the current user's clan when the mode string is
 * "EDIT_CLAN", and submits it to the server. onCreate fills the form and wires every button. In
 * edit mode the values come from the clan data held in PublicFunctions.user; otherwise it uses
 * defaults plus a price display. The chosen logo file name and the required trophy count are kept
 * in the tags of the choose-logo button and the trophy text, not in their visible text, and
 * saveData reads those tags. The buy button calls createCaln, which serializes the form with
 * saveData and posts it. On success it runs a callback that shows a confirmation and closes the
 * dialog.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.PushRelativeLayout;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.CustomViews.MyRadioGroup;
import com.garnevan.dpakit.Models.SimpleItem;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateClanDialog extends MasterDialog {

    /**
     * Used to build the logo chooser, the message dialogs, the progress dialog and the retry
     * prompts, all of which take the activity.
     */
    private Activity mActivity;
    private CardView eci_cdv_main;
    private PushImageView md_btn_close;
    private EditText eci_edt_clan_title;
    private AppCompatImageView eci_img_clan_logo;
    private StrokeTextView eci_btn_choose_logo;
    private EditText eci_edt_clan_status;
    private MyRadioGroup eci_grb_clan_type;
    private AppCompatImageView eci_btn_down_min_trophy;
    private AppCompatImageView eci_btn_up_min_trophy;
    private AutoResizeTextView eci_txt_max_trophy;
    private PushRelativeLayout eci_btn_buy;
    private AppCompatImageView eci_img_price;
    private StrokeTextView eci_txt_price;

    /**
     * Sent as "mode" in the request. Only "EDIT_CLAN" switches onCreate to the edit form, and any
     * other value gives the create form. It must not be null, since onCreate calls equals on it.
     */
    private String openType;

    public CreateClanDialog(Activity activity , String type) {
        super(activity);
        openType = type;
        mActivity = activity;
    }

    /**
     * Must run after setContentView, since every lookup searches the inflated
     * edit_clan_info_dialog layout.
     */
    private void initViews() {
        eci_cdv_main = findViewById(R.id.eci_cdv_main);
        md_btn_close = findViewById(R.id.md_btn_close);
        eci_edt_clan_title = findViewById(R.id.eci_edt_clan_title);
        eci_img_clan_logo = findViewById(R.id.eci_img_clan_logo);
        eci_btn_choose_logo = findViewById(R.id.eci_btn_choose_logo);
        eci_edt_clan_status = findViewById(R.id.eci_edt_clan_status);
        eci_grb_clan_type = findViewById(R.id.eci_grb_clan_type);
        eci_btn_down_min_trophy = findViewById(R.id.eci_btn_down_min_trophy);
        eci_txt_max_trophy = findViewById(R.id.eci_txt_max_trophy);
        eci_btn_up_min_trophy = findViewById(R.id.eci_btn_up_min_trophy);
        eci_btn_buy = findViewById(R.id.eci_btn_buy);
        eci_img_price = findViewById(R.id.eci_img_price);
        eci_txt_price = findViewById(R.id.eci_txt_price);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_clan_info_dialog);
        // A transparent window background lets the card's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();


        // The cast assumes the card's parent in the layout is a LinearLayout. The width is 90
        // percent of HandleUnit.xdpi in integer math, multiplying first: 1080 * 90 / 100 = 972.
        LinearLayout.LayoutParams cdv_main_params = (LinearLayout.LayoutParams) eci_cdv_main.getLayoutParams();
        cdv_main_params.width = HandleUnit.xdpi * 90 / 100;
        eci_cdv_main.setLayoutParams(cdv_main_params);

        // Two captions with ids 1 and 2, and their order matters because edit mode selects
        // position clan_type - 1. Position 0 is preselected, and edit mode may override it below.
        ArrayList<SimpleItem> statusList = new ArrayList<>();
        statusList.add(new SimpleItem(1, "عمومی"));
        statusList.add(new SimpleItem(2, "خصوصی"));
        // The status field accepts multi-line text, shown in at most five lines.
        eci_edt_clan_status.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        eci_edt_clan_status.setMaxLines(5);
        eci_grb_clan_type.setCaptionList(statusList);
        eci_grb_clan_type.setPos(0);


        // In edit mode the title is shown but disabled, with its background removed, so the
        // request carries the existing title unchanged. The logo, status, type and trophy
        // requirement are loaded from the stored clan data and stay editable. The price icon is
        // hidden and the buy button reads as a plain confirm.
        if(openType.equals("EDIT_CLAN")){
            eci_edt_clan_title.setBackground(null);
            eci_edt_clan_title.setEnabled(false);
            eci_edt_clan_title.setText(PublicFunctions.user.getResponse().getCalnData().getClan_title());
            eci_edt_clan_status.setText(PublicFunctions.user.getResponse().getCalnData().getClan_status());
            Picasso.get().
                    load(PublicFunctions.clan  + PublicFunctions.user.getResponse().getCalnData().getCaln_logo()).
                    into(eci_img_clan_logo);
            eci_btn_choose_logo.setTag(PublicFunctions.user.getResponse().getCalnData().getCaln_logo());
            // A stored type of 1 selects position 0 and 2 selects position 1. A non-numeric value
            // throws NumberFormatException here.
            eci_grb_clan_type.setPos(Integer.parseInt(PublicFunctions.user.getResponse().getCalnData().getClan_type())-1);

            // A stored requirement of 0 shows the "not important" label instead of a number. The
            // tag still holds the numeric value that the trophy buttons and saveData read.
            if(Integer.valueOf(PublicFunctions.user.getResponse().getCalnData().getRequire_trophy()) == 0) {

                eci_txt_max_trophy.setText(R.string.lblNotImportant);
                eci_txt_max_trophy.setTag(0);
           }
            else {
                eci_txt_max_trophy.setText(PublicFunctions.user.getResponse().getCalnData().getRequire_trophy());
                eci_txt_max_trophy.setTag(PublicFunctions.user.getResponse().getCalnData().getRequire_trophy());
            }
            eci_img_price.setVisibility(View.GONE);
            eci_txt_price.setText(getContext().getString(R.string.lblOk));
        }
        else {
            // Create mode starts with logo_04.png, and the tag holds that same name because
            // saveData sends the tag, not the image.
            Picasso.get().
                    load(PublicFunctions.clan  + "logo_04.png").
                    into(eci_img_clan_logo);
            eci_btn_choose_logo.setTag("logo_04.png");
            // clan_create_price_type picks the price display. A value of 0 shows the free icon
            // with no number, while 1 to 3 each show their own icon next to clan_create_price. Any
            // other value leaves the layout's defaults.
            switch (PublicFunctions.clan_create_price_type){
                case 0 :
                    eci_img_price.setImageResource(R.mipmap.ic_free);
                    eci_txt_price.setText("");
                    break;
                case 1 :
                    eci_img_price.setImageResource(R.mipmap.ic_toman);
                    eci_txt_price.setText(String.valueOf(PublicFunctions.clan_create_price));
                    break;
                case 2 :
                    eci_img_price.setImageResource(R.drawable.ic_coin);
                    eci_txt_price.setText(String.valueOf(PublicFunctions.clan_create_price));
                    break;
                case 3 :
                    eci_img_price.setImageResource(R.drawable.ic_money);
                    eci_txt_price.setText(String.valueOf(PublicFunctions.clan_create_price));
                    break;
            }
        }



        // Ensures the tag is never null, so the toString calls in the dismiss listener and in
        // saveData have a value to read.
        if(eci_btn_choose_logo.getTag() == null)
            eci_btn_choose_logo.setTag("");

        // The button itself is handed to the chooser. After the chooser is dismissed, whatever
        // name the button's tag holds is loaded into the preview. An empty tag leaves the current
        // preview in place.
        eci_btn_choose_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseClanLogoDialog chooseClanLogoDialog = new ChooseClanLogoDialog(mActivity , eci_btn_choose_logo);
                chooseClanLogoDialog.show();
                chooseClanLogoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(!eci_btn_choose_logo.getTag().toString().equals("")) {
                            Picasso.get().
                                    load(PublicFunctions.clan  +  eci_btn_choose_logo.getTag().toString()).
                                    into(eci_img_clan_logo);
                        }
                    }
                });
            }
        });

        // keep the required trophy already loaded when editing a clan
        if(eci_txt_max_trophy.getTag() == null)
            eci_txt_max_trophy.setTag("0");
        // Raises the requirement by 50 while the tag is below 1000000, so counting up from 0 the
        // last step lands exactly on 1000000. The tag is parsed twice, once for the text and once
        // for the new tag, and both reads see the old value.
        eci_btn_up_min_trophy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Integer.parseInt(eci_txt_max_trophy.getTag().toString()) < 1000000) {
                    eci_txt_max_trophy.setText(String.valueOf(Integer.parseInt(eci_txt_max_trophy.getTag().toString()) + 50));
                    eci_txt_max_trophy.setTag(String.valueOf(Integer.parseInt(eci_txt_max_trophy.getTag().toString()) + 50));
                }
            }
        });
        // Lowers the requirement by 50 while it is above 0. When it reaches 0, for example going
        // from 50 to 0, the text switches back to the "not important" label. The tag becomes the
        // integer 0, which toString still parses.
        eci_btn_down_min_trophy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Integer.parseInt(eci_txt_max_trophy.getTag().toString()) > 0) {
                    eci_txt_max_trophy.setText(String.valueOf(Integer.parseInt(eci_txt_max_trophy.getTag().toString()) - 50));
                    eci_txt_max_trophy.setTag(String.valueOf(Integer.parseInt(eci_txt_max_trophy.getTag().toString()) - 50));
                }
                if(Integer.parseInt(eci_txt_max_trophy.getTag().toString()) == 0){
                    eci_txt_max_trophy.setText(R.string.lblNotImportant);
                    eci_txt_max_trophy.setTag(0);
                }
            }
        });

        // A title that is empty after trimming shows an error message of type 2, whose button
        // returns focus to the title field. Otherwise the form is submitted, and the success
        // callback shows a type 1 confirmation whose button closes this dialog.
        eci_btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eci_edt_clan_title.getText().toString().trim().equals("")) {
                    new MessageDialog(mActivity)
                            .setMessage(R.string.messChooseClanTile)
                            .setMessageType(2)
                            .setOnClickBtns(new MessageDialog.OnBtnClick() {
                                @Override
                                public void onBtnClick() {
                                    eci_edt_clan_title.requestFocus();
                                }
                            }).show();

                }
                else{
                    createCaln(new Runnable() {
                        @Override
                        public void run() {
                            new MessageDialog(mActivity)
                                    .setMessage(R.string.messOperationSucceed)
                                    .setMessageType(1)
                                    .setOnClickBtns(new MessageDialog.OnBtnClick() {
                                        @Override
                                        public void onBtnClick() {
                                            dismiss();
                                        }
                                    }).show();
                        }
                    });
                }
            }
        });

        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Serializes the form, shows the blocking progress dialog and posts the request
     * asynchronously. The response body is matched by substring. CLAN_CREATED or DATA_CHENGED runs
     * afterRun and logs a create or edit event. NOT_ENOUGH_RESOURCE and CLAN_NAME_EXISTS each show
     * an error message, and any other body only closes the progress dialog. A null body or a
     * network failure offers a retry that calls this method again, which re-reads the form through
     * saveData.
     */
    private void createCaln(final Runnable afterRun) {
        String data = saveData();
        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface.createCaln(data)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Any response from the server resets the shared retry counter on
                        // NoInternetDialog.
                        NoInternetDialog.retry_count = 0;
                        HandleUnit.HandleApplication.CloseProgressDialog();
                        if(response.body() == null){
                            PublicFunctions.ShowCheckConnection(mActivity , response.errorBody() , new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    createCaln(afterRun);
                                }
                            });
                        }
                        else{
                            if (response.body().contains("CLAN_CREATED") || response.body().contains("DATA_CHENGED")) {
                                afterRun.run();
                                // CLAN_CREATED is checked first, so a body containing both markers
                                // is logged as a creation.
                                if (response.body().contains("CLAN_CREATED")) {
                                    PublicFunctions.sendFirebaseLogEvent("clan_created", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                }else {
                                    PublicFunctions.sendFirebaseLogEvent("clan_edited", new String[]{"user_id"}, new String[]{String.valueOf(PublicFunctions.user_info.getId())});
                                }
                            }
                            else if(response.body().contains("NOT_ENOUGH_RESOURCE")){
                                new MessageDialog(mActivity)
                                        .setMessage(R.string.messNotEnoughCashOrGold)
                                        .setMessageType(2)
                                        .show();
                            }
                            else if(response.body().contains("CLAN_NAME_EXISTS")) {
                                new MessageDialog(mActivity)
                                        .setMessage(R.string.messClanNameExists)
                                        .setMessageType(2)
                                        .show();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        PublicFunctions.ShowCheckConnection(mActivity , new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                createCaln(afterRun);
                            }
                        });

                    }
                });
    }
    /**
     * Builds the JSON request from the current form state. It holds the mode, the title text, the
     * logo name from the button tag, the status text, the radio group's value, the trophy
     * requirement read from the text view's tag as a string, and the user id. An exception from
     * put is swallowed, and the fields added before it are still returned.
     */
    private String saveData(){
        JSONObject MainObject = new JSONObject();
        try {
            MainObject.put("mode", openType);
            MainObject.put("title", eci_edt_clan_title.getText().toString());
            MainObject.put("clan_logo", eci_btn_choose_logo.getTag().toString());
            MainObject.put("status", eci_edt_clan_status.getText().toString());
            MainObject.put("clan_type", eci_grb_clan_type.getValue());
            MainObject.put("require_trophy", eci_txt_max_trophy.getTag().toString());
            MainObject.put("user_id", PublicFunctions.user_info.getId());
        }
        catch (Exception e){
        }
        return MainObject.toString();
    }
}
