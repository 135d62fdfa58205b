/*
 * Stand-in for the Paytm PG SDK's result callback (com.paytm.pgsdk), which no registry here
 * serves: the outcomes the app handles.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {

    void onTransactionResponse(Bundle inResponse);

    void networkNotAvailable();

    void onErrorProceed(String inErrorMessage);

    void someUIErrorOccurred(String inErrorMessage);

    void onTransactionCancel(String inErrorMessage, Bundle inResponse);

    void onBackPressedCancelTransaction();
}
