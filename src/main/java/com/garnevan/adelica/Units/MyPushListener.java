/*
 * Receives push messages from the PushPole SDK and dispatches on the message type. An
 * AchievmentsUpdate message refetches achievements for the current user through PublicFunctions,
 * and a CHAT_PUSH message calls the chat refresh hook. Other payloads are only logged.
 */
package com.garnevan.adelica.Units;

import android.util.Log;

import com.pushpole.sdk.PushPoleListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushListener extends PushPoleListenerService {
    public void onMessageReceived(JSONObject customContent, JSONObject notificationContent) {
        Log.i("Pushe", "Custom json Message: " + customContent.toString());
        // Text check before parsing: only payloads whose JSON text mentions either type name go on
        // to the message.type lookup, which throws JSONException if that path is missing.
        if (customContent.toString().contains("AchievmentsUpdate") || customContent.toString().contains("CHAT_PUSH")) {
            try {
                switch (customContent.getJSONObject("message").getString("type")) {
                    case "AchievmentsUpdate":
                        checkForAchievments();
                        break;
                    case "CHAT_PUSH":
                        refreshChats();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshChats() {

    }

    private void checkForNews(){
        PublicFunctions.getMessages(PublicFunctions.user_info.getId(), new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    private void checkForAchievments() {
        // Needs PublicFunctions.user_info to be set before a push arrives; the callback only logs.
        PublicFunctions.getAchievement(PublicFunctions.user_info.getId(), new Runnable() {
            public void run() {
                Log.d("Pushe", "Achievments Updated");
            }
        });
    }


}
