/*
 * Draws outlined text by running TextView's own drawing twice per frame. The first pass strokes
 * the glyphs in strokeColor, and the second fills them in the normal text colours on top.
 * invalidate is suppressed between the two passes so the colour swaps do not trigger redraws.
 */
package com.garnevan.adelica.CustomViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

public class StrokeTextView extends AppCompatTextView {

    private int strokeColor = Color.BLACK;
    private float strokeWidth;
    private boolean drawing = false;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 2 dp converted to pixels. At a density of 3.0 it is 6 px, and the fill
        // pass later paints over the inner half of it.
        strokeWidth = 2 * getResources().getDisplayMetrics().density;
    }

    // background of tab-like buttons: keeps the padding the new drawable would reset
    public void setStBackground(@DrawableRes int resId) {
        int left = getPaddingLeft(), top = getPaddingTop(), right = getPaddingRight(), bottom = getPaddingBottom();
        setBackgroundResource(resId);
        setPadding(left, top, right, bottom);
    }

    public void setStrokeAndTextColor(@ColorRes int stroke, @ColorRes int text) {
        strokeColor = ContextCompat.getColor(getContext(), stroke);
        setTextColor(ContextCompat.getColor(getContext(), text));
    }

    @Override
    public void invalidate() {
        // setTextColor calls invalidate during onDraw. Letting that call through would make every
        // frame schedule another frame.
        if (!drawing)
            super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        // The text colours are saved here before the stroke colour replaces them, and restored for
        // the fill pass; a ColorStateList keeps any state-dependent colours.
        ColorStateList textColors = getTextColors();
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        setTextColor(strokeColor);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        setTextColor(textColors);
        super.onDraw(canvas);
        drawing = false;
    }
}
