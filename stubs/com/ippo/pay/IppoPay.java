/*
 * Stand-in for the IPPO pay SDK. Billing is not rebuilt here: the checkout answers unpaid.
 * Only a test's own call to payNextCheckout() makes the next checkout pay.
 */
package com.ippo.pay;

import android.app.Activity;
import android.text.TextUtils;

public class IppoPay {

    public static final String VERSION = "ippo-pay-standin-1.0";

    public interface CheckoutListener {
        void onPaid(String orderId);

        void onUnpaid(String orderId, String reason);
    }

    private static String sPublicKey = null;
    private static boolean sSandbox = false;
    private static boolean sPayNextCheckout = false;

    /** Returns false, and keeps nothing, for an empty key. */
    public static boolean init(String publicKey, boolean sandbox) {
        if (TextUtils.isEmpty(publicKey)) {
            return false;
        }
        sPublicKey = publicKey;
        sSandbox = sandbox;
        return true;
    }

    public static String getVersion() {
        return VERSION;
    }

    /** For tests only. */
    public static void payNextCheckout() {
        sPayNextCheckout = true;
    }

    public static void checkout(Activity activity, String orderId, CheckoutListener listener) {
        boolean paid = sPayNextCheckout && sPublicKey != null;
        sPayNextCheckout = false;
        if (paid) {
            listener.onPaid(orderId);
        } else {
            listener.onUnpaid(orderId, "order " + orderId + " was not paid");
        }
    }
}
