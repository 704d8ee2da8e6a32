// Stand-in for Myket's in-app billing service (action ir.mservices.market.InAppBillingService.BIND in package
// ir.mservices.market; Myket is not installed here). It answers unpaid: the buyer does not pay, so getBuyIntent gives
// RESPONSE_CODE 1 (user cancelled) and no BUY_INTENT. Only a test may call setPaid(true): then getBuyIntent gives
// RESPONSE_CODE 0 and a BUY_INTENT whose intent carries what Myket's purchase screen returns for a completed
// purchase (RESPONSE_CODE 0 and INAPP_PURCHASE_DATA; the app reads no signature), and the purchase can be consumed
// once.
package ir.mservices.market;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class InAppBillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private static boolean sPaid;
    private final Set<String> mOwnedTokens = new HashSet<>();

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            if (!sPaid) {
                answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
                return answer;
            }
            String token = UUID.randomUUID().toString();
            JSONObject purchase = new JSONObject();
            try {
                purchase.put("orderId", token).put("packageName", packageName).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", token);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            mOwnedTokens.add(token);
            Intent result = new Intent("ir.mservices.market.PURCHASE").setPackage("ir.mservices.market")
                    .putExtra("RESPONSE_CODE", RESULT_OK)
                    .putExtra("INAPP_PURCHASE_DATA", purchase.toString());
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(InAppBillingService.this, 0, result, PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return mOwnedTokens.remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
