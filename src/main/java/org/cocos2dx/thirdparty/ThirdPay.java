/*
 * Turns a server order into an IPPO checkout and reports the outcome on the caller's
 * OnPayListener. SendIPPOOrder takes the order id from the JSON, initializes the SDK with the
 * given key and debug flag, then starts checkout from the activity stored by init, so init must
 * come first.
 */
package org.cocos2dx.thirdparty;

import android.app.Activity;

import com.ippo.pay.IppoPay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment through the IPPO pay SDK.
 */
public class ThirdPay {

    private static ThirdPay instance = null;
    private Activity m_Activity = null;

    public enum PayEnum {
        IPPO
    }

    public interface OnPayListener {
        void onComplete(PayEnum eType, int iRetcode, String sparam);

        void onCancel(PayEnum eType);

        void onError(PayEnum eType, String sparam);
    }

    public static ThirdPay getInstance() {
        if (instance == null) {
            instance = new ThirdPay();
        }
        return instance;
    }

    public void init(Activity activity) {
        m_Activity = activity;
    }

    public boolean initIppoPayWithPublicKey(String publicKey, boolean isDebug) {
        return IppoPay.init(publicKey, isDebug);
    }

    public String getPayVersion() {
        return IppoPay.getVersion();
    }

    /**
     * Opens the checkout for the "order_id" of the server's order JSON.
     */
    public void SendIPPOOrder(String jsonBody, String publicKey, boolean isDebug, final OnPayListener listener) {
        String orderId;
        try {
            // getString throws both when the body isn't JSON and when "order_id" is absent. Either
            // way the listener gets onError and no checkout starts.
            orderId = new JSONObject(jsonBody).getString("order_id");
        } catch (JSONException e) {
            listener.onError(PayEnum.IPPO, "bad order: " + e.getMessage());
            return;
        }
        // The SDK is initialized again for each order with the key passed in.
        initIppoPayWithPublicKey(publicKey, isDebug);
        IppoPay.checkout(m_Activity, orderId, new IppoPay.CheckoutListener() {
            @Override
            public void onPaid(String paidOrderId) {
                // A paid order completes with retcode 0 and the SDK's order id as the string.
                listener.onComplete(PayEnum.IPPO, 0, paidOrderId);
            }

            @Override
            public void onUnpaid(String unpaidOrderId, String reason) {
                // An unpaid order arrives as onError carrying only the SDK's reason, not the order
                // id.
                listener.onError(PayEnum.IPPO, reason);
            }
        });
    }
}
