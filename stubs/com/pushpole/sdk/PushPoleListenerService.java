// Stand-in for PushPole's listener service (com.pushpole.sdk, served by no registry): the base of the app's push
// listener; PushPole calls onMessageReceived with the custom content of each message this install receives.
package com.pushpole.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

public abstract class PushPoleListenerService extends Service {

    public void onMessageReceived(JSONObject customContent, JSONObject notificationContent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
