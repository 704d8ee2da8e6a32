// Stand-in for the Tapsell rewarded-video ad SDK (ir.tapsell.sdk, served by no registry): every ad request is
// filled with a new ad id, and showing an ad opens it, plays it to the end and rewards it (unless a test has set
// rewarded to false: then it is closed before its end, unrewarded).
// Callbacks arrive on the main thread, as with the real SDK.
package ir.tapsell.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Tapsell {
    public static boolean rewarded = true;

    public static void requestAd(Context context, String zoneId, TapsellAdRequestOptions options,
                                 TapsellAdRequestListener listener) {
        String adId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdAvailable(adId));
    }

    public static void showAd(Context context, String zoneId, String adId, TapsellShowOptions options,
                              TapsellAdShowListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onOpened();
            listener.onRewarded(rewarded);
            listener.onClosed();
        });
    }
}
