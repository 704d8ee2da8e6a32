// Stand-in for the PushPole push notification SDK (com.pushpole.sdk, served by no registry). The install's push id
// is made once and kept in the app's SharedPreferences. There is no push server: a notification sent to this
// install's own id is delivered here, in process, on the main thread (to the notification listener and to the app's
// declared services that extend PushPoleListenerService); sends to any other id go nowhere.
package com.pushpole.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushPole {
    private static final String PREFS = "pushpole";
    private static final String KEY_ID = "pushpole_id";
    private static NotificationListener sListener;

    public interface NotificationListener {
        void onNotificationReceived(NotificationData notification);

        void onNotificationClicked(NotificationData notification);

        void onNotificationDismissed(NotificationData notification);

        void onNotificationButtonClicked(NotificationData notification, NotificationButtonData buttonData);

        void onCustomContentReceived(JSONObject customContent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * showDialog is ignored in this stub. The SDK uses it to decide whether to prompt the user
     * when Google Play services are missing or out of date.
     */
    public static void initialize(Context context, boolean showDialog) {
        if (!isPushPoleInitialized(context))
            prefs(context).edit().putString(KEY_ID, "pid_" + UUID.randomUUID()).apply();
    }

    public static boolean isPushPoleInitialized(Context context) {
        return prefs(context).contains(KEY_ID);
    }

    public static String getId(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    public static void setNotificationListener(NotificationListener listener) {
        sListener = listener;
    }

    public static void sendSimpleNotifToUser(Context context, String pusheId, String title, String content) {
        if (pusheId.equals(getId(context)))
            deliver(context, null, new NotificationData(title, content), null);
    }

    public static void sendAdvancedNotifToUser(Context context, String pusheId, String json) throws JSONException {
        if (!pusheId.equals(getId(context)))
            return;
        JSONObject message = new JSONObject(json);
        NotificationData notification = message.has("title") || message.has("content")
                ? new NotificationData(message.optString("title"), message.optString("content")) : null;
        deliver(context, message, notification, message.optJSONObject("custom_content"));
    }

    private static void deliver(Context context, JSONObject message, NotificationData notification,
                                JSONObject customContent) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (notification != null && sListener != null)
                sListener.onNotificationReceived(notification);
            if (customContent == null)
                return;
            if (sListener != null)
                sListener.onCustomContentReceived(customContent);
            try {
                for (ServiceInfo service : context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services) {
                    Class<?> type = Class.forName(service.name, true, context.getClassLoader());
                    // Each matching service is built with its no-argument constructor and called
                    // directly. It therefore has no context attached and never goes through the
                    // lifecycle of a service the system starts.
                    if (PushPoleListenerService.class.isAssignableFrom(type))
                        ((PushPoleListenerService) type.getDeclaredConstructor().newInstance())
                                .onMessageReceived(customContent, message);
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
