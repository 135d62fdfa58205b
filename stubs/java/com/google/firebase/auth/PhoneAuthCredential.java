/*
 * Stand-in for Firebase Auth's phone credential (com.google.firebase.auth), which no registry here
 * serves: a phone number, the SMS code sent to it and the one the user typed.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential {

    private final String phoneNumber;
    private final String smsCode;
    public final String sentCode;
    private boolean autoCreate = true;

    /**
     * Public here; in Firebase Auth an app gets this credential from
     * PhoneAuthProvider.getCredential, not from a constructor.
     */
    public PhoneAuthCredential(String phoneNumber, String sentCode, String smsCode) {
        this.phoneNumber = phoneNumber;
        this.sentCode = sentCode;
        this.smsCode = smsCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSmsCode() {
        return smsCode;
    }

    /** Whether signing in may create an account; a reauthentication never does. */
    public void I(boolean autoCreate) {
        this.autoCreate = autoCreate;
    }
}
