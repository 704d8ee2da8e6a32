/*
 * Builds a pressable tile in code: a caption text view pinned to the bottom and an image view that
 * fills the space above it, both inside a PushRelativeLayout that scales down while it is pressed.
 * Callers fill the tile through setCaption and setBase64Logo after construction.
 */
package com.garnevan.adelica.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.garnevan.dpakit.Units.HandleUnit;

// a match category to choose: its logo above its caption
public class ChooseCategoryButton extends PushRelativeLayout {

    private AppCompatImageView ccb_img_logo;
    private StrokeTextView ccb_txt_caption;

    public ChooseCategoryButton(Context context) {
        super(context);
        init(context);
    }

    public ChooseCategoryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ccb_txt_caption = new StrokeTextView(context);
        // The caption needs an id before the logo is added, because the logo's ABOVE rule refers
        // to that id.
        ccb_txt_caption.setId(View.generateViewId());
        ccb_txt_caption.setGravity(Gravity.CENTER);
        ccb_txt_caption.setTextColor(Color.WHITE);
        LayoutParams caption_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        caption_params.addRule(ALIGN_PARENT_BOTTOM);
        addView(ccb_txt_caption, caption_params);

        ccb_img_logo = new AppCompatImageView(context);
        // The ABOVE rule bounds the MATCH_PARENT height, so the logo takes all the height the
        // caption leaves free.
        LayoutParams logo_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        logo_params.addRule(ABOVE, ccb_txt_caption.getId());
        addView(ccb_img_logo, logo_params);
    }

    public void setCaption(String caption) {
        ccb_txt_caption.setText(caption);
    }

    public void setBase64Logo(String base64) {
        HandleUnit.HandleImages.LoadBase64InImageView(ccb_img_logo, base64);
    }
}
