/*
 * Base activity that stores itself in HandleUnit.currentActivity on every resume, so that shared
 * field holds the most recently resumed subclass.
 */
package com.garnevan.adelica.Activitys;

import androidx.appcompat.app.AppCompatActivity;

import com.garnevan.dpakit.Units.HandleUnit;

public abstract class CoreActivity extends AppCompatActivity
{
    @Override
    protected void onResume()
    {
        super.onResume();
        HandleUnit.currentActivity = this;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
