/*
 * Drives the distributor's retailer screens under Robolectric. It covers listing and searching
 * retailers, per-row balance transfers, PIN reset and status toggles, adding and modifying a
 * retailer behind an email OTP, statements and purchases, and the standalone balance transfer
 * form. Every test starts from the same signed-in distributor with a regular balance of 50000.0
 * and a DMT balance of 20000.0, and the expected balances below are traced from those. The static
 * helpers find the list, build a row view, read a row's text and run a row's transfer dialog, so
 * tests chain these calls instead of walking views themselves.
 */
package app.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvedor.AppTest;
import com.talvedor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.dashboard.AppConfig;
import app.dashboard.DistributorDashboardFragment;

public class RetailersTest extends AppTest {

    @Before
    public void signIn() {
        signIn("9800000001", "101", "Distributor");
        session().setBalance("50000.0");
        session().setDmtBalance("20000.0");
        // The report parameters are static fields, so they are cleared before every test;
        // otherwise values set by one test could carry into the next screen's queries.
        ReportParams.memberId = "";
        ReportParams.memberIdFilter = "";
    }

    /**
     * Returns the list only once its adapter exists and holds exactly count rows, so callers never
     * read from an adapter that is still loading; a different count keeps it waiting.
     */
    private static ListView retailers(View root, int count) {
        ListView list = root.findViewById(R.id.listRetailer);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Passing null as the recycled view asks the adapter for a new row, so this works before the
     * ListView lays out children; each call gives a separate view, which is why tests call it
     * again after a reload instead of keeping an old one.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens the row's transfer dialog, puts the amount in its etPassword field (that id serves as
     * the amount input here) and taps its transfer button; confirming is left to the caller, so a
     * refused amount can be checked by its toast before any confirm.
     */
    private static void transfer(View row, int button, String amount) {
        click(row, button);
        Dialog entry = dialogWith(R.id.etPassword);
        ((EditText) entry.findViewById(R.id.etPassword)).setText(amount);
        click(entry.getWindow().getDecorView(), R.id.btnPTransfer);
    }

    @Test
    public void viewRetailerListsAndSearchesTheDistributorsRetailers() {
        // Zeroed so that reading 20000.0 afterwards can only come from loading the list, not from
        // the value set in the @Before method.
        session().setDmtBalance("0.0");
        View root = host(new ViewRetailerFragment()).getView();
        ListView list = retailers(root, 2);
        assertEquals("Ravi Kumar", text(row(list, 0), R.id.tvName));
        // The list's reply also refreshes the distributor's own cached balances.
        assertEquals("20000.0", session().getDmtBalance());
        // The search matches part of a mobile number: "0003" narrows the two rows to the single
        // retailer whose number contains it.
        type(root, R.id.etSenderNumber, "0003");
        click(root, R.id.btnSearchSender);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertTrue(text(row(list, 0), R.id.tvMobile).contains("9800000003"));
    }

    @Test
    public void rowTransfersMoveRegularAndDmtBalance() {
        View root = host(new ViewRetailerFragment()).getView();
        ListView list = retailers(root, 2);
        // Three attempts trace the checks in order: 400 is under the 500 minimum, 60000 exceeds
        // the 50000.0 balance, and 600 passes and, once confirmed, leaves 50000 − 600 = 49400.0.
        transfer(row(list, 0), R.id.btnTransferReg, "400");
        assertEquals("Amount must be greater than or equal to 500", toast());
        transfer(row(list, 0), R.id.btnTransferReg, "60000");
        assertEquals("Balance is not enough, Current balance is 50000.0", toast());
        transfer(row(list, 0), R.id.btnTransferReg, "600");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Transferred Rs 600 to Ravi Kumar");
        assertEquals("49400.0", session().getBalance());

        // The DMT transfer draws only on the DMT balance: 20000 − 700 = 19300.0, while the regular
        // balance stays at 49400.0.
        transfer(row(list, 0), R.id.btnTransferDMT, "700");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Transferred Rs 700 to Ravi Kumar");
        assertEquals("19300.0", session().getDmtBalance());
        assertEquals("49400.0", session().getBalance());

        // Tapping search reloads the list, and the new balances, containing 5600 and 3700, are
        // read from freshly built row views.
        click(root, R.id.btnSearchSender);
        waitUntil(() -> text(row(list, 0), R.id.tvBalance).contains("5600"));
        assertTrue(text(row(list, 0), R.id.tvBalance2).contains("3700"));
    }

