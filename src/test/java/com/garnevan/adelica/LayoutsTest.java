/*
 * Inflates each of the app's own layouts once inside a themed AppCompatActivity, and fails with
 * one line per layout that threw, so every broken layout is reported in one run instead of only
 * the first.
 */
package com.garnevan.adelica;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so views that need an AppCompat theme inflate as they
        // would in the app.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // R.layout also lists library layouts. Only names with a file under
            // src/main/res/layout are checked, a path resolved against the directory the test runs
            // in.
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) continue; // the libraries' own
            try {
                // The FrameLayout parent lets the root's layout params resolve, while attachToRoot
                // false keeps the view from being added to it.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
