/*
 * Shown while the server is being updated. The only way out is a retry that re-fetches the app
 * settings for this package and version code. Success restarts the splash screen and closes this
 * one, and failure opens the no-connection screen on top of it.
 */
package com.garnevan.adelica.Activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.garnevan.adelica.BuildConfig;
import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Models.AppSettings;
import com.garnevan.dpakit.Units.HandleUnit;

public class ServerUpdate extends CoreActivity
{
    Context mContext;
    StrokeTextView sul_btn_retry;
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = HandleUnit.HandleApplication.SetActivityParams(this, R.layout.server_update_layout,false);
        sul_btn_retry = findViewById(R.id.sul_btn_retry);
        sul_btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings are requested with the fixed package id and this build's version
                // code.
                HandleUnit.HandleServerConfig.getAppSettings("com.garnevan.adelica", String.valueOf(BuildConfig.VERSION_CODE), PublicFunctions.SettingServer, new HandleUnit.HandleServerConfig.IGetSettings()
                {
                    @Override
                    public void onGetSetting (AppSettings appSettings)
                    {
                        // With CLEAR_TOP, activities stacked above an existing splash instance are
                        // removed before it is shown again.
                        Intent intent = new Intent(ServerUpdate.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    
                    @Override
                    public void onFail ()
                    {
                        // This screen is not finished here, so returning from the no-connection
                        // screen lands back on it.
                        Intent intent = new Intent(ServerUpdate.this, NoConnectionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    
                    // A maintenance answer leaves the user on this screen, where they can retry
                    // again.
                    @Override
                    public void onMaintenanceBreak ()
                    {
        
                    }
                });
            }
        });


    }
    
    /**
     * Left empty so the back button cannot leave this screen.
     */
    @Override
    public void onBackPressed ()
    { }
}
