// Stand-in for filippudak's ProgressPieView (com.filippudak.ProgressPieView, served by no registry): a View that
// draws a pie of progress over max (android:max in the layout, else 100) with a text in its middle.
package com.filippudak.ProgressPieView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressPieView extends View {
    private final Paint mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private final int mMax;
    private int mProgress;
    private String mText;

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMax = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        // The pie color is fixed in this stub and no outline or background circle is drawn. The
        // library's ProgressPieView instead takes its colors from layout attributes and setters.
        mPiePaint.setColor(0x80FFFFFF);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawArc(mBounds, -90, 360f * mProgress / mMax, true, mPiePaint);
        if (mText != null) {
            mTextPaint.setTextSize(Math.min(mBounds.width(), mBounds.height()) / 3);
            canvas.drawText(mText, mBounds.centerX(),
                    mBounds.centerY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }
    }
}
