/*
 * Stand-in for Firebase Auth's internal request wrapper (firebase_auth_api), which no registry here
 * serves: a phone credential and the tenant it is for.
 */
package com.google.android.gms.internal.firebase_auth_api;

final class dk {

    final com.google.firebase.auth.PhoneAuthCredential credential;
    final String tenant;

    dk(com.google.firebase.auth.PhoneAuthCredential credential, String tenant) {
        this.credential = credential;
        this.tenant = tenant;
    }
}
