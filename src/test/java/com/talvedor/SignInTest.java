/*
 * Tests the sign-in flows from the first screen through to the dashboard. A new mobile registers
 * through an OTP that the StandInServer checks. A known member verifies an OTP and sets a PIN, and
 * a returning member types that PIN to reach the InfoPage and then the dashboard. Other cases
 * cover the login screen's routing and the forced-update dialog. The local type and click
 * overloads take an activity and do not idle the looper, so each reply is awaited with waitUntil.
 * The server's lastOtp supplies the code that was really sent.
 */
package com.talvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AppTest {

    /**
     * This overload hides AppTest.type for activity arguments, and like it relies on watchers
     * firing synchronously.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Unlike AppTest.click, the main looper is not idled here, so work posted by the click runs
     * only in a later waitUntil.
     */
    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The terms box is ticked, as every sign-in path in these tests expects before Register or
     * Login is pressed.
     */
    private MainActivity mainWithMobile(String mobile) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.etMobile, mobile);
        ((CheckBox) main.findViewById(R.id.Terms_checkbox)).setChecked(true);
        return main;
    }

    @Test
    public void newMobileRegistersThroughTheServersOtp() {
        MainActivity main = mainWithMobile("9811111111");
        click(main, R.id.btnRegister);
        // The reply has landed once the screen knows that an OTP was sent.
        waitUntil(() -> main.serverOtp != null);
        assertEquals("Submit OTP", ((Button) main.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.et_Otp).getVisibility());

        // The server checks the typed OTP: a wrong one gets its refusal, the SMS's opens registration.
        type(main, R.id.et_Otp, "000000".equals(server.lastOtp("9811111111")) ? "111111" : "000000");
        click(main, R.id.btnLogin);
        waitUntil(() -> "Wrong OTP".equals(toast()));
        assertNull(started(main, RegisterActivityOnline.class));
        type(main, R.id.et_Otp, server.lastOtp("9811111111"));
        click(main, R.id.btnLogin);
        waitUntil(() -> main.isFinishing());
        Intent next = started(main, RegisterActivityOnline.class);

        RegisterActivityOnline register = launch(RegisterActivityOnline.class, next);
        assertEquals("9811111111", ((EditText) register.findViewById(R.id.etMobile)).getText().toString());
        type(register, R.id.etPAN, "ABCDE1234");
        type(register, R.id.etAADHAR, "111122223333");
        type(register, R.id.etEmail, "new@shop.example");
        type(register, R.id.etName, "Asha Patil");
        type(register, R.id.etShop, "Asha Recharge");
        type(register, R.id.etAddress, "4 Temple Street");
        // The dialog count is taken first, so the test can check that a refused form opens no
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(register, R.id.btnRegister);
        // A nine-character PAN is refused with an error on the field.
        assertNotNull(((EditText) register.findViewById(R.id.etPAN)).getError());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        type(register, R.id.etPAN, "ABCDE1234F");
        click(register, R.id.btnRegister);
        // A full ten-character PAN shows a confirmation dialog, and its positive button sends the
        // registration.
        press(DialogInterface.BUTTON_POSITIVE);
        TextView info = register.findViewById(R.id.tvInfo);
        waitUntil(() -> info.getVisibility() == View.VISIBLE);
        assertTrue(info.getText().toString().startsWith("Registration successful"));
        assertEquals(View.VISIBLE, register.findViewById(R.id.btnBack).getVisibility());
    }

    @Test
    public void knownMemberSignsInByOtpAndSetsAPin() {
        // The saved server answers SendOTP with a web page, so the next server is tried.
        session().setServerUrl(app.dashboard.AppConfig.SERVER + "page/");
        MainActivity main = mainWithMobile("9800000002");
        click(main, R.id.btnLogin);
        waitUntil(() -> main.isFinishing());
        Intent otpIntent = started(main, OtpActivity.class);
        assertEquals("9800000002", otpIntent.getStringExtra("mobile"));

        OtpActivity otp = launch(OtpActivity.class, otpIntent);
        // The same rule as at registration picks an OTP that differs from the one the server sent.
        type(otp, R.id.etOtp, "000000".equals(server.lastOtp("9800000002")) ? "111111" : "000000");
        click(otp, R.id.btnVerify);
        waitUntil(() -> "Wrong OTP".equals(toast()));
        assertNull(started(otp, PinActivity.class));

        type(otp, R.id.etOtp, server.lastOtp("9800000002"));
        click(otp, R.id.btnVerify);
        waitUntil(() -> otp.isFinishing());
        assertNotNull(started(otp, PinActivity.class));
        // A verified OTP stores the member id and mobile that the server returned into the
        // session.
        assertEquals("201", session().getMemberId());
        assertEquals("9800000002", session().getMobile());

        PinActivity pin = launch(PinActivity.class, new Intent());
        type(pin, R.id.etPin, "2580");
        type(pin, R.id.etConfirmPin, "2581");
        click(pin, R.id.btnSavePin);
        // A mismatched confirmation stays on the PIN screen.
        assertNull(started(pin, MainActivity.class));
        type(pin, R.id.etConfirmPin, "2580");
        click(pin, R.id.btnSavePin);
        assertNotNull(started(pin, MainActivity.class));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a PIN saved, MainActivity shows the PIN boxes and hides the login button.
        assertEquals(View.VISIBLE, again.findViewById(R.id.root_otp_layout).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btnLogin).getVisibility());
    }

    /**
     * A variant of AppTest.signIn that also stores a PIN but sets no member type or server URL.
     */
    public static void signedIn(String mobile, String memberId, String pin) {
        session().setMobile(mobile);
        session().setMemberId(memberId);
        session().setUniqueToken("T1");
        session().setUserPin(pin);
    }

    public static void typePin(MainActivity main, String pin) {
        // The PIN is typed one digit per box, so it must have at least four characters or
        // substring throws.
        int[] boxes = {R.id.otp_edit_box1, R.id.otp_edit_box2, R.id.otp_edit_box3, R.id.otp_edit_box4};
        for (int i = 0; i < 4; i++) {
            type(main, boxes[i], pin.substring(i, i + 1));
        }
    }

    @Test
    public void returningMemberTypesThePinAndReachesTheDashboard() {
        signedIn("9800000002", "201", "2580");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        typePin(main, "2581");
        // A wrong PIN gives the toast and starts nothing.
        assertEquals("Please check your pin.", toast());
        assertNull(started(main, InfoPageActivity.class));

        typePin(main, "2580");
        assertNotNull(started(main, InfoPageActivity.class));
        // The member's details arrive from the server after the InfoPage is started, so the
        // session is polled until the company name is filled.
        waitUntil(() -> session().getCompanyName().equals("Ravi Mobiles"));
        assertEquals("5000.0", session().getBalance());
        assertEquals("Retailer", session().getMemberType());

        InfoPageActivity info = launch(InfoPageActivity.class, new Intent());
        assertEquals("5000.0", ((TextView) info.findViewById(R.id.tvBalance)).getText().toString());
        assertEquals("3000.0", ((TextView) info.findViewById(R.id.tvDMTBalance)).getText().toString());
        assertEquals("Ravi Kumar", ((TextView) info.findViewById(R.id.tvPerson)).getText().toString());
        assertTrue(dialogText(dialog()).startsWith("Welcome Ravi Kumar"));
        click(info, R.id.btnOk);
        // btnOk starts the dashboard, and the Retailer member type makes it open the retailer
        // fragment.
        DashboardActivity dashboard = launch(DashboardActivity.class, started(info, DashboardActivity.class));
        assertEquals("Retailer Dashboard", dashboard.getTitle().toString());
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof app.dashboard.RetailerDashboardFragment);
    }

    @Test
    public void loginScreenSendsOtpOrGoesOnToRegistration() {
        // The login screen keeps what the member chose, as Change PIN's switch stores it.
        session().putValue("BIOMATRIC_LOGIN", "TRUE");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Opening the login screen leaves the biometric choice stored as it was.
        assertEquals("TRUE", session().getValue("BIOMATRIC_LOGIN"));
        type(login, R.id.etMobile, "9800000001");
        ((CheckBox) login.findViewById(R.id.Terms_checkbox)).setChecked(true);
        click(login, R.id.btnLogin);
        waitUntil(() -> login.isFinishing());
        // A known mobile goes to OTP entry.
        assertNotNull(started(login, OtpActivity.class));

        LoginActivity other = launch(LoginActivity.class, new Intent());
        type(other, R.id.etMobile, "9822222222");
        ((CheckBox) other.findViewById(R.id.Terms_checkbox)).setChecked(true);
        click(other, R.id.btnLogin);
        waitUntil(() -> other.isFinishing());
        // An unknown mobile goes to registration and carries the typed number in the mobile extra.
        assertEquals("9822222222", started(other, RegisterActivityOnline.class).getStringExtra("mobile"));

        click(other, R.id.termsOfAgreement);
        Intent terms = started(other, sbCollectActivity.class);
        sbCollectActivity page = launch(sbCollectActivity.class, terms);
        // The terms link opens a web screen that loads AppConfig.pageUrl.
        assertEquals(app.dashboard.AppConfig.pageUrl,
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void oldVersionGetsTheForcedUpdateDialogOnBothScreens() throws Exception {
        // The minVersion of 129 seeded on the server makes both sign-in screens show the PlayStore
        // update dialog.
        server.seed.put("minVersion", 129);
        MainActivity main = mainWithMobile("9800000002");
        click(main, R.id.btnLogin);
        waitUntil(() -> dialog() != null && dialogText(dialog()).contains("PlayStore"));
        android.app.Dialog mainDialog = dialog();

        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.etMobile, "9800000002");
        ((CheckBox) login.findViewById(R.id.Terms_checkbox)).setChecked(true);
        click(login, R.id.btnLogin);
        // The wait is for a dialog other than MainActivity's, so it only passes once the login
        // screen shows its own.
        waitUntil(() -> dialog() != mainDialog && dialogText(dialog()).contains("PlayStore"));
        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button dismisses the update dialog and sign-in goes on to the PIN screen.
        assertNotNull(started(login, PinActivity.class));
    }
}
