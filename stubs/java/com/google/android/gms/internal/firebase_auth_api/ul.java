/*
 * Stand-in for Firebase Auth's internal request dispatcher (firebase_auth_api), whose backend can't
 * be had here: it checks a phone credential against the accounts it was given, phone number to
 * user id, and hands the answer to the operation.
 */
package com.google.android.gms.internal.firebase_auth_api;

import com.google.android.gms.common.api.Status;

import java.util.Map;

final class ul {

    private final Map<String, String> userIdsByPhone;

    ul(Map<String, String> userIdsByPhone) {
        this.userIdsByPhone = userIdsByPhone;
    }

    void h(dk request, qm operation) {
        String userId = userIdsByPhone.get(request.credential.getPhoneNumber());
        if (userId == null || !request.credential.getSmsCode().equals(request.credential.sentCode)) {
            operation.k(new Status(17044));
            return;
        }
        operation.j = userId;
        operation.i = "token-" + userId;
        operation.c();
    }
}
