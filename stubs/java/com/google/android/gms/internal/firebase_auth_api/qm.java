/*
 * Stand-in for Firebase Auth's internal API operation (firebase_auth_api), which no registry here
 * serves: the state an operation carries and how it ends, with a result or a failure status.
 */
package com.google.android.gms.internal.firebase_auth_api;

import com.google.android.gms.common.api.Status;

abstract class qm {

    /** The operation's kind. */
    final int type;
    /** Completes the caller's task. */
    pm r;
    /** The callback the dispatcher answers: this operation. */
    final qm b = this;
    /** The app's name, for the user the answer describes. */
    String c;
    /** The signed-in user. */
    h5.p0_2 d;
    /** Told of the user the answer describes. */
    Object e;
    /** The token that comes with the answer. */
    Object i;
    /** The id of the user the answer describes. */
    String j;

    qm(int type) {
        this.type = type;
    }

    abstract String a();

    abstract void b(com.google.android.gms.tasks.TaskCompletionSource completionSource, ul requestDispatcher);

    /** Runs once the dispatcher has set the answer. */
    abstract void c();

    final void l(Object result) {
        r.succeed(result);
    }

    final void k(Status status) {
        r.fail(status);
    }
}