    @Test
    public void rowPinResetAndStatusReachTheServer() {
        View root = host(new ViewRetailerFragment()).getView();
        ListView list = retailers(root, 2);
        // PIN reset goes through a confirm dialog; only the positive button sends it, and the test
        // waits for the server's reply text.
        click(row(list, 0), R.id.btnResetPin);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("New PIN sent to 9800000002 for Ravi Kumar");

        View ravi = row(list, 0);
        click(ravi, R.id.btnInactive);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Ravi Kumar is now In-Active");

        // After deactivation the list is reloaded before the row offers btnActive; visibility is
        // checked on a new row view because a view built before the reload keeps the old state.
        click(root, R.id.btnSearchSender);
        waitUntil(() -> row(list, 0).findViewById(R.id.btnActive).getVisibility() == View.VISIBLE);
        click(row(list, 0), R.id.btnActive);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Ravi Kumar is now Active");
    }

    /**
     * Fills every field the form reads with fixed values, so only the mobile number and name
     * differ between calls.
     */
    private static void fillForm(View form, String mobile, String name) {
        type(form, R.id.etMobile, mobile);
        type(form, R.id.etPAN, "DEFGH4567J");
        type(form, R.id.etAADHAR, "456745674567");
        type(form, R.id.etEmail, "kiran@shop.example");
        type(form, R.id.etName, name);
        type(form, R.id.etShop, "Kiran Store");
        type(form, R.id.etAddress, "5 Lake Road");
    }

