/*
 * Tests the device-facing parts of signing in, driving MainActivity and LoginActivity through
 * Robolectric's device shadows. These include the biometric button, the picked phone number that
 * goes straight to an OTP, the SIM's own number and the permission request with its rationale and
 * refusal dialogs. The privacy policy page is also covered. Numbers from the phone hint or the SIM
 * are cleaned down to ten digits before use. findWebView searches a dialog's views for the policy
 * page.
 */
package com.talvedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.dashboard.AppConfig;

/** The device-facing paths of sign-in: biometrics, phone hint, SIM number, permissions, policy. */
public class SignInDeviceTest extends AppTest {

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void biometricButtonSendsTheMemberToChangePinWithoutASensor() {
        // SignInTest.signedIn stores a member with a PIN, so MainActivity opens in its PIN mode.
        SignInTest.signedIn("9800000002", "201", "2580");
        main().findViewById(R.id.biometric_login).performClick();
        assertEquals("Enable Biometric Login From Change PIN Menu ", toast());

        session().putValue("BIOMATRIC_LOGIN", "TRUE");
        MainActivity withBiometrics = main();
        withBiometrics.findViewById(R.id.biometric_login).performClick();
        // With biometric login on or off, the same toast appears, since the test device reports no
        // fingerprint hardware.
        assertEquals("Enable Biometric Login From Change PIN Menu ", toast());
    }

    @Test
    public void pickedPhoneNumberIsCleanedAndItsOtpSent() {
        MainActivity main = main();
        // Tapping the mobile field asks for a phone number hint. Its result comes back under
        // request code 1011 with a Credential extra, which is delivered by hand here.
        main.findViewById(R.id.etMobile).performClick();
        Intent result = new Intent().putExtra("com.google.android.gms.credentials.Credential",
                new Credential.Builder("+91 98111-44444").build());
        main.onActivityResult(1011, Activity.RESULT_OK, result);
        // "+91 98111-44444" is reduced to "9811144444": the country code, spaces and dash are
        // dropped.
        assertEquals("9811144444", ((EditText) main.findViewById(R.id.etMobile)).getText().toString());
        // A picked number sends its OTP straight away, and the button switches to Submit OTP once
        // the reply lands.
        waitUntil(() -> ((Button) main.findViewById(R.id.btnLogin)).getText().toString().equals("Submit OTP"));
        assertTrue(server.lastOtp("9811144444") != null);
    }

    @Test
    public void simNumberPrefillsANewMember() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's line number is cleaned the same way and fills the field for a member with no
        // saved mobile.
        shadowOf(telephony).setLine1Number("+91 98111-55555");
        assertEquals("9811155555", ((EditText) main().findViewById(R.id.etMobile)).getText().toString());
    }

    @Test
    public void missingPermissionsAreAskedForWithTheirRationale() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = main();
        // With one location permission denied, the request asks for phone state, network state and
        // both location permissions together.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Once a rationale is due, a new MainActivity explains with a dialog before asking again.
        main();
        assertTrue(dialogText(dialog()).startsWith("Phone and Location Permission Require"));
        press(DialogInterface.BUTTON_POSITIVE);

        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Any refusal under request code 10 shows the must-accept dialog, and its positive button
        // closes the login screen.
        login.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You have to accept all Permissions to continue this app", dialogText(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
    }

    @Test
    public void privacyPolicyOpensTheServersPage() {
        MainActivity main = main();
        main.findViewById(R.id.termsOfAgreement).performClick();
        WebView page = findWebView(dialog().getWindow().getDecorView());
        assertEquals(AppConfig.PRIVACY_POLICY_URL, shadowOf(page).getLastLoadedUrl());
    }

    private static WebView findWebView(View view) {
        // A depth-first search through the view tree that returns the first WebView found, or
        // null.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
