/*
 * Shows a full-screen, transparent, non-cancellable dialog during a connection loss and retries on
 * its own. On creation it either schedules the caller's retry action three seconds later, counting
 * it in the static retry_count, or, once the count passes 15, opens NoConnectionActivity. The
 * counter is shared by every instance and is reset by callers after a successful response.
 */
package com.garnevan.adelica.Dialogs;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garnevan.adelica.Activitys.NoConnectionActivity;
import com.garnevan.adelica.R;

public class NoInternetDialog extends Dialog {
    /**
     * Static, so it counts across dialogs. Values 0 through 15 still retry, allowing 16 automatic
     * attempts; at 16 the next dialog redirects instead.
     */
    public static int retry_count = 0;

    Runnable onTry;
    Activity mActivity;

    public NoInternetDialog(@NonNull Activity activity, Runnable onTry) {
        super(activity);
        this.onTry = onTry;
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.no_internet_dialog);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // A dim amount of zero leaves the screen behind the dialog undimmed.
        getWindow().setDimAmount(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        YoYo.with(Techniques.Flash)
                .repeatMode(ValueAnimator.RESTART)
                .delay(1000)
                .playOn(findViewById(R.id.no_wifi));

        // Back presses and outside taps can't close it; only the timer's dismiss does.
        setCancelable(false);

        if (retry_count <= 15) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry action runs before the count increments and before the dialog
                    // closes.
                    onTry.run();
                    retry_count++;
                    NoInternetDialog.this.dismiss();
                }
            }, 3000);
        } else {
            Intent intent = new Intent(mActivity, NoConnectionActivity.class);
            // If NoConnectionActivity is already in the task, the activities above it are cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
        }
    }
}
