/*
 * Stand-in for Firebase Auth's internal result callback (firebase_auth_api), which no registry
 * here serves: it completes the caller's task with the operation's result or its failure.
 */
package com.google.android.gms.internal.firebase_auth_api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

final class pm {

    private final TaskCompletionSource source;

    pm(qm operation, TaskCompletionSource source) {
        this.source = source;
    }

    @SuppressWarnings("unchecked")
    void succeed(Object result) {
        source.setResult(result);
    }

    void fail(Status status) {
        source.setException(new ApiException(status));
    }
}
