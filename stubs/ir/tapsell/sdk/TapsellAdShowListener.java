// Stand-in for Tapsell's ad show callback (ir.tapsell.sdk, served by no registry).
package ir.tapsell.sdk;

public interface TapsellAdShowListener {
    void onOpened();

    void onClosed();

    void onError(String message);

    void onRewarded(boolean completed);
}
