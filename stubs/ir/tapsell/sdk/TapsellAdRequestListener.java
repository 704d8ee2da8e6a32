// Stand-in for Tapsell's ad request callback (ir.tapsell.sdk, served by no registry).
package ir.tapsell.sdk;

public interface TapsellAdRequestListener {
    void onAdAvailable(String adId);

    void onError(String message);
}
