/*
 * Stand-in for the Paytm PG SDK's payment service (com.paytm.pgsdk), a billing service that can't
 * be had here. It takes no money: every payment answers unpaid (TXN_FAILURE). Only a test's own
 * call to answerPaid makes it answer paid, and then, as the gateway would, it first tells the
 * order's CALLBACK_URL that the order was paid.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class PaytmPGService {

    private static boolean paid;
    private PaytmOrder order;

    /** For tests alone: whether the next payments answer paid. */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    /**
     * Opens no payment screen and ignores both flags; the SDK launches its own payment activity,
     * whereas here an answer is posted to the main looper, at once when unpaid or after the
     * callback POST when paid.
     */
    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        PaytmPaymentTransactionCallback callback) {
        Map<String, String> params = order.getRequestParamMap();
        Bundle response = new Bundle();
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        response.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
        response.putString("TXNID", paid ? "PTM" + params.get("ORDER_ID") : "");
        Handler main = new Handler(Looper.getMainLooper());
        if (!paid) {
            main.post(() -> callback.onTransactionResponse(response));
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(params.get("CALLBACK_URL")).openConnection();
                connection.setDoOutput(true);
                String body = "ORDERID=" + URLEncoder.encode(params.get("ORDER_ID"), "UTF-8")
                        + "&STATUS=TXN_SUCCESS&TXNAMOUNT=" + URLEncoder.encode(params.get("TXN_AMOUNT"), "UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                connection.getResponseCode();
                main.post(() -> callback.onTransactionResponse(response));
            } catch (Exception e) {
                main.post(callback::networkNotAvailable);
            }
        }).start();
    }
}