    /** Confirms the form, then answers the email OTP dialog with the given code. */
    private static Dialog otpDialog(View form) {
        // Register first raises a confirm dialog, and its positive press leads to the OTP dialog.
        // dialogWith is queried again inside the wait because that dialog appears only after the
        // reply. A dialog whose tvTitle has any other title does not end the wait.
        click(form, R.id.btnRegister);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> dialogWith(R.id.tvTitle) != null
                && "Email OTP".equals(((TextView) dialogWith(R.id.tvTitle).findViewById(R.id.tvTitle)).getText().toString()));
        return dialogWith(R.id.tvTitle);
    }

    @Test
    public void addedRetailerIsVerifiedByEmailOtpAndModified() {
        View root = host(new ViewRetailerFragment()).getView();
        retailers(root, 2);
        click(root, R.id.fabAddSender);
        FragmentActivity activity = (FragmentActivity) root.getContext();
        Fragment added = activity.getSupportFragmentManager().findFragmentByTag("createRetailerFragment");
        View form = added.getView();
        fillForm(form, "9812345678", "Kiran Rao");

        Dialog otp = otpDialog(form);
        // Cancel must close the OTP dialog, so the whole confirm-and-OTP sequence is run again to
        // get a new dialog.
        click(otp.getWindow().getDecorView(), R.id.btnCancil);
        assertTrue(!otp.isShowing());
        otp = otpDialog(form);
        EditText code = otp.findViewById(R.id.etPassword);
        // A two-digit code sent with the keyboard's Done action is refused and the dialog stays
        // open.
        code.setText("12");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(otp.isShowing());
        // The real code is read back from the server by the email the form sent, then submitted
        // with the OTP dialog's btnPTransfer button.
        code.setText(server.lastOtp("kiran@shop.example"));
        click(otp.getWindow().getDecorView(), R.id.btnPTransfer);
        waitForDialog("Retailer Kiran Rao (9812345678) saved");

        // A newly hosted list picks up the saved retailer; it now holds three rows, with the new
        // one last at position 2.
        View list = host(new ViewRetailerFragment()).getView();
        ListView rows = retailers(list, 3);
        click(row(rows, 2), R.id.btnModify);
        View modify = ((FragmentActivity) list.getContext()).getSupportFragmentManager()
                .findFragmentByTag("EditRetailerFragment").getView();
        waitUntil(() -> ((EditText) modify.findViewById(R.id.etName)).getText().toString().equals("Kiran Rao"));
        // The mobile field is disabled in the edit form, so only other fields change, and the
        // saved message still shows the same number.
        assertTrue(!modify.findViewById(R.id.etMobile).isEnabled());
        type(modify, R.id.etName, "Kiran R Rao");
        // Modifying goes through the same confirm and email OTP steps as adding.
        Dialog again = otpDialog(modify);
        ((EditText) again.findViewById(R.id.etPassword)).setText(server.lastOtp("kiran@shop.example"));
        click(again.getWindow().getDecorView(), R.id.btnPTransfer);
        waitForDialog("Retailer Kiran R Rao (9812345678) saved");
    }

    @Test
    public void statementsAndPurchasesListWhatTheServerRecorded() {
        View root = host(new ViewRetailerFragment()).getView();
        ListView list = retailers(root, 2);
        // 900 passes both transfer checks, since it is at least 500 and within 50000.0, so the
        // server records exactly one transfer.
        transfer(row(list, 0), R.id.btnTransferReg, "900");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Transferred Rs 900");

        click(row(list, 0), R.id.btnTransaction);
        View statement = ((FragmentActivity) root.getContext()).getSupportFragmentManager()
                .findFragmentByTag("reportFragment").getView();
        ListView rows = statement.findViewById(R.id.listStatement);
        // The row's statement loads with zero rows even after this transfer.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 0);

        // The bottom bar's Statement after the row's: the distributor's own.
        FragmentActivity dashboard = (FragmentActivity) host(new DistributorDashboardFragment()).getView().getContext();
        ((BottomNavigationView) dashboard.findViewById(R.id.bottom_navigation_menu)).setSelectedItemId(R.id.bottomNavigationStatement);
        // The main looper is idled so any pending fragment change from the bottom bar runs before
        // content_frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView own = dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.listStatement);
        // The distributor's own statement holds exactly one row, the 900 transfer, named after the
        // receiving retailer.
        waitUntil(() -> own.getAdapter() != null && own.getAdapter().getCount() == 1);
        assertEquals("Transfer to Ravi Kumar", ((TextView) own.getAdapter().getView(0, null, own).findViewById(R.id.tvName)).getText().toString());

        // The session's member id is switched to 201 before hosting, so the purchase report loads
        // for that member rather than the distributor's 101.
        session().setMemberId("201");
        ListView bought = host(new DistributorPurchaseReportFragment()).getView().findViewById(R.id.listStatement);
        waitUntil(() -> bought.getAdapter() != null && bought.getAdapter().getCount() == 1);
        assertEquals("Received from Dinesh Rao", ((TextView) bought.getAdapter().getView(0, null, bought).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void balanceTransferFromTheGridMovesMoneyOrGetsTheServersFailure() {
        // This form takes a mobile number instead of a row, so an unknown number is reported by
        // the server's reply text.
        View root = host(new BalanceTransferFragment()).getView();
        type(root, R.id.etMobile, "9899999999");
        type(root, R.id.etAmount, "1000");
        click(root, R.id.btnTransfer);
        waitForDialog("Retailer 9899999999 not found");

        type(root, R.id.etMobile, "9800000003");
        type(root, R.id.etAmount, "100");
        // 100 fails a local check and leaves an error on the amount field; 1000 then succeeds and
        // leaves 50000 − 1000 = 49000.0.
        click(root, R.id.btnTransfer);
        assertNotNull(((EditText) root.findViewById(R.id.etAmount)).getError());
        type(root, R.id.etAmount, "1000");
        click(root, R.id.btnTransfer);
        waitForDialog("Transferred Rs 1000 to Sita Devi");
        assertEquals("49000.0", session().getBalance());
    }
}
