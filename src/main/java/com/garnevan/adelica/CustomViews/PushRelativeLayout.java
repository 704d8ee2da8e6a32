package com.garnevan.adelica.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A layout button that shrinks to 95% of its size over 100 ms while pressed.
 */
public class PushRelativeLayout extends RelativeLayout {

    public PushRelativeLayout(Context context) {
        super(context);
    }

    public PushRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // pushed in while a clickable view is touched, released on lift or cancel; the click goes on as usual
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        // It only shrinks when super handled the down event, so a layout that isn't clickable
        // stays still. Up or cancel always restores it, so it never stays shrunk.
        if (handled && action == MotionEvent.ACTION_DOWN)
            animate().scaleX(0.95f).scaleY(0.95f).setDuration(100);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            animate().scaleX(1f).scaleY(1f).setDuration(100);
        return handled;
    }
}
