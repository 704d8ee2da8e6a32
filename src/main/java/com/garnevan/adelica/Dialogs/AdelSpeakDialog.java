/*
 * Steps through tutorial messages one at a time in a centered dialog that cannot be cancelled,
 * then runs a completion callback. All three constructors reduce their input to a list of
 * TuterialItem. onCreate shows item 0's description as the text and its key title on the button.
 * Each button tap advances index i and shows the next item; a tap past the last item dismisses the
 * dialog and runs OnDone. The list must hold at least one item, because onCreate reads index 0.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.Models.TuterialItem;
import com.garnevan.adelica.R;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;

public class AdelSpeakDialog extends MasterDialog {
    private Runnable OnDone;
    private Activity mActivity;
    private ArrayList<TuterialItem> TuterialItems;
    private AutoResizeTextView asd_txt_text;
    private StrokeTextView asd_btn_ok;
    /**
     * Index of the item on screen; onCreate resets it to 0 and the button advances it.
     */
    private int i;
    private RelativeLayout asd_lay_main;
    private AppCompatImageView asd_img_adel, asd_img_box;

    public AdelSpeakDialog(Activity mActivity, ArrayList<TuterialItem> TuterialItems, Runnable OnDone) {
        super(mActivity);
        this.TuterialItems = TuterialItems;
        this.OnDone = OnDone;
        this.mActivity = mActivity;
    }

    public AdelSpeakDialog(Activity mActivity, TuterialItem TuterialItem, Runnable OnDone) {
        super(mActivity);
        this.TuterialItems = new ArrayList<>();
        TuterialItems.add(TuterialItem);
        this.OnDone = OnDone;
        this.mActivity = mActivity;
    }

    public AdelSpeakDialog(Activity mActivity, String key_Title, String desc_text, Runnable OnDone) {
        super(mActivity);
        this.TuterialItems = new ArrayList<>();
        // Wraps the title and text as a single-item list, so the first tap on the button dismisses
        // and runs OnDone.
        TuterialItems.add(new TuterialItem(0, key_Title, desc_text));
        this.OnDone = OnDone;
        this.mActivity = mActivity;
    }

    private void initViews() {
        asd_lay_main = findViewById(R.id.asd_lay_main);
        asd_txt_text = findViewById(R.id.asd_txt_text);
        asd_btn_ok = findViewById(R.id.asd_btn_ok);
        asd_img_adel = findViewById(R.id.asd_img_adel);
        asd_img_box = findViewById(R.id.asd_img_box);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adel_speak_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initViews();

        // Back presses and outside taps do not close the dialog, so the button path, which runs
        // OnDone, is how it ends.
        this.setCancelable(false);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.getWindow().setGravity(Gravity.CENTER);

        i = 0;

        asd_txt_text.setText(TuterialItems.get(0).getDesc_text());
        asd_btn_ok.setText(TuterialItems.get(i).getKey_title());
        asd_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Increments before comparing. With three items, the first two taps set i to 1 and
                // 2 and show those items. The third tap makes i 3, which is not below the size, so
                // the dialog dismisses and OnDone runs.
                if (++i < TuterialItems.size()) {
                    asd_txt_text.setText(TuterialItems.get(i).getDesc_text());
                    asd_btn_ok.setText(TuterialItems.get(i).getKey_title());
                } else {
                    dismiss();
                    OnDone.run();
                }
            }
        });

    }


}
