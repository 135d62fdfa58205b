/*
 * Runs a phone reauthentication against a map of two accounts and checks both outcomes. A
 * credential for the signed-in account completes the task and records the updated user; a
 * credential for the other account fails with status code 17024 and records no user.
 */
package com.google.android.gms.internal.firebase_auth_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.PhoneAuthCredential;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ReauthenticateTest {

    private final Map<String, String> accounts = new HashMap<>();
    /**
     * A one-element array lets the lambda below store the user it receives, and the test resets it
     * to null between runs.
     */
    private final h5.p0_2[] updated = new h5.p0_2[1];

    private TaskCompletionSource<Object> reauthenticate(String phone) {
        // Both accounts are put on every call; the map is a field, so a second call only rewrites
        // the same two entries.
        accounts.put("+919800000002", "uid-ravi");
        accounts.put("+919800000003", "uid-sita");
        ll operation = new ll(new PhoneAuthCredential(phone, "123456", "123456"), "tenant");
        operation.c = "talvedor";
        // The current user is always uid-ravi, so only the credential's phone number differs
        // between the two cases.
        operation.d = new h5.p0_2("talvedor", "uid-ravi");
        operation.e = (h5.c0) (token, user) -> updated[0] = user;
        TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        operation.b(source, new ul(accounts));
        return source;
    }

    @Test
    public void sameUserIsUpdatedAndAnotherFailsWithUserMismatch() {
        TaskCompletionSource<Object> same = reauthenticate("+919800000002");
        assertTrue(same.getTask().getResult() instanceof h5.j0_2);
        assertEquals("uid-ravi", updated[0].getUid());

        // Cleared so the null check below proves the failing run recorded no user.
        updated[0] = null;
        TaskCompletionSource<Object> other = reauthenticate("+919800000003");
        assertEquals(17024, ((ApiException) other.getTask().getException()).getStatusCode());
        assertNull(updated[0]);
    }
}
