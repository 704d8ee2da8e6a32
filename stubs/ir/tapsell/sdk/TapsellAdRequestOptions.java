// Stand-in for Tapsell's ad request options (ir.tapsell.sdk, served by no registry); the app sets none.
package ir.tapsell.sdk;

public class TapsellAdRequestOptions {
}
