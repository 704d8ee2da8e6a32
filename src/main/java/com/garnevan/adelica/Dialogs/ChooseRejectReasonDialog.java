/*
 * Shows the reject reasons held in PublicFunctions.rejectReasonItems as a single-column list
 * inside a card sized to 85 percent of xdpi. Tapping a reason stores its key word on the sender
 * view's tag and closes the dialog. It extends Dialog directly and makes no network call, so the
 * list shown is whatever that shared field holds when onCreate runs.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnevan.adelica.Adapters.RejectReasonAdapter;
import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.Models.RejectReasonItem;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;

import static com.garnevan.dpakit.Units.HandleUnit.xdpi;

public class ChooseRejectReasonDialog extends Dialog {
    public ChooseRejectReasonDialog(Activity activity, View sender) {
        super(activity);
        this.sender = sender;
        mActivity = activity;
    }

    private Activity mActivity;
    /**
     * View that opened the dialog; its tag receives the chosen reason's key word.
     */
    private View sender;
    private PushImageView md_btn_close;
    private RecyclerView ccd_rcv_main;
    private CardView ccd_cdv_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_reject_reason_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initViews();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ccd_cdv_main.getLayoutParams();
        // Multiplying first keeps integer precision: xdpi 1080 gives 1080 * 85 / 100 = 918.
        params.width = xdpi * 85 / 100;
        ccd_cdv_main.setLayoutParams(params);

        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ccd_rcv_main.setAdapter(new RejectReasonAdapter(mActivity, PublicFunctions.rejectReasonItems, R.layout.reject_reason_item).setOnItemClick(new RejectReasonAdapter.IOpration() {
            @Override
            public void onItemClick(RejectReasonItem rejectReasonItem) {
                // The key word is set before dismiss, so it is on the tag when the dialog closes.
                sender.setTag(rejectReasonItem.getKey_word());
                dismiss();
            }
        }));

        // A span of 1 lays the reasons out in one column.
        ccd_rcv_main.setLayoutManager(new GridLayoutManager(mActivity, 1));

        md_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initViews(){
        md_btn_close = findViewById(R.id.md_btn_close);
        ccd_rcv_main = findViewById(R.id.ccd_rcv_main);
        ccd_cdv_main = findViewById(R.id.ccd_cdv_main);
    }
}
