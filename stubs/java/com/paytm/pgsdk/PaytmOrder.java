/*
 * Stand-in for the Paytm PG SDK's order (com.paytm.pgsdk), which no registry here serves: the
 * order's parameters as the server signed them.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> params;

    public PaytmOrder(HashMap<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getRequestParamMap() {
        return params;
    }
}
