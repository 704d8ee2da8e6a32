/*
 * Shows tutorial or rules text for a given type. It sizes the scroll area, shows a progress dialog
 * and asks PublicFunctions.getTuterial to load that type's items into the shared tuterialItems
 * list. The callback then fills the title and up to three text blocks from that list.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;

import com.garnevan.adelica.CustomViews.PushImageView;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Units.HandleUnit;

public class TermAndConditionDialog extends MasterDialog {

    private StrokeTextView tacd_txt_title;
    private PushImageView tacd_btn_close;
    private AppCompatTextView tacd_txt_note, tacd_txt_rules, tacd_txt_intru;
    private ScrollView tacd_scv_main;
    /**
     * Key passed unchanged to getTuterial to choose which items load.
     */
    private String type;
    private Activity mActivity;
    private LinearLayout tacd_lay_main;

    public TermAndConditionDialog(Activity activity, final String type) {
        super(activity);
        this.type = type;
        mActivity = activity;
    }

    private void initViews() {
        tacd_txt_title = findViewById(R.id.tacd_txt_title);
        tacd_txt_note = findViewById(R.id.tacd_txt_note);
        tacd_txt_rules = findViewById(R.id.tacd_txt_rules);
        tacd_txt_intru = findViewById(R.id.tacd_txt_intru);
        tacd_btn_close = findViewById(R.id.tacd_btn_close);
        tacd_lay_main = findViewById(R.id.tacd_lay_main);
        tacd_scv_main = findViewById(R.id.tacd_scv_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.term_and_condition_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();

        // Needs a LinearLayout parent around the scroll view; width is 95 percent of
        // HandleUnit.xdpi in integer math.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tacd_scv_main.getLayoutParams();
        params.width = HandleUnit.xdpi * 95 / 100;
        tacd_scv_main.setLayoutParams(params);

        tacd_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        HandleUnit.HandleApplication.ShowProgressDialog(mActivity);
        PublicFunctions.getTuterial(type, new Runnable() {
            @Override
            public void run() {
                // The first item is required: it supplies both the title and the intro text, so an
                // empty list would fail here.
                HandleUnit.HandleApplication.CloseProgressDialog();
                tacd_txt_title.setText(PublicFunctions.tuterialItems.get(0).getKey_title());
                tacd_txt_intru.setText(PublicFunctions.tuterialItems.get(0).getDesc_text());
                // Later items are optional. With two items the rules are set and the note keeps
                // its layout text; with three, all blocks are filled; any further items are
                // ignored.
                if (PublicFunctions.tuterialItems.size() >= 2)
                    tacd_txt_rules.setText(PublicFunctions.tuterialItems.get(1).getDesc_text());
                if (PublicFunctions.tuterialItems.size() >= 3)
                    tacd_txt_note.setText(PublicFunctions.tuterialItems.get(2).getDesc_text());
            }
        });
    }


}
