// Stand-in for the app store's billing service (not reachable here): every purchase is answered as not paid.
package billing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PurchasingService {

    /** Whether purchases are answered as paid; false here, only tests set it. */
    public static boolean paid;

    public interface Listener {
        void onPurchaseResponse(String requestId, String sku, boolean paid);
    }

    /** Returns a new request id and answers it on the main thread. */
    public static String purchase(final String sku, final Listener listener) {
        final String requestId = UUID.randomUUID().toString();
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(requestId, sku, answer);
            }
        });
        return requestId;
    }
}
