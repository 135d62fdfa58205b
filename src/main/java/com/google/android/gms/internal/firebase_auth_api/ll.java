/*
 * Reauthenticates the current user with a phone credential: the constructor wraps the credential
 * and string in a request, b sends that request through the dispatcher, and c checks the returned
 * user against the current one before reporting success or failing with a status.
 */
package com.google.android.gms.internal.firebase_auth_api;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskCompletionSource;

final class ll extends qm {
    private final dk s;

    public ll(com.google.firebase.auth.PhoneAuthCredential credential, String str) {
        super(2);
        Preconditions.checkNotNull(credential, "credential cannot be null");
        credential.I(false);
        this.s = new dk(credential, str);
    }

    @Override
    public final String a() {
        return "reauthenticateWithPhoneCredentialWithData";
    }

    @Override
    public final void b(TaskCompletionSource completionSource, ul requestDispatcher) {
        // r is set before dispatch, tying this operation to the caller's completion source.
        r = new pm(this, completionSource);
        requestDispatcher.h(s, b);
    }

    @Override
    public final void c() {
        h5.p0_2 user = rl.e(c, j);
        // The reauthenticated user must be the same as the current one.
        if (d.getUid().equalsIgnoreCase(user.getUid())) {
            ((h5.c0) e).a(i, user);
            l(new h5.j0_2(user));
            return;
        }
        // On a uid mismatch, the user is neither stored nor reported, and the operation fails with
        // status code 17024.
        k(new Status(17024));
    }
}
