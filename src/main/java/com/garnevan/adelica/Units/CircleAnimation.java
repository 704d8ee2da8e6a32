package com.garnevan.adelica.Units;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleAnimation extends Animation {

    private final int radius;

    // moves the view once round a circle of the given radius centred on its place
    public CircleAnimation(View view, int radius) {
        this.radius = radius;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // One full turn over the run: at time 0.25 the offset is (0, radius). Start and end are at
        // (radius, 0), so the view sits radius pixels right of its place at both ends.
        double angle = 2 * Math.PI * interpolatedTime;
        t.getMatrix().setTranslate((float) (radius * Math.cos(angle)), (float) (radius * Math.sin(angle)));
    }
}
