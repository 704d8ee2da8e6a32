/*
 * Lets the user enter a home and an away score for one match and sends them to the server.
 * onCreate fills the flags, names and current predictions from the PredictionItem given at
 * construction. The send button builds a JSON body with mode SET_PREDICTION, the user id, the game
 * id and both field texts, and passes it to sendPrediction. sendPrediction posts it through
 * Retrofit and dismisses the dialog on a response with a body. Otherwise it offers a retry through
 * PublicFunctions.ShowCheckConnection, which calls it again with the same body.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.PredictionItem;
import com.garnevan.adelica.Models.PredictionModel;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetPredictionDialog extends MasterDialog {

    private CardView spd_cdv_main;
    private PushImageView spd_btn_close;
    private AppCompatImageView spd_img_home_flag, spd_img_away_flag;
    private AutoResizeTextView spd_txt_home_name, spd_txt_away_name;
    private AppCompatEditText spd_edt_home, spd_edt_away;
    private StrokeTextView spd_btn_send;
    private Activity mActivity;
    private PredictionItem Item;

    public SetPredictionDialog(Activity activity, PredictionItem item) {
        super(activity);
        mActivity = activity;
        Item = item;
    }

    private void initViews() {
        spd_cdv_main = findViewById(R.id.spd_cdv_main);
        spd_btn_close = findViewById(R.id.spd_btn_close);
        spd_img_home_flag = findViewById(R.id.spd_img_home_flag);
        spd_img_away_flag = findViewById(R.id.spd_img_away_flag);
        spd_txt_home_name = findViewById(R.id.spd_txt_home_name);
        spd_txt_away_name = findViewById(R.id.spd_txt_away_name);
        spd_edt_home = findViewById(R.id.spd_edt_home);
        spd_edt_away = findViewById(R.id.spd_edt_away);
        spd_btn_send = findViewById(R.id.spd_btn_send);
    }

    /**
     * input is final so the nested callbacks can resend exactly the same body. A retry calls
     * ShowProgressDialog again, and that call returns early while this activity's progress dialog
     * is still showing.
     */
    private void sendPrediction(final String input) {
        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.retroInterface.handlePredictions(input).enqueue(new Callback<PredictionModel>() {
            @Override
            public void onResponse(Call<PredictionModel> call, Response<PredictionModel> response) {
                HandleUnit.HandleApplication.CloseProgressDialog();
                // Retrofit gives a null body for a non-2xx status or an empty body. The error body
                // is handed on, and the retry resends the same input.
                if (response.body() == null) {
                    PublicFunctions.ShowCheckConnection(mActivity, response.errorBody(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendPrediction(input);
                        }
                    });
                } else {
                    NoInternetDialog.retry_count = 0;
                    dismiss();
                }
            }

            @Override
            public void onFailure(Call<PredictionModel> call, Throwable t) {
                // A network error, or any failure to build the request or read the response, lands
                // here. The retry resends the same input.
                PublicFunctions.ShowCheckConnection(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPrediction(input);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_prediction_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spd_cdv_main.getLayoutParams();
        // The cast requires a LinearLayout parent in set_prediction_dialog; the width is 90% of
        // xdpi in whole pixels.
        params.width = HandleUnit.xdpi * 90 / 100;
        spd_cdv_main.setLayoutParams(params);

        // Picasso loads both flag images asynchronously, so the dialog shows before they arrive.
        Picasso.get().load(Item.getHome_image()).into(spd_img_home_flag);
        Picasso.get().load(Item.getAway_image()).into(spd_img_away_flag);
        spd_txt_home_name.setText(Item.getHome_name());
        spd_txt_away_name.setText(Item.getAway_name());
        // The fields open with the item's current predictions as text, ready for the user to edit.
        spd_edt_home.setText(String.valueOf(Item.getHome_prediction()));
        spd_edt_away.setText(String.valueOf(Item.getAway_prediction()));

        spd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        spd_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields go out as typed, as JSON strings: home "2" and away "1" give
                // ..."home_prediction":"2","away_prediction":"1". The key and value arrays must
                // keep the same length and order.
                sendPrediction(HandleUnit.HandleString.CreateInputJSON(
                        new String[]{"mode", "userid", "game_id", "home_prediction", "away_prediction"},
                        new String[]{"SET_PREDICTION", String.valueOf(PublicFunctions.user_info.getId()), String.valueOf(Item.getId()),
                                spd_edt_home.getText().toString(), spd_edt_away.getText().toString()}));
            }
        });
    }
}
