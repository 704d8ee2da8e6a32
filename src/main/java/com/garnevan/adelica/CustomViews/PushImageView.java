package com.garnevan.adelica.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that shrinks to 90% of its size over 100 ms while pressed.
 */
public class PushImageView extends AppCompatImageView {

    public PushImageView(Context context) {
        super(context);
    }

    public PushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // pushed in while a clickable view is touched, released on lift or cancel; the click goes on as usual
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        // It only shrinks when super handled the down event, so a view that isn't clickable stays
        // still. Up or cancel always restores it, so it never stays shrunk.
        if (handled && action == MotionEvent.ACTION_DOWN)
            animate().scaleX(0.9f).scaleY(0.9f).setDuration(100);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            animate().scaleX(1f).scaleY(1f).setDuration(100);
        return handled;
    }
}
