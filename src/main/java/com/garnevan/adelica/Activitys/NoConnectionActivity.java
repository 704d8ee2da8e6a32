/*
 * Screen shown when there is no connection. Its retry button asks the settings server again for
 * this app's settings. Success returns to SplashActivity and closes this screen, a maintenance
 * answer opens ServerUpdate, and a failure leaves the user here to try again.
 */
package com.garnevan.adelica.Activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.garnevan.adelica.CustomViews.StrokeTextView;
import com.garnevan.adelica.R;
import com.garnevan.adelica.Units.PublicFunctions;
import com.garnevan.dpakit.Models.AppSettings;
import com.garnevan.dpakit.Units.HandleUnit;

public class NoConnectionActivity extends CoreActivity {
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = HandleUnit.HandleApplication.SetActivityParams(this, R.layout.activity_no_connection, false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String package_name = com.garnevan.adelica.BuildConfig.APPLICATION_ID;

        StrokeTextView sul_btn_retry=findViewById(R.id.sul_btn_retry);
        sul_btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleUnit.HandleServerConfig.IGetSettings iGetSettings=new HandleUnit.HandleServerConfig.IGetSettings() {
                    @Override
                    public void onGetSetting(AppSettings appSettings) {

                        // FLAG_ACTIVITY_CLEAR_TOP together with finish() restarts the flow from
                        // the splash screen and removes this screen from the back stack.
                        Intent intent=new Intent(NoConnectionActivity.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onMaintenanceBreak() {

                        // Unlike the success path, this activity is not finished, so backing out
                        // of ServerUpdate returns here.
                        Intent intent=new Intent(NoConnectionActivity.this, ServerUpdate.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    // Nothing happens on failure, and the retry button stays available for another
                    // attempt.
                    @Override
                    public void onFail() {

                    }

                };

                // The request sends the package name and the numeric version code, as a string, to
                // PublicFunctions.SettingServer.
                HandleUnit.HandleServerConfig.getAppSettings(package_name, String.valueOf(com.garnevan.adelica.BuildConfig.VERSION_CODE), PublicFunctions.SettingServer, iGetSettings);
            }
        });

    }
}
