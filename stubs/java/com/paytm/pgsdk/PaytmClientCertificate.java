/*
 * Stand-in for the Paytm PG SDK's client certificate (com.paytm.pgsdk), which no registry here
 * serves; the app passes none.
 */
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
