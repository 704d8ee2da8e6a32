// Stand-in for AndroidDeveloperLB's AutoFitTextView (com.lb.auto_fit_textview, served by no registry): a TextView
// whose text shrinks from its layout text size until it fits the view (AppCompat's uniform auto-size).
package com.lb.auto_fit_textview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

public class AutoResizeTextView extends AppCompatTextView {

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, Math.max(2, (int) getTextSize()), 1,
                TypedValue.COMPLEX_UNIT_PX);
    }
}
