package com.garnevan.adelica.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// a counter text with its icon as compound drawable (android:drawableStart … in the layout)
public class DrawableTextView extends AppCompatTextView {

    /**
     * Adds no behaviour of its own; only AppCompatTextView's two constructors.
     */
    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
